// Stand-in for the maker's platform: the operations on the full-text index.
package com.fenrito.platform.search.function.entity;

public enum SearchType {
	OP_INSERTE("insert"), OP_UPDATE("update"), OP_DELETE("delete");

	private final String value;

	SearchType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
