// Stand-in for the maker's platform: the columns of a table, from the database's own metadata.
package com.fenrito.dynamicform.databaseinfo.service;

import java.util.List;
import java.util.Map;

public interface IDataBaseInfoService {

	/**
	 * Columns of {TABLENAME} in data source {realDataSourceName} as rows of FIELDNAME and FIELDTYPE.
	 */
	List<Map<String, Object>> getCloumns(Map<String, Object> param);
}
