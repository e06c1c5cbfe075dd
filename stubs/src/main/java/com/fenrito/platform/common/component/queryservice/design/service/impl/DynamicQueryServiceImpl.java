// Stand-in for the maker's platform: the dynamic query (list) configurations of T_PACP_DYNAQUERY, out and back in.
package com.fenrito.platform.common.component.queryservice.design.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Service;

import com.fenrito.platform.common.component.queryservice.design.service.IDynamicQueryService;

@Service
public class DynamicQueryServiceImpl implements IDynamicQueryService {

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Override
	public List<Map<String, Object>> exports(List<Map<String, Object>> configs) {
		List<Map<String, Object>> exports = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> config : configs) {
			exports.add(new HashMap<String, Object>(config));
		}
		return exports;
	}

	/**
	 * Replaces the configuration with the same XH.
	 */
	@Override
	public int saveFormConfig(Map<String, Object> config) {
		new JdbcTemplate(dataSource).update("DELETE FROM T_PACP_DYNAQUERY WHERE XH = ?", config.get("XH"));
		return new SimpleJdbcInsert(dataSource).withTableName("T_PACP_DYNAQUERY").execute(config);
	}
}
