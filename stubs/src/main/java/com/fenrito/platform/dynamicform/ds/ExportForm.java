// Stand-in for the maker's platform: reads the definition rows of a form out.
package com.fenrito.platform.dynamicform.ds;

import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;

public class ExportForm {

	public static DtsEntity processItem(String mbbh) {
		DtsEntity entity = new DtsEntity();
		for (Map<String, Object> row : new JdbcTemplate(DataSourceHelper.getDataSource())
				.queryForList("SELECT * FROM T_PACP_DYNAFORM WHERE MBBH = ?", mbbh)) {
			entity.add(new HashMap<String, Object>(row));
		}
		return entity;
	}
}
