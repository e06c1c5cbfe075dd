// Stand-in for the maker's platform: an unchecked platform exception.
package com.fenrito.platform.common.component.queryservice.design.exception;

import com.fenrito.platform.common.base.BaseException;

public class DynamicQueryException extends BaseException {
	private static final long serialVersionUID = 1L;

	public DynamicQueryException(Throwable cause) {
		super(cause);
	}
}
