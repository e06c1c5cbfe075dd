/*
 * Data access behind FullSearchServiceImpl: it reads a template's MODELJSON and column info, and
 * inserts, updates or reads the stored index settings row, with the insert and update int results
 * passed back to callers.
 */
package com.fenrito.pacp.fullsearch.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface FullSearchDAO extends BaseDAO {
	/**
	 * 获取所有字段
	 * @param templateId
	 * @return
	 */
	Map<String, Object> getAllColumnFields(String templateId);
	
	List<Map<String, Object>> getColumnInfo(Map<String, Object> param);
	
	int addFullSearchIndex(Map<String, Object> params);
	
	int updateFullSearchIndex(Map<String, Object> params);
	
	Map<String, Object> getFullSearchIndex(String recordId);
	
	int deleteFullSearchIndex(Map<String, Object> params);
}
