// Stand-in for the maker's platform: the configuration of a list page.
package com.fenrito.platform.common.component.queryservice.model;

public class ConfigVO {
	private ListConfigVO listConfig;

	public ListConfigVO getListConfig() {
		return listConfig;
	}
}
