// Stand-in for the maker's platform: runs a query on a data source (or on the connection given) and answers its rows as DynaBeans.
package com.fenrito.dynamicform.utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.RowSetDynaClass;

import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

public class DynamicFormDBUtils {
	private final String dataSourceName;

	public DynamicFormDBUtils(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public JdbcDAO getJdbcdao() {
		return new JdbcDAO();
	}

	public class JdbcDAO {

		/**
		 * Without a connection, one of the data source is opened and closed here.
		 */
		public List<DynaBean> getListValue(Connection conn, NamedQueryHelper query) throws Exception {
			Connection connection = conn != null ? conn : ((DataSource) Toolkit.getSpringBean(dataSourceName)).getConnection();
			try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(query.getSql())) {
				return new RowSetDynaClass(rs, false).getRows();
			} finally {
				if (conn == null) {
					connection.close();
				}
			}
		}
	}
}
