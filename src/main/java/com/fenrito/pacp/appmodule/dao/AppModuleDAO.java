package com.fenrito.pacp.appmodule.dao;

import com.fenrito.pacp.appmodule.exception.AppModuleException;
import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.annotation.MuitlDataSource;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@MuitlDataSource
@AutoLoadDAO
public interface AppModuleDAO extends BaseDAO {


	/**
	 * 根据条件获取列表数据
	 * @param param
	 * @return
	 * @throws AppModuleException
	 */
	public List<Map<String, Object>> queryAppModules(Map<String, Object> param) throws AppModuleException;

	
	/**
	 * 获取应用模块详细信息
	 * @param param
	 * @return
	 * @throws AppModuleException
	 */
	public Map<String, Object> getAppModuleById(Map<String, Object> param) throws AppModuleException;
	
	/**
	 * 新增应用模块配置信息
	 * @param moduleInfo
	 * @return
	 * @throws AppModuleException
	 */
	public int addAppModule(Map<String, Object> moduleInfo)throws AppModuleException;
	
	
	/**
	 * 更新应用模块配置信息
	 * @param moduleInfo
	 * @return
	 * @throws AppModuleException
	 */
	public int updateAppModule(Map<String, Object> moduleInfo)throws AppModuleException;
	

	/**
	 * @title：deleteAppModule
	 * @description: 删除
	 * @param:moduleInfo
	 * @return:int
	 * @throws AppModuleException
	 */
	public int deleteAppModule(Map<String, Object> moduleInfo)throws AppModuleException;

	/**
	 * 查询动态表单配置信息
	 * 
	 * @param param
	 * @return
	 * @throws AppModuleException
	 */
	public List<Map<String, Object>> queryDynaFormList(Map<String, Object> param) throws AppModuleException;

	/**
	 * 查询工作流
	 * 
	 * @param param
	 * @return
	 * @throws AppModuleException
	 */
	public List<Map<String, Object>> queryWorkFlowList(Map<String, Object> param) throws AppModuleException;
	
	/**
	 * 查询表单配置
	 * @param param
	 * @return
	 * @throws AppModuleException
	 */
	public List<Map<String, Object>> getFormConfig(Map<String, Object> param)throws AppModuleException;
	
	/**
	 * 删除流程
	 * @param flowType
	 * @return
	 * @throws AppModuleException
	 */
	public int delWorkFlow(String flowType)throws AppModuleException;
	
	/**
	 * 获取待办任务
	 * @return
	 */
	public List<Map<String,Object>> queryWorkflowDbNumber();
	
	/**
	 * 获取已办任务
	 * @return
	 */
	public List<Map<String,Object>> queryProcessedWorkflow();
	
	/**
	 * 获取已结流程
	 * @return
	 */
	public List<Map<String,Object>> queryFinishedWorkflow();
	
	/**
	 * 获取代收文提示信息
	 * @param param
	 * @return
	 */
	public Map<String, Object> queryZsZcCsBjNumber(Map<String, Object> param);

	/**
	 * 获取应用菜单树型结构
	 * @param param
	 * @return
	 */
	public List<Map<String, Object>> findMenuTree(Map<String, Object> param);
	
	/**
	 * 根据XH获得菜单
	 * @param xh
	 * @return
	 */
	public Map<String, Object> getMenuByXH(String xh);
	/**
	 * 根据层级LEVEL获得菜单
	 * @param param
	 * @return
	 */
	public List<Map<String, Object>> findMenu(Map<String, Object> param);
	
	/**
	 * 获取当前登录用户快捷增加图标录
	 * @param param
	 * @return
	 */
	public List<Map<String, Object>> getMenuVisits(Map<String, Object> param);
	
	/**
	 * 查询历史数据
	 * @param param
	 * @return
	 */
	public int queryCount(Map<String, Object> param);
	
	/**
	 * 查询模块表单配置信息
	 * @param param
	 * @return
	 */
	public List<Map<String, Object>> queryModuleChange(Map<String, Object> param);
	
	/**
	 * 存入历史数据
	 * @param param
	 * @return
	 */
	public int addToDataMonitor(Map<String, Object> param);
	
	/**
	 * 获取规章标准数量
	 * @param param
	 * @return
	 */
	public Map<String, Object> queryGTBCount(Map<String, Object> param);
	
}
