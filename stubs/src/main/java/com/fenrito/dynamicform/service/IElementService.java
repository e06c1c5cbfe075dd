// Stand-in for the maker's platform: the metadata elements of the forms, out and back in.
package com.fenrito.dynamicform.service;

import java.util.Map;

public interface IElementService {

	Map<String, Object> exports() throws Exception;

	int saveElement(Map<String, Object> elements) throws Exception;
}
