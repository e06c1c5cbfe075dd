// Stand-in for the maker's platform: the users' roles of T_RMS_USERROLE.
package com.fenrito.platform.rms.user.service.impl;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.fenrito.platform.rms.user.service.IUserService;

@Service
public class UserServiceImpl implements IUserService {

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Override
	public List<Map<String, Object>> findUserRole(String userId) {
		return new JdbcTemplate(dataSource).queryForList("SELECT * FROM T_RMS_USERROLE WHERE ID = ?", userId);
	}
}
