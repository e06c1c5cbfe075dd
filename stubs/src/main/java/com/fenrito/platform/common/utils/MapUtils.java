// Stand-in for the maker's platform: typed reads from the untyped maps, and user names from the user table.
package com.fenrito.platform.common.utils;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;

public class MapUtils {

	public static String getString(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? null : value.toString();
	}

	public static String getClob(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		if (value instanceof Clob) {
			try (Reader reader = ((Clob) value).getCharacterStream()) {
				StringBuilder text = new StringBuilder();
				char[] buffer = new char[4096];
				for (int n; (n = reader.read(buffer)) > 0;) {
					text.append(buffer, 0, n);
				}
				return text.toString();
			} catch (Exception e) {
				throw new BaseException("读取大字段异常：" + key, e);
			}
		}
		return getString(map, key);
	}

	public static int getInt(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		String text = getString(map, key);
		return StringUtils.hasText(text) ? Integer.parseInt(text.trim()) : 0;
	}

	public static BigDecimal getBigDecimal(Map<String, Object> map, String key, int defaultValue) {
		String value = getString(map, key);
		return StringUtils.hasText(value) ? new BigDecimal(value.trim()) : BigDecimal.valueOf(defaultValue);
	}

	public static boolean getBoolean(Map<String, Object> map, String key) {
		String value = getString(map, key);
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	/**
	 * Puts the name (XM) of the user whose YHID each key holds under that key plus "MC", e.g. CJR gives CJRMC.
	 */
	public static void userFormat(Map<String, Object> map, String... keys) {
		JdbcTemplate jdbc = new JdbcTemplate(DataSourceHelper.getDataSource());
		for (String key : keys) {
			String yhid = getString(map, key);
			if (StringUtils.isNotEmpty(yhid)) {
				List<String> names = jdbc.queryForList("SELECT XM FROM T_RMS_USER WHERE YHID = ?", String.class, yhid);
				if (!names.isEmpty()) {
					map.put(key + "MC", names.get(0));
				}
			}
		}
	}
}
