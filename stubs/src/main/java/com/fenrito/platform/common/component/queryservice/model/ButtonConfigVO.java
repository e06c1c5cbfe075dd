// Stand-in for the maker's platform: a toolbar button of a list page.
package com.fenrito.platform.common.component.queryservice.model;

public class ButtonConfigVO {
	private String key;
	private String ngdisabled;
	private String nghide;

	public String getKey() {
		return key;
	}

	public void setNgdisabled(String ngdisabled) {
		this.ngdisabled = ngdisabled;
	}

	public void setNghide(String nghide) {
		this.nghide = nghide;
	}
}
