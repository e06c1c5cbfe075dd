// Stand-in for the maker's platform: the unchecked base of every platform and project exception.
package com.fenrito.platform.common.base;

public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}

	/**
	 * The error code is not kept: nothing reads it.
	 */
	public BaseException(String message, String code) {
		super(message);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseException(String message, Throwable cause, String code) {
		super(message, cause);
	}
}
