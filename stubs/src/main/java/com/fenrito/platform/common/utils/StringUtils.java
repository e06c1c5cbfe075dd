// Stand-in for the maker's platform: null-safe string tests.
package com.fenrito.platform.common.utils;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(Object value) {
		return value != null && !value.toString().isEmpty();
	}

	public static boolean hasText(String value) {
		return value != null && !value.trim().isEmpty();
	}

	public static String trim(String value) {
		return value == null ? null : value.trim();
	}
}
