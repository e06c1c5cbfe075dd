// Stand-in for the maker's platform: the users.
package com.fenrito.platform.rms.user.service;

import java.util.List;
import java.util.Map;

public interface IUserService {

	List<Map<String, Object>> findUserRole(String userId);
}
