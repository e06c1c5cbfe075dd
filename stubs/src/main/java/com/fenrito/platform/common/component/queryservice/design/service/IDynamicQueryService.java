// Stand-in for the maker's platform: the dynamic query (list) configurations, out and back in.
package com.fenrito.platform.common.component.queryservice.design.service;

import java.util.List;
import java.util.Map;

public interface IDynamicQueryService {

	List<Map<String, Object>> exports(List<Map<String, Object>> configs) throws Exception;

	int saveFormConfig(Map<String, Object> config) throws Exception;
}
