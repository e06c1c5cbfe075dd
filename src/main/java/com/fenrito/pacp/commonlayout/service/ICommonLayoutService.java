/*
 * Contract the controller uses for layout pages: save with a generated key, save for import with
 * the caller's key, single and list lookup, paged query, and delete returning a count.
 */
package com.fenrito.pacp.commonlayout.service;

import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;

import java.util.List;
import java.util.Map;

public interface ICommonLayoutService {

	Map<String, Object> savelayoutpage(Map<String,Object> param);

	Map<String,Object> savelayoutpageforimport(Map<String,Object> param);

	Map<String,Object>  getLayoutPageInfo(Map<String, Object> param);

	List<Map<String,Object>> getLayoutPageInfoList(Map<String, Object> param);

	PlatformPageInfo<Map<String, Object>> queryPageInfolist(Map<String, Object> param);
	
	int delPageInfo(Map<String, Object> info);
	

}
