// Stand-in for the maker's platform: an unchecked platform exception.
package com.fenrito.platform.rms.user.exception;

import com.fenrito.platform.common.base.BaseException;

public class UserException extends BaseException {
	private static final long serialVersionUID = 1L;

	public UserException(String message, Throwable cause) {
		super(message, cause);
	}
}
