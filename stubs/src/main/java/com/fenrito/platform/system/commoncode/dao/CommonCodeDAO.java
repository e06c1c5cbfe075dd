// Stand-in for the maker's platform: the common code table T_SYS_COMMONCODE.
package com.fenrito.platform.system.commoncode.dao;

import java.util.List;
import java.util.Map;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

@AutoLoadDAO
public interface CommonCodeDAO extends BaseDAO {

	List<Map<String, Object>> getCommonCodes(Map<String, Object> condition);

	List<Map<String, Object>> findCommonCodes(Map<String, Object> condition);

	int addCommonCode(Map<String, Object> code);

	int updateCommonCode(Map<String, Object> code);
}
