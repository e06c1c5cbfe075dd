// Stand-in for the maker's platform: one condition of a query; safeCheck false means the value is SQL text already quoted.
package com.fenrito.platform.common.component.queryservice.model;

public class QueryConditionVO {
	private String logic;
	private String bracketStart;
	private String column;
	private String operate;
	private Object value;
	private String bracketEnd;
	private boolean safeCheck = true;

	public QueryConditionVO(String logic, String bracketStart, String column, String operate, Object value, String bracketEnd) {
		this.logic = logic;
		this.bracketStart = bracketStart;
		this.column = column;
		this.operate = operate;
		this.value = value;
		this.bracketEnd = bracketEnd;
	}

	public void setSafeCheck(boolean safeCheck) {
		this.safeCheck = safeCheck;
	}
}
