// Stand-in for the maker's platform: the common super-interface of the MyBatis DAOs.
package com.fenrito.platform.common.base;

public interface BaseDAO {
}
