// Stand-in for the maker's platform: the data monitor table T_DATAMONITOR_DATACHANGE.
package com.fenrito.platform.datamonitor.datachange.dao;

import java.util.Map;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

@AutoLoadDAO
public interface DataChangeDAO extends BaseDAO {

	Map<String, Object> getDataChangeById(Map<String, Object> condition);

	int addDataChange(Map<String, Object> dataChange);

	int updateDataChange(Map<String, Object> dataChange);
}
