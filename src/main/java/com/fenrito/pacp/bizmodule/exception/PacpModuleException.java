/*
 * Wraps failures of the business module layer: the module service catches exceptions, logs them
 * and rethrows them as this type with a message and the cause. Each constructor passes its
 * arguments unchanged to BaseException, some with an error code.
 */
package com.fenrito.pacp.bizmodule.exception;

import com.fenrito.platform.common.base.BaseException;

public class PacpModuleException extends BaseException {

	private static final long serialVersionUID = 1L;

	public PacpModuleException() {
		super();
	}

	public PacpModuleException(String message) {
		super(message);
	}

	public PacpModuleException(Throwable throwable) {
		super(throwable);
	}

	public PacpModuleException(String message, String errorCode) {
		super(message, errorCode);
	}

	public PacpModuleException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public PacpModuleException(String message, Throwable throwable, String errorCode) {
		super(message, throwable, errorCode);
	}

}
