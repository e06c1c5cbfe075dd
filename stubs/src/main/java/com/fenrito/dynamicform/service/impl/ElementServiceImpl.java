// Stand-in for the maker's platform: the metadata elements of T_DYNAFORM_ELEMENT, out as {elements: rows} and back in.
package com.fenrito.dynamicform.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Service;

import com.fenrito.dynamicform.service.IElementService;

@Service
public class ElementServiceImpl implements IElementService {

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Override
	public Map<String, Object> exports() {
		List<Map<String, Object>> elements = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : new JdbcTemplate(dataSource).queryForList("SELECT * FROM T_DYNAFORM_ELEMENT")) {
			elements.add(new HashMap<String, Object>(row));
		}
		Map<String, Object> exports = new HashMap<String, Object>();
		exports.put("elements", elements);
		return exports;
	}

	/**
	 * Each element replaces the one with its XH.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public int saveElement(Map<String, Object> elements) {
		int count = 0;
		for (Map<String, Object> element : (List<Map<String, Object>>) elements.get("elements")) {
			new JdbcTemplate(dataSource).update("DELETE FROM T_DYNAFORM_ELEMENT WHERE XH = ?", element.get("XH"));
			count += new SimpleJdbcInsert(dataSource).withTableName("T_DYNAFORM_ELEMENT").execute(element);
		}
		return count;
	}
}
