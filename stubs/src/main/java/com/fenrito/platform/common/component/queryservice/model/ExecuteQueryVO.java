// Stand-in for the maker's platform: a query to run, with its conditions.
package com.fenrito.platform.common.component.queryservice.model;

import java.util.ArrayList;
import java.util.List;

public class ExecuteQueryVO {
	private List<QueryConditionVO> conditions = new ArrayList<QueryConditionVO>();

	public List<QueryConditionVO> getConditions() {
		return conditions;
	}
}
