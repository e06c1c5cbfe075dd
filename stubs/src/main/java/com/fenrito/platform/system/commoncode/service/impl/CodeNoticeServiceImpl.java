// Stand-in for the maker's platform: tells the code cache that a code has changed.
package com.fenrito.platform.system.commoncode.service.impl;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import com.fenrito.platform.system.commoncode.cache.CommonCodeCache;

@Service("CodeNoticeServiceImpl")
public class CodeNoticeServiceImpl {

	@Resource(name = "CommonCodeCache")
	private CommonCodeCache cache;

	public void notice(String type, Map<String, Object> code) {
		cache.reload();
	}
}
