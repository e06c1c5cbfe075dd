// Stand-in for the maker's platform: the form engine's hooks around saving a record.
package com.fenrito.dynamicform.helper;

import java.util.Map;

public interface IFormDataSave {

	int insertBefor(Map<String, Object> param) throws Exception;

	int insertAfter(Map<String, Object> param) throws Exception;

	int updateBefor(Map<String, Object> param) throws Exception;

	int updateAfter(Map<String, Object> param) throws Exception;
}
