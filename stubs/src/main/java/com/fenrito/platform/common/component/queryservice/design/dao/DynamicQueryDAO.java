// Stand-in for the maker's platform: the query designer's DAO; only its type is named.
package com.fenrito.platform.common.component.queryservice.design.dao;

public interface DynamicQueryDAO {
}
