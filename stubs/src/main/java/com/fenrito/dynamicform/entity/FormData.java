// Stand-in for the maker's platform: a record of a form, named "<record id>@<template version BBXH>", with its form and its row.
package com.fenrito.dynamicform.entity;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;

public class FormData {
	private final Form form;
	private final Map<String, Object> data;

	public FormData(String id) throws Exception {
		String[] parts = id.split("@");
		List<Map<String, Object>> templates = new JdbcTemplate(DataSourceHelper.getDataSource())
				.queryForList("SELECT * FROM T_PACP_DYNAFORM WHERE BBXH = ?", parts[1]);
		form = templates.isEmpty() ? null : new Form(templates.get(0));
		List<Map<String, Object>> rows = null;
		if (form != null) {
			try (Connection connection = form.getConnection()) {
				rows = new JdbcTemplate(new SingleConnectionDataSource(connection, true)).queryForList(
						"SELECT * FROM " + form.getFormTable() + " WHERE " + form.getFormTablePrimaryKey() + " = ?", parts[0]);
			}
		}
		data = rows == null || rows.isEmpty() ? new HashMap<String, Object>() : rows.get(0);
	}

	public Form getForm() {
		return form;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
