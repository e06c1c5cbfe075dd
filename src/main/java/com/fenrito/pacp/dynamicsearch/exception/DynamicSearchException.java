/*
 * Module exception for dynamic search errors; its three constructors only pass nothing, a message,
 * or a message and cause on to the base exception.
 */
package com.fenrito.pacp.dynamicsearch.exception;

import com.fenrito.platform.common.base.BaseException;

public class DynamicSearchException extends BaseException {
	
	private static final long serialVersionUID = 1L;

	public DynamicSearchException() {
		super();
	}

	public DynamicSearchException(String message) {
		super(message);
	}

	public DynamicSearchException(String message, Throwable cause) {
		super(message, cause);
	}

}
