package com.fenrito.pacp.appmodule.dao;

import com.fenrito.pacp.appmodule.exception.AppModuleException;
import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface AppmoduleImportExportDAO extends BaseDAO{
	/**
	 * 查询所有报表模板
	 * @param param
	 * @return
	 * @throws AppModuleException
	 */
    public List<Map<String, Object>> queryWordReportTemplate(Map<String, Object> param) throws AppModuleException;

    /**
	 * 删除所选模块的所有报表模板
	 * @param param
	 * @throws AppModuleException
	 */
    public int deleteWordReportTemplate(Map<String, Object> param) throws AppModuleException;
    
    /**
	 * 保存所选模块的所有报表模板
	 * @param param
	 * @throws AppModuleException
	 */
    public int insertWordReportTemplate(Map<String, Object> param) throws AppModuleException;
    
    /**
   	 * 查询所有报表数据集顺序关系
   	 * @param param
   	 * @return
   	 * @throws AppModuleException
   	 */
    public List<Map<String, Object>> queryWordReportDataSetgx(Map<String, Object> param) throws AppModuleException;

    /**
	 * 删除所选模块的所有报表数据集顺序关系
	 * @param param
	 * @throws AppModuleException
	 */
    public int deleteWordReportDataSetgx(Map<String, Object> param) throws AppModuleException;
    
    /**
	 * 保存所选模块的所有报表数据集顺序关系
	 * @param param
	 * @throws AppModuleException
	 */
    public int insertWordReportDataSetgx(Map<String, Object> param) throws AppModuleException;
    
    /**
   	 * 查询所有报表数据集
   	 * @param param
   	 * @return
   	 * @throws AppModuleException
   	 */
    public List<Map<String, Object>> queryWordReportDataSet(Map<String, Object> param) throws AppModuleException;

    /**
	 * 删除所选模块的所有报表数据集
	 * @param param
	 * @throws AppModuleException
	 */
    public int deleteWordReportDataSet(Map<String, Object> param) throws AppModuleException;
    
    /**
	 * 保存所选模块的所有报表数据集
	 * @param param
	 * @throws AppModuleException
	 */
    public int insertWordReportDataSet(Map<String, Object> param) throws AppModuleException;
    
    /**
   	 * 查询所有报表数据集版本
   	 * @param param
   	 * @return
   	 * @throws AppModuleException
   	 */
    public List<Map<String, Object>> queryWordReportVersion(Map<String, Object> param) throws AppModuleException;

    /**
	 * 删除所选模块的所有报表数据集版本
	 * @param param
	 * @throws AppModuleException
	 */
    public int deleteWordReportVersion(Map<String, Object> param) throws AppModuleException;
    
    /**
	 * 保存所选模块的所有报表数据集版本
	 * @param param
	 * @throws AppModuleException
	 */
    public int insertWordReportVersion(Map<String, Object> param) throws AppModuleException;
    
    /**
   	 * 查询搜索设置
   	 * @param param
   	 * @return
   	 * @throws AppModuleException
   	 */
    public List<Map<String, Object>> querySearcherConfig(Map<String, Object> param) throws AppModuleException;

    /**
     * 查询模块与其他元素的关系
     * @param param
     * @return
     * @throws AppModuleException
     */
    public List<Map<String, Object>> queryModuleFormRelation(Map<String, Object> param)throws AppModuleException;
    
    /**
     * 查询模块与流程或任务
     * @param param
     * @return
     * @throws AppModuleException
     */
    public List<Map<String, Object>> queryModuleAndWorkflow(Map<String, Object> param)throws AppModuleException;
    
    /**
     * 查询菜单表，保留应用模块元素用的
     * @param param
     * @return
     * @throws AppModuleException
     */
    public List<Map<String, Object>> queryModulemenus(Map<String, Object> param)throws AppModuleException;
    
    /**
     * 查询历史数据，保留应用模块与数据统计关系用的
     * @param param
     * @return
     * @throws AppModuleException
     */
    public List<Map<String, Object>> queryDataMonitor(Map<String, Object> param)throws AppModuleException;
}
