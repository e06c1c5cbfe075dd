// Stand-in for the maker's platform: a form as its template row T_PACP_DYNAFORM describes it; child tables are the MODELJSON elements with a "dynatable" and their "foreignKey".
package com.fenrito.dynamicform.entity;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;

public class Form {
	private final Map<String, Object> template;
	private final List<Map<String, Object>> childElements = new ArrayList<Map<String, Object>>();

	@SuppressWarnings("unchecked")
	Form(Map<String, Object> template) {
		this.template = template;
		Object children = JsonHelper.jsonString2Map(MapUtils.getString(template, "MODELJSON")).get("child");
		if (children instanceof List) {
			for (Map<String, Object> child : (List<Map<String, Object>>) children) {
				if (StringUtils.isNotEmpty(child.get("dynatable"))) {
					childElements.add(child);
				}
			}
		}
	}

	public String getFormTable() {
		return MapUtils.getString(template, "GTB");
	}

	public String getDataSource() {
		String dataSource = MapUtils.getString(template, "DATASOURCE");
		return StringUtils.isEmpty(dataSource) ? "jdbc/default" : dataSource;
	}

	public String getFormTablePrimaryKey() {
		String primaryKey = MapUtils.getString(template, "PRIMARYKEY");
		return StringUtils.isEmpty(primaryKey) ? "XH" : primaryKey;
	}

	public List<String> getFormChildTables() {
		List<String> tables = new ArrayList<String>();
		for (Map<String, Object> child : childElements) {
			tables.add(MapUtils.getString(child, "dynatable"));
		}
		return tables;
	}

	public String getChildTableForeignKey(String table) {
		for (Map<String, Object> child : childElements) {
			if (table.equals(MapUtils.getString(child, "dynatable"))) {
				return MapUtils.getString(child, "foreignKey");
			}
		}
		return null;
	}

	public Connection getConnection() throws SQLException {
		return ((DataSource) Toolkit.getSpringBean(getDataSource())).getConnection();
	}
}
