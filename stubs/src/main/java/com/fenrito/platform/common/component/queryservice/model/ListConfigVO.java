// Stand-in for the maker's platform: the buttons and columns of a list page.
package com.fenrito.platform.common.component.queryservice.model;

import java.util.ArrayList;
import java.util.List;

public class ListConfigVO {
	private List<ButtonConfigVO> buttons = new ArrayList<ButtonConfigVO>();
	private List<ColumnConfigVO> columns = new ArrayList<ColumnConfigVO>();

	public List<ButtonConfigVO> getButtons() {
		return buttons;
	}

	public List<ColumnConfigVO> getColumns() {
		return columns;
	}
}
