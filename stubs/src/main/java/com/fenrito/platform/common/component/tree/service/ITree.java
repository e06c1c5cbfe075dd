// Stand-in for the maker's platform: the data source of the tree component.
package com.fenrito.platform.common.component.tree.service;

import java.util.List;
import java.util.Map;

public interface ITree<T> {

	List<T> getTreeData(Map<String, Object> params);
}
