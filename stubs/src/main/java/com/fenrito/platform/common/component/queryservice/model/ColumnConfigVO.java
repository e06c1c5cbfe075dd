// Stand-in for the maker's platform: a column of a list page; type "#CZL" is an operation column.
package com.fenrito.platform.common.component.queryservice.model;

public class ColumnConfigVO {
	private String type;
	private ColumnDisplayConfigVO display;

	public String getType() {
		return type;
	}

	public ColumnDisplayConfigVO getDisplay() {
		return display;
	}
}
