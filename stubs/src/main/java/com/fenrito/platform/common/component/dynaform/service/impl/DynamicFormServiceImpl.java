// Stand-in for the maker's platform: one row of a table of the default data source; the table and its columns must be known to the database.
package com.fenrito.platform.common.component.dynaform.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.fenrito.dynamicform.databaseinfo.service.IDataBaseInfoService;
import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.utils.MapUtils;

@Service
public class DynamicFormServiceImpl implements IDynamicFormService {

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Autowired
	private IDataBaseInfoService dataBaseInfoService;

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> get(Map<String, Object> param) {
		Map<String, Object> dynaform = (Map<String, Object>) param.get("dynaform");
		String table = MapUtils.getString(dynaform, "table");
		String primaryColumn = knownColumn(columns(table), MapUtils.getString(dynaform, "primaryColumn"));
		List<Map<String, Object>> rows = new JdbcTemplate(dataSource).queryForList(
				"SELECT * FROM " + table + " WHERE " + primaryColumn + " = ?", dynaform.get("primaryValue"));
		return rows.isEmpty() ? new HashMap<String, Object>() : rows.get(0);
	}

	/**
	 * Writes the entries of "info" that are columns of the table; other entries are left out.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public int update(Map<String, Object> param) {
		Map<String, Object> dynaform = (Map<String, Object>) param.get("dynaform");
		String table = MapUtils.getString(dynaform, "table");
		Set<String> columns = columns(table);
		String primaryColumn = knownColumn(columns, MapUtils.getString(dynaform, "primaryColumn"));
		StringBuilder sql = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, Object> entry : ((Map<String, Object>) dynaform.get("info")).entrySet()) {
			if (columns.contains(entry.getKey().toUpperCase())) {
				sql.append(sql.length() == 0 ? "" : ", ").append(entry.getKey().toUpperCase()).append(" = ?");
				values.add(entry.getValue());
			}
		}
		if (values.isEmpty()) {
			return 0;
		}
		values.add(dynaform.get("primaryValue"));
		return new JdbcTemplate(dataSource).update("UPDATE " + table + " SET " + sql + " WHERE " + primaryColumn + " = ?",
				values.toArray());
	}

	private Set<String> columns(String table) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("TABLENAME", table);
		Set<String> columns = new HashSet<String>();
		for (Map<String, Object> column : dataBaseInfoService.getCloumns(param)) {
			columns.add(MapUtils.getString(column, "FIELDNAME").toUpperCase());
		}
		if (columns.isEmpty()) {
			throw new BaseException("未知的表：" + table);
		}
		return columns;
	}

	private String knownColumn(Set<String> columns, String column) {
		if (column == null || !columns.contains(column.toUpperCase())) {
			throw new BaseException("未知的字段：" + column);
		}
		return column;
	}
}
