package com.fenrito.pacp.appguide.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 自定义异常类
 * 
 */
public class AppGuideException extends BaseException {

	private static final long serialVersionUID = 1L;

	public AppGuideException() {
		super();
	}

	/**
	 * @param message
	 */
	public AppGuideException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public AppGuideException(Throwable cause) {
		super(cause);
	}

	/**
	 * 
	 * @param message
	 * @param code
	 */
	public AppGuideException(String message, String code) {
		super(message, code);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public AppGuideException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 * @param code
	 */
	public AppGuideException(String message, Throwable cause, String code) {
		super(message, cause, code);
	}

}
