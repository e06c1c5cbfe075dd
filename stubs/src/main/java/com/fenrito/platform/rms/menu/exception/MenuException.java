// Stand-in for the maker's platform: an unchecked platform exception.
package com.fenrito.platform.rms.menu.exception;

import com.fenrito.platform.common.base.BaseException;

public class MenuException extends BaseException {
	private static final long serialVersionUID = 1L;

	public MenuException(String message, Throwable cause) {
		super(message, cause);
	}
}
