/*
 * Exception for the full-search module; FullSearchServiceImpl catches it around its DAO calls,
 * logs it and rethrows it unchanged.
 */
package com.fenrito.pacp.fullsearch.exception;

import com.fenrito.platform.common.base.BaseException;

public class FullSearchException extends BaseException {
    private static final long serialVersionUID = 1L;
    public FullSearchException() {super(); }
    public FullSearchException(String message) {super(message); }
    public FullSearchException(String message, Throwable cause) {super(message, cause); }
}
