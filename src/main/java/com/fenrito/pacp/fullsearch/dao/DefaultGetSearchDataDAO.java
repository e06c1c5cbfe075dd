/*
 * Query interface whose getFullSearchFields row supplies the SUMMARYFIELDS, TITLEFIELD, GTB and
 * PRIMARYKEY values that DefaultGetSearchDataServiceImpl reads to build index data.
 */
package com.fenrito.pacp.fullsearch.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface DefaultGetSearchDataDAO extends BaseDAO {

	public List<Map<String, Object>> getFullSearchData(Map<String, Object> params);
	
	public Map<String, Object> getFullSearchFields(Map<String, Object> params);
	
	public List<Map<String, Object>> getData(Map<String, Object> params);
}
