// Stand-in for the maker's platform: the form designer's hooks around saving a form definition.
package com.fenrito.dynamicform.helper;

import java.util.Map;

public interface IFormDefineSave {

	int insertBefor(Map<String, Object> param) throws Exception;

	int insertAfter(Map<String, Object> param) throws Exception;

	int updateBefor(Map<String, Object> param) throws Exception;

	int updateAfter(Map<String, Object> param) throws Exception;
}
