// Stand-in for the maker's platform: writes the definition rows of forms back, each replacing the row of its version BBXH; closes the connection.
package com.fenrito.platform.dynamicform.ds;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class DtsHelper {

	/**
	 * The entities may come back from a file as plain lists of rows.
	 */
	public static void importd(Connection conn, List<? extends List<Map<String, Object>>> entities) throws Exception {
		try (Connection connection = conn) {
			SingleConnectionDataSource dataSource = new SingleConnectionDataSource(connection, true);
			for (List<Map<String, Object>> rows : entities) {
				for (Map<String, Object> row : rows) {
					new JdbcTemplate(dataSource).update("DELETE FROM T_PACP_DYNAFORM WHERE BBXH = ?", row.get("BBXH"));
					new SimpleJdbcInsert(dataSource).withTableName("T_PACP_DYNAFORM").execute(row);
				}
			}
		}
	}
}
