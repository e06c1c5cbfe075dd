/*
 * Declares mapped database operations that insert a dynamic form record, insert a dynamic query
 * record, and update a common code by its code, each returning an affected-row count.
 */
package com.fenrito.pacp.dynamicsearch.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.Map;

@AutoLoadDAO
public interface DynamicSearchDAO extends BaseDAO {
	
	/**
	 * 功能描述：添加动态表单
	 */
	public int addDynamicForm(Map<String, Object> param);
	
	/**
	 * 功能描述：添加动态表单查询语句
	 */	
	public int addDynamicQuery(Map<String, Object> param);
	
	/**
	 * 功能描述：根据代码更新公共代码
	 */
	public int updateCommonCodeByDm(Map<String, Object> param);
}
