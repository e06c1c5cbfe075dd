// Stand-in for the maker's platform: one call of the search server: form id, index type, operation and the saving call's parameters.
package com.fenrito.platform.search.function.model;

public class ExcuteSearchVO<T> {
	private String id;
	private String indexType;
	private String optionType;
	private T extendParams;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIndexType() {
		return indexType;
	}

	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}

	public String getOptionType() {
		return optionType;
	}

	public void setOptionType(String optionType) {
		this.optionType = optionType;
	}

	public T getExtendParams() {
		return extendParams;
	}

	public void setExtendParams(T extendParams) {
		this.extendParams = extendParams;
	}
}
