// Stand-in for the maker's platform: the roles of T_RMS_ROLE.
package com.fenrito.platform.rms.role.service.impl;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.fenrito.platform.rms.role.service.IRoleService;

@Service
public class RoleServiceImpl implements IRoleService {

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Override
	public List<Map<String, Object>> findRoles(Map<String, Object> condition) {
		return new JdbcTemplate(dataSource).queryForList("SELECT * FROM T_RMS_ROLE WHERE XH = ?", condition.get("XH"));
	}
}
