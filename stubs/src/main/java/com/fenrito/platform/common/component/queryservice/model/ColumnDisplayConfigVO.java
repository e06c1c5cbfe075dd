// Stand-in for the maker's platform: the display of a column; an operation column's content is a JSON array of buttons.
package com.fenrito.platform.common.component.queryservice.model;

public class ColumnDisplayConfigVO {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
