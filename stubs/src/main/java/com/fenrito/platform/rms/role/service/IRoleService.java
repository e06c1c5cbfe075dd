// Stand-in for the maker's platform: the roles.
package com.fenrito.platform.rms.role.service;

import java.util.List;
import java.util.Map;

public interface IRoleService {

	List<Map<String, Object>> findRoles(Map<String, Object> condition) throws Exception;
}
