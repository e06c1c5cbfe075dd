// Stand-in for the maker's platform: the columns of a table, read from the database metadata of its data source.
package com.fenrito.dynamicform.databaseinfo.service.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.stereotype.Service;

import com.fenrito.dynamicform.databaseinfo.service.IDataBaseInfoService;
import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;

@Service
public class DataBaseInfoServiceImpl implements IDataBaseInfoService {

	@Override
	public List<Map<String, Object>> getCloumns(Map<String, Object> param) {
		String dataSourceName = MapUtils.getString(param, "realDataSourceName");
		String table = MapUtils.getString(param, "TABLENAME");
		List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
		try (Connection connection = ((DataSource) Toolkit.getSpringBean(
				StringUtils.isEmpty(dataSourceName) ? "jdbc/default" : dataSourceName)).getConnection()) {
			DatabaseMetaData metaData = connection.getMetaData();
			String name = metaData.storesUpperCaseIdentifiers() ? table.toUpperCase() : table;
			try (ResultSet rs = metaData.getColumns(connection.getCatalog(), connection.getSchema(), name, null)) {
				while (rs.next()) {
					Map<String, Object> column = new HashMap<String, Object>();
					column.put("FIELDNAME", rs.getString("COLUMN_NAME"));
					column.put("FIELDTYPE", rs.getString("TYPE_NAME"));
					columns.add(column);
				}
			}
		} catch (Exception e) {
			throw new BaseException("读取表字段异常：" + table, e);
		}
		return columns;
	}
}
