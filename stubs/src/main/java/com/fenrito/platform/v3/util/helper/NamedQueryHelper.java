// Stand-in for the maker's platform: the SQL text of a query.
package com.fenrito.platform.v3.util.helper;

public class NamedQueryHelper {
	private final String sql;

	public NamedQueryHelper(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}
}
