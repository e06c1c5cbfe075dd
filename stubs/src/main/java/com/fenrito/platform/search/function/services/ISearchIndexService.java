// Stand-in for the maker's platform: a source of full-text index entries.
package com.fenrito.platform.search.function.services;

import java.util.List;
import java.util.Map;

public interface ISearchIndexService {

	/**
	 * The entries (ID, TITLE, SUMMARY, LINKURL ...) of the form {ID}.
	 */
	List<Map<String, Object>> getDataList(Map<String, Object> params);
}
