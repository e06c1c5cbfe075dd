/*
 * Exception type for the application-module service. Each constructor only forwards its message,
 * cause and code arguments to the matching BaseException constructor and adds no state of its own.
 */
package com.fenrito.pacp.appmodule.exception;

import com.fenrito.platform.common.base.BaseException;

public class AppModuleException extends BaseException {
	private static final long serialVersionUID = 1L;

	public AppModuleException() {
        super();
    }

    public AppModuleException(String message) {
        super(message);
    }

    public AppModuleException(Throwable cause) {
        super(cause);
    }

    /**
     * The second String goes to BaseException as a code, not as a cause, which sets this apart
     * from the (String, Throwable) form below.
     */
    public AppModuleException(String message,String code) {
        super(message,code);
    }

    public AppModuleException(String message, Throwable cause){
        super(message, cause);
    }

    public AppModuleException(String message, Throwable cause,String code){
        super(message, cause,code);
    }
}
