// Stand-in for the maker's platform: the system log, written through commons-logging.
package com.fenrito.component.log.syslog;

import org.apache.commons.logging.LogFactory;

public final class SysLog {

	/**
	 * An alert is logged as an error; a Throwable among the arguments is logged with its stack.
	 */
	public static void alert(Class<?> clazz, String message, Object... args) {
		Throwable cause = null;
		for (Object arg : args) {
			if (arg instanceof Throwable) {
				cause = (Throwable) arg;
			}
		}
		LogFactory.getLog(clazz).error(message, cause);
	}

	public static void error(Class<?> clazz, String message, Throwable e) {
		LogFactory.getLog(clazz).error(message, e);
	}

	public static void error(Class<?> clazz, String message) {
		LogFactory.getLog(clazz).error(message);
	}
}
