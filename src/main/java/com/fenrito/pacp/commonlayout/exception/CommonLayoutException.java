/*
 * Carries layout module failures with an optional message, cause and code, all passed to
 * BaseException. It is unchecked, since the service throws it from methods that declare no
 * exceptions and catches it around calls that declare none.
 */
package com.fenrito.pacp.commonlayout.exception;

import com.fenrito.platform.common.base.BaseException;

 /**
 * 类描述：常用布局异常类
 */
public class CommonLayoutException extends BaseException {

    private static final long serialVersionUID = 1L;

    public CommonLayoutException() {
        super();
    }

    public CommonLayoutException(String message) {
        super(message);
    }

    public CommonLayoutException(Throwable cause) {
        super(cause);
    }

    public CommonLayoutException(String message, String code) {
        super(message, code);
    }

    public CommonLayoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommonLayoutException(String message, Throwable cause, String code) {
        super(message, cause, code);
    }
}
