// Stand-in for the maker's platform: logging through commons-logging.
package com.fenrito.platform.common.utils;

import org.apache.commons.logging.LogFactory;

public class LoggerUtil {

	public static void error(Class<?> clazz, String message) {
		LogFactory.getLog(clazz).error(message);
	}

	public static void error(Class<?> clazz, String message, Throwable e) {
		LogFactory.getLog(clazz).error(message, e);
	}

	public static void info(Class<?> clazz, String message) {
		LogFactory.getLog(clazz).info(message);
	}
}
