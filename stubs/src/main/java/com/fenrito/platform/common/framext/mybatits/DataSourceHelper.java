// Stand-in for the maker's platform: the default data source, bean "jdbc/default".
package com.fenrito.platform.common.framext.mybatits;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import com.fenrito.platform.common.utils.Toolkit;

public class DataSourceHelper {

	public static DataSource getDataSource() {
		return (DataSource) Toolkit.getSpringBean("jdbc/default");
	}

	public static Connection getConnection() throws SQLException {
		return getDataSource().getConnection();
	}
}
