// Stand-in for the maker's platform: the workflow of dynamic forms; finds the running workflow (BWBH) of a business record.
package com.fenrito.dynamicform.workflow;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;

public class DynamicFormWorkflow {

	public String queryBwbh(String businessId) {
		List<String> bwbhs = new JdbcTemplate(DataSourceHelper.getDataSource())
				.queryForList("SELECT BWBH FROM T_WORKFLOW_INSTANCE WHERE YWBH = ?", String.class, businessId);
		return bwbhs.isEmpty() ? null : bwbhs.get(0);
	}
}
