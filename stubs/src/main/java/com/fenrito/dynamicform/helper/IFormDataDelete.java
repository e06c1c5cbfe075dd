// Stand-in for the maker's platform: the form engine's hooks around deleting a record.
package com.fenrito.dynamicform.helper;

import java.util.Map;

public interface IFormDataDelete {

	int deleteBefor(Map<String, Object> param) throws Exception;

	int deletetAfter(Map<String, Object> param) throws Exception;
}
