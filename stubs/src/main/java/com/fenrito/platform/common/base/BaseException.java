// Stand-in for the maker's platform: the unchecked base of every platform and project exception.
package com.fenrito.platform.common.base;

public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String code;

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}

	public BaseException(String message, String code) {
		super(message);
		this.code = code;
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseException(String message, Throwable cause, String code) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
