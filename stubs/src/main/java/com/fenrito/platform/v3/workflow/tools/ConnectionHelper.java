// Stand-in for the maker's platform: a new connection of the default data source.
package com.fenrito.platform.v3.workflow.tools;

import java.sql.Connection;
import java.sql.SQLException;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;

public class ConnectionHelper {

	public static Connection getConnection() throws SQLException {
		return DataSourceHelper.getConnection();
	}
}
