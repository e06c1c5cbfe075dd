/*
 * Signals failures in module import and database version recording. The service wraps IO, SQL and
 * parse errors in it, mostly keeping only the message. It must be unchecked, because the scheduled
 * listener calls moduleImport without catching it or declaring it.
 */
package com.fenrito.pacp.moduleImport.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <p>Title:数据库升级处理异常</p> 
 */
public class ModuleImportManageException  extends BaseException
{

    private static final long serialVersionUID = 1L;

    public ModuleImportManageException()
    {
        super();
    }

    public ModuleImportManageException(String message)
    {
        super(message);
    }

    public ModuleImportManageException(Throwable cause)
    {
        super(cause);
    }

    public ModuleImportManageException(String message, String code)
    {
        super(message, code);
    }

    public ModuleImportManageException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ModuleImportManageException(String message, Throwable cause, String code)
    {
        super(message, cause, code);
    }
}
