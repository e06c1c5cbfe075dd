// Stand-in for the maker's platform: gives the form of a template number MBBH, from its latest version (SFZXBB 1), or null.
package com.fenrito.dynamicform.entity;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;

public class FormFactory {
	private static final FormFactory INSTANCE = new FormFactory();

	public static FormFactory getInstance() {
		return INSTANCE;
	}

	public Form getForm(String mbbh) {
		List<Map<String, Object>> templates = new JdbcTemplate(DataSourceHelper.getDataSource())
				.queryForList("SELECT * FROM T_PACP_DYNAFORM WHERE MBBH = ? ORDER BY SFZXBB DESC, BBH DESC", mbbh);
		return templates.isEmpty() ? null : new Form(templates.get(0));
	}
}
