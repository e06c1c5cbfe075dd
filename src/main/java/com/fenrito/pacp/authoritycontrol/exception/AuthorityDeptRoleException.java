/*
 * Signals failures in department-role authority operations. It holds no state of its own, and each
 * constructor delegates unchanged to the BaseException constructor with the same arguments.
 */
package com.fenrito.pacp.authoritycontrol.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 权限控制类exception
 */
public class AuthorityDeptRoleException extends BaseException {

    /**
     * Declared explicitly so serialized instances stay compatible instead of depending on a
     * computed default.
     */
    private static final long serialVersionUID = 1L;

    public AuthorityDeptRoleException() {
        super();
    }

    public AuthorityDeptRoleException(String message) {
        super(message);
    }

    public AuthorityDeptRoleException(Throwable cause) {
        super(cause);
    }

    public AuthorityDeptRoleException(String message, String errno) {
        super(message, errno);
    }

    public AuthorityDeptRoleException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * This is the fullest form: message, underlying cause and error number together.
     */
    public AuthorityDeptRoleException(String message, Throwable cause,
                                String errno) {
        super(message, cause, errno);
    }
}
