package com.fenrito.pacp.moduleImport.service;

import com.fenrito.pacp.moduleImport.exception.ModuleImportManageException;
import com.fenrito.platform.common.component.dbmanage.model.VersionInfoVO;

import org.springframework.core.io.Resource;

/**
 * <p>Title:模块导入跟系统版本相关</p> 
 */
public interface IModuleImportManageService
{

    /** 
     * 模块导入
     * @param moduleResources 系统模块列表
     * @return
     * @exception ModuleImportManageException
     */
    public boolean moduleImport(Resource[] moduleResources)
        throws ModuleImportManageException;

    /** 
     * 获取最新系统版本
     * @param moduleName 系统模块名称
     * @exception ModuleImportManageException
     */
    public VersionInfoVO getLatestDBVersion(String moduleName)
        throws ModuleImportManageException;

    /**
     * 增加实际运行的系统版本
     * @param info 需要记录的版本信息
     * @exception ModuleImportManageException
     */
    public boolean addSystemVersion(VersionInfoVO info)
        throws ModuleImportManageException;

}
