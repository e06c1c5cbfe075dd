// Stand-in for the maker's platform: one row of a named table, read and written by its primary column.
package com.fenrito.platform.common.component.dynaform.service;

import java.util.Map;

public interface IDynamicFormService {

	/**
	 * {dynaform: {table, primaryColumn, primaryValue}}
	 */
	Map<String, Object> get(Map<String, Object> param);

	/**
	 * {dynaform: {table, primaryColumn, primaryValue, info}}
	 */
	int update(Map<String, Object> param) throws Exception;
}
