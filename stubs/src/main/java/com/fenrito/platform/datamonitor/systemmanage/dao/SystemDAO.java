// Stand-in for the maker's platform: the registered systems (data sources) T_DATAMONITOR_SYSTEM.
package com.fenrito.platform.datamonitor.systemmanage.dao;

import java.util.List;
import java.util.Map;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

@AutoLoadDAO
public interface SystemDAO extends BaseDAO {

	List<Map<String, Object>> query(Map<String, Object> condition);

	int addSystem(Map<String, Object> system);
}
