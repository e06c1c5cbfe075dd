// Stand-in for the maker's platform: a DynaBean row back to a map, its keys lower-cased on request.
package com.fenrito.dynamicform.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

public class JdbcDAOUtils {

	public static Map<String, Object> convertBeanToMap(DynaBean bean, boolean lowerCase) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (DynaProperty property : bean.getDynaClass().getDynaProperties()) {
			String name = property.getName();
			map.put(lowerCase ? name.toLowerCase() : name, bean.get(name));
		}
		return map;
	}
}
