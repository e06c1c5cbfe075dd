// Stand-in for the maker's platform: the common codes of T_SYS_COMMONCODE, kept in memory until reloaded.
package com.fenrito.platform.system.commoncode.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.system.commoncode.dao.CommonCodeDAO;

@Component("CommonCodeCache")
public class CommonCodeCache implements CacheTemplate {

	@Autowired
	private CommonCodeDAO commonCodeDAO;

	private volatile List<Map<String, Object>> codes;

	@Override
	public void reload() {
		codes = commonCodeDAO.findCommonCodes(new HashMap<String, Object>());
	}

	/**
	 * The valid codes of a code set (DMJBH) with a code (DM).
	 */
	public List<Map<String, Object>> find(String dmjbh, String dm) {
		if (codes == null) {
			reload();
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> code : codes) {
			if (dmjbh.equals(MapUtils.getString(code, "DMJBH")) && dm != null && dm.equals(MapUtils.getString(code, "DM"))
					&& "1".equals(MapUtils.getString(code, "SFYX"))) {
				result.add(code);
			}
		}
		return result;
	}
}
