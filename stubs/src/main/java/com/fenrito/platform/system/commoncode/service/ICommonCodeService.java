// Stand-in for the maker's platform: the common codes.
package com.fenrito.platform.system.commoncode.service;

import java.util.List;
import java.util.Map;

public interface ICommonCodeService {

	/**
	 * Adds the codes of the map's "addDataList".
	 */
	int saveCommonCode(Map<String, Object> param) throws Exception;

	int deleteCommonCodes(String dmjbh, List<String> dms) throws Exception;

	List<Map<String, Object>> getCommonCodesFromCache(Map<String, Object> condition) throws Exception;
}
