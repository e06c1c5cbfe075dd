/*
 * Contract for the application-module service: querying, reading, saving and deleting modules,
 * listing dynamic forms and workflows, menu visits, statistics, icons, and form export and import.
 * Parameters and results are plain maps keyed by column or request names rather than typed beans.
 * Failures are reported as AppModuleException, except that export and import use
 * DynamicQueryException and getMenuVisits declares no checked exception.
 */
package com.fenrito.pacp.appmodule.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.appmodule.exception.AppModuleException;
import com.fenrito.platform.common.component.queryservice.design.exception.DynamicQueryException;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;

import java.util.List;
import java.util.Map;

public interface IAppModuleService {

	/**
	 * The result groups lists of row maps under String keys, not one flat list.
	 */
	public Map<String, List<Map<String, Object>>> queryAppModules(Map<String, Object> params) throws AppModuleException;

	public Map<String, Object> getAppModuleById(Map<String, Object> param) throws AppModuleException;

	public Map<String, Object> saveAppModule(Map<String, Object> map) throws AppModuleException;

	public int deleteAppModule(Map<String, Object> param) throws AppModuleException;

	/**
	 * Paged results use the platform's PlatformPageInfo here and in queryWorkFlowList, while
	 * getFormConfig returns PageHelper's PageInfo.
	 */
	public PlatformPageInfo<Map<String, Object>> queryDynaFormList(Map<String, Object> param) throws AppModuleException;

	public PlatformPageInfo<Map<String, Object>> queryWorkFlowList(Map<String, Object> param) throws AppModuleException;

	public PageInfo<Map<String, Object>> getFormConfig(Map<String, Object> param) throws AppModuleException;

	/**
	 * Takes a list of String identifiers and returns an int count.
	 */
	public int delWorkFlow(List<String> arrWorkFlow) throws AppModuleException;

	public List<Map<String, Object>> getMenuVisits(Map<String, Object> param);

	public List<Map<String, Object>> queryStatisticsData(Map<String, Object> param) throws AppModuleException;
	
	public Map<String, Object> getIconList(Map<String, Object> param) throws AppModuleException;

	/**
	 * 表单导出
	 * @param map
	 * @throws DynamicQueryException
	 */
	public Map<String, Object> exports(Map<String, Object> map) throws DynamicQueryException;

	/**
	 * 表单导入
	 * @param map
	 * @throws DynamicQueryException
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> saveImports(Map<String, Object> map) throws DynamicQueryException;
}
