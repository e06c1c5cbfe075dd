// Stand-in for the maker's platform: the menu table T_RMS_MENU.
package com.fenrito.platform.rms.menu.dao;

import java.util.Map;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

@AutoLoadDAO
public interface MenuDAO extends BaseDAO {

	Map<String, Object> getMenuByXH(String xh);

	int addMenu(Map<String, Object> menu);

	int updateMenu(Map<String, Object> menu);
}
