// Stand-in for the maker's platform: closes a connection, quietly.
package com.fenrito.platform.v3.util;

import java.sql.Connection;

import com.fenrito.platform.common.utils.LoggerUtil;

public class CloseUtils {

	public static void close(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {
			LoggerUtil.error(CloseUtils.class, "关闭连接异常", e);
		}
	}
}
