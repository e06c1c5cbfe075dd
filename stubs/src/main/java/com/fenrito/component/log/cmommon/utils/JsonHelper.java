// Stand-in for the maker's platform: the log component's JSON helper, the same work as the platform's.
package com.fenrito.component.log.cmommon.utils;

import java.util.Map;

public class JsonHelper {

	public static Map<String, Object> jsonString2Map(String json) {
		return com.fenrito.platform.common.utils.helper.JsonHelper.jsonString2Map(json);
	}
}
