// Stand-in for the maker's platform: an unchecked platform exception.
package com.fenrito.platform.datamonitor.datachange.exception;

import com.fenrito.platform.common.base.BaseException;

public class DataChangeException extends BaseException {
	private static final long serialVersionUID = 1L;

	public DataChangeException(String message, Throwable cause) {
		super(message, cause);
	}
}
