// Stand-in for the maker's platform: the workflow definitions of T_WORKFLOW_YWLCDY, kept in memory by LCBH.
package com.fenrito.platform.v3.workflow.engine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.jdbc.core.JdbcTemplate;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;

public class WorkflowDefinitionCache {
	private static final WorkflowDefinitionCache INSTANCE = new WorkflowDefinitionCache();

	private final Map<String, Map<String, Object>> definitions = new ConcurrentHashMap<String, Map<String, Object>>();

	public static WorkflowDefinitionCache getInstance() {
		return INSTANCE;
	}

	public void reload(String lcbh) {
		List<Map<String, Object>> rows = new JdbcTemplate(DataSourceHelper.getDataSource())
				.queryForList("SELECT * FROM T_WORKFLOW_YWLCDY WHERE LCBH = ?", lcbh);
		if (rows.isEmpty()) {
			definitions.remove(lcbh);
		} else {
			definitions.put(lcbh, rows.get(0));
		}
	}
}
