// Stand-in for the maker's platform: the workflows users may start: the valid (SFYX 1) definitions of T_WORKFLOW_YWLCDY, kept in memory.
package com.fenrito.platform.v3.workflow.jdbc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;

public class JDBCUsersCache {
	private static final JDBCUsersCache INSTANCE = new JDBCUsersCache();

	private volatile List<Map<String, Object>> workflows = new ArrayList<Map<String, Object>>();

	public static JDBCUsersCache getInstance() {
		return INSTANCE;
	}

	public void loadUserWorkflow() {
		workflows = new JdbcTemplate(DataSourceHelper.getDataSource())
				.queryForList("SELECT LCBH, LCMC FROM T_WORKFLOW_YWLCDY WHERE SFYX = '1'");
	}
}
