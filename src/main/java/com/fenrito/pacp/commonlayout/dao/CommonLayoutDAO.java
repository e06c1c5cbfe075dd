/*
 * Declares the layout page record operations behind the service, each driven by a parameter map.
 * getLayoutPageInfo serves single lookups, import existence checks and paged lists, and the
 * service tests the int results against zero.
 */
package com.fenrito.pacp.commonlayout.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * 类描述：常用页面布局信息 DAO
 */
@AutoLoadDAO
public interface CommonLayoutDAO extends BaseDAO{

	int addLayoutPage(Map<String, Object> param);

	int updateLayoutPage(Map<String, Object> param);

	List<Map<String,Object>> getLayoutPageInfo(Map<String, Object> param);

	int delPageInfo(Map<String, Object> param);


}
