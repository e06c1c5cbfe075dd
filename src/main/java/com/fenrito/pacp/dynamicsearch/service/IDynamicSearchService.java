/*
 * Service contract for adding a dynamic form or query record and for updating a common code.
 */
package com.fenrito.pacp.dynamicsearch.service;

import java.util.Map;

public interface IDynamicSearchService {
	
	/**
	 * 功能描述：添加动态表单
	 */
	public int addDynamicForm(Map<String, Object> param);
	
	/**
	 * 功能描述：根据代码更新公共代码
	 */
	public int updateCommonCodeByDm(Map<String, Object> param);

}
