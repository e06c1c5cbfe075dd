// Stand-in for the maker's platform: the query designer's hook that builds the SELECT of a form.
package com.fenrito.platform.common.component.queryservice.design.service;

import java.util.Map;

public interface IDynamicQuery4OffStaffService {

	Map<String, Object> getSql(Map<String, Object> param);
}
