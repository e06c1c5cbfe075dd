// Stand-in for the maker's platform: the common codes of T_SYS_COMMONCODE; every change reloads the cache.
package com.fenrito.platform.system.commoncode.service.impl;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.commoncode.cache.CommonCodeCache;
import com.fenrito.platform.system.commoncode.dao.CommonCodeDAO;
import com.fenrito.platform.system.commoncode.service.ICommonCodeService;

@Service
public class CommonCodeServiceImpl implements ICommonCodeService {

	@Autowired
	private CommonCodeDAO commonCodeDAO;

	@Resource(name = "CommonCodeCache")
	private CommonCodeCache cache;

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Override
	@SuppressWarnings("unchecked")
	public int saveCommonCode(Map<String, Object> param) {
		int count = 0;
		for (Map<String, Object> code : (List<Map<String, Object>>) param.get("addDataList")) {
			code.put("XH", Toolkit.getID());
			code.put("SFYX", "1");
			count += commonCodeDAO.addCommonCode(code);
		}
		cache.reload();
		return count;
	}

	@Override
	public int deleteCommonCodes(String dmjbh, List<String> dms) {
		int count = 0;
		for (String dm : dms) {
			count += new JdbcTemplate(dataSource).update("DELETE FROM T_SYS_COMMONCODE WHERE DMJBH = ? AND DM = ?", dmjbh, dm);
		}
		cache.reload();
		return count;
	}

	@Override
	public List<Map<String, Object>> getCommonCodesFromCache(Map<String, Object> condition) {
		return cache.find(MapUtils.getString(condition, "DMJBH"), MapUtils.getString(condition, "DM"));
	}
}
