// Stand-in for the maker's platform: JSON text to maps and lists and back, by Jackson.
package com.fenrito.platform.common.utils.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.utils.StringUtils;

public class JsonHelper {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Empty text gives an empty map.
	 */
	public static Map<String, Object> jsonString2Map(String json) {
		try {
			return StringUtils.hasText(json) ? MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {})
					: new HashMap<String, Object>();
		} catch (Exception e) {
			throw new BaseException("JSON解析异常", e);
		}
	}

	public static List<Map<String, Object>> jsonArrayString2List(String json) {
		try {
			return MAPPER.readValue(json, new TypeReference<List<Map<String, Object>>>() {});
		} catch (Exception e) {
			throw new BaseException("JSON解析异常", e);
		}
	}

	public static String parseObject(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (Exception e) {
			throw new BaseException("JSON转换异常", e);
		}
	}
}
