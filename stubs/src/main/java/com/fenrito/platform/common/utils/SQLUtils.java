// Stand-in for the maker's platform: turns a query value into a LIKE pattern.
package com.fenrito.platform.common.utils;

import java.util.Map;

public class SQLUtils {

	public static void fillLike(Map<String, Object> param, String key) {
		String value = MapUtils.getString(param, key);
		if (StringUtils.isNotEmpty(value)) {
			param.put(key, "%" + value + "%");
		}
	}
}
