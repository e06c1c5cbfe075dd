package com.fenrito.pacp.bizmodule.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.bizmodule.exception.PacpModuleException;

import java.util.List;
import java.util.Map;

/**
 * Module records, their form relations and workflow definitions. Paged queries take a 1-based page
 * number and a page size. Save decides between insert and update from XH. Delete takes a "models"
 * list of maps holding XH. Save methods return summed row counts, not a single row.
 */
public interface IPacpModuleService{
	/**
	 * 查询PacpModule数据
	 * @param pageNum 页码数
	 * @param pageSize 页大小
	 * @param infos 查询信息
	 * @return PageInfo<Map<String, Object>>
	 * @throws PacpModuleException
	 */
	PageInfo<Map<String, Object>> queryPacpModules(int pageNum, int pageSize, Map<String, Object> infos) throws PacpModuleException;
	
	/**
	 * 根据Id查询PacpModule数据
	 * @param infos id
	 * @return Map<String, Object>
	 * @throws PacpModuleException
	 */
	Map<String, Object> getPacpModuleById(Map<String, Object> infos) throws PacpModuleException;
	
	/**
	 * 保存PacpModule数据
	 * @param model 保存信息
	 * @return
	 * @throws PacpModuleException
	 */
	int savePacpModule(Map<String, Object> model) throws PacpModuleException;
	
	/**
	 * 删除PacpModule数据
	 * @param model 删除信息
	 * @return
	 * @throws PacpModuleException
	 */
	int deletePacpModule(Map<String, Object> model) throws PacpModuleException;
	
	/**
	 * 查询动态表单模板数据
	 * @param pageNum 页码数
	 * @param pageSize 页大小
	 * @param searchInfo 查询信息
	 * @return PageInfo<Map<String, Object>>
	 * @throws PacpModuleException
	 */
	PageInfo<Map<String, Object>> queryDtbds(int pageNum, int pageSize,  Map<String, Object> searchInfo) throws PacpModuleException;
	
	/**
	 * 保存流程定义相关数据
	 * @param model 保存数据
	 * @return
	 * @throws PacpModuleException
	 */
	int saveFlowDefinition(Map<String, Object> model) throws PacpModuleException;
	
	/**
	 * 查询流程定义相关数据
	 * @param searchInfo 查询信息
	 * @return
	 * @throws PacpModuleException
	 */
	Map<String, Object> queryFlowDefine(Map<String, Object> searchInfo) throws PacpModuleException;
	
	/**
	 * 根绝流程类型查询已定义的流程（已定义的流程种类）
	 * @param searchInfo 查询信息
	 * @return 流程集合
	 * @throws PacpModuleException
	 */
	List<Map<String, Object>> queryAllFlow(Map<String, Object> searchInfo) throws PacpModuleException;
}
