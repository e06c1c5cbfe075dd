// Stand-in for the maker's platform: the workflow definitions (T_WORKFLOW_YWLCDY) with their steps, relations and actions.
package com.fenrito.platform.workflow.definition.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Service;

import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.workflow.definition.service.IWorkflowDefineService;

@Service
public class WorkflowDefineServiceImpl implements IWorkflowDefineService {

	private static final String[] TABLES = { "definition", "T_WORKFLOW_YWLCDY", "steps", "T_WORKFLOW_STEP", "relations",
			"T_WORKFLOW_RELATION" };

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Override
	public Map<String, List<Map<String, Object>>> readWorkflowInfo(String lcbh) {
		Map<String, List<Map<String, Object>>> info = new HashMap<String, List<Map<String, Object>>>();
		info.put("steps", rows("T_WORKFLOW_STEP", lcbh));
		info.put("relations", rows("T_WORKFLOW_RELATION", lcbh));
		return info;
	}

	@Override
	public Map<String, Object> queryWorkflowById(String lcbh) {
		Map<String, Object> workflow = new HashMap<String, Object>();
		for (int i = 0; i < TABLES.length; i += 2) {
			workflow.put(TABLES[i], rows(TABLES[i + 1], lcbh));
		}
		return workflow;
	}

	/**
	 * Each workflow replaces the one with its LCBH.
	 */
	@Override
	public int insertWorkflowlist(List<Map<String, List<Map<String, Object>>>> workflows) {
		int count = 0;
		for (Map<String, List<Map<String, Object>>> workflow : workflows == null
				? new ArrayList<Map<String, List<Map<String, Object>>>>() : workflows) {
			for (Map<String, Object> definition : workflow.get("definition")) {
				deleteWorkflow(MapUtils.getString(definition, "LCBH"));
			}
			for (int i = 0; i < TABLES.length; i += 2) {
				for (Map<String, Object> row : workflow.get(TABLES[i])) {
					count += new SimpleJdbcInsert(dataSource).withTableName(TABLES[i + 1]).execute(row);
				}
			}
		}
		return count;
	}

	@Override
	public int insertDefinition(Map<String, Object> definition) {
		return new SimpleJdbcInsert(dataSource).withTableName("T_WORKFLOW_YWLCDY").execute(definition);
	}

	@Override
	public int deleteWorkflow(String lcbh) {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("DELETE FROM T_WORKFLOW_ACTION WHERE LCBH = ?", lcbh);
		jdbc.update("DELETE FROM T_WORKFLOW_RELATION WHERE LCBH = ?", lcbh);
		jdbc.update("DELETE FROM T_WORKFLOW_STEP WHERE LCBH = ?", lcbh);
		return jdbc.update("DELETE FROM T_WORKFLOW_YWLCDY WHERE LCBH = ?", lcbh);
	}

	/**
	 * Plain maps, so that an export holds only java.* types.
	 */
	private List<Map<String, Object>> rows(String table, String lcbh) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : new JdbcTemplate(dataSource).queryForList("SELECT * FROM " + table + " WHERE LCBH = ?", lcbh)) {
			rows.add(new HashMap<String, Object>(row));
		}
		return rows;
	}
}
