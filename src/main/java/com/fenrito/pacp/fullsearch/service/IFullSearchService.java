package com.fenrito.pacp.fullsearch.service;

import java.util.List;
import java.util.Map;

public interface IFullSearchService {

	/**
	 * 获取表单的所有字段
	 * @param templateId
	 * @return
	 */
	List<Map<String, Object>> getAllColumnFields(String templateId);
	/**
	 * 保存索引接口
	 * @param params
	 * @return
	 */
	int saveFullSearchIndex(Map<String, Object> params);
	/**
	 * 获取表单的索引
	 * @param param
	 * @return
	 */
	Map<String, Object> getFullSearchIndex(Map<String, Object> param);
}
