// Stand-in for the maker's platform: reads the definition rows of a form out.
package com.fenrito.platform.dynamicform.ds;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

import com.fenrito.platform.common.utils.Toolkit;

public class ExportForm {

	public static DtsEntity processItem(String mbbh) {
		DtsEntity entity = new DtsEntity();
		for (Map<String, Object> row : new JdbcTemplate((DataSource) Toolkit.getSpringBean("jdbc/default"))
				.queryForList("SELECT * FROM T_PACP_DYNAFORM WHERE MBBH = ?", mbbh)) {
			entity.add(new HashMap<String, Object>(row));
		}
		return entity;
	}
}
