// Stand-in for the maker's platform: the request helpers, the form token and the answer maps of every controller.
package com.fenrito.platform.common.base;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;

public class BaseController {

	private static final String TOKEN = "token";

	protected HttpServletRequest getRequest() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	protected HttpServletResponse getResponse() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
	}

	/**
	 * A fresh token in the session, also handed to the page as the request attribute "token".
	 */
	protected void setToken() {
		String token = Toolkit.getID();
		getRequest().getSession().setAttribute(TOKEN, token);
		getRequest().setAttribute(TOKEN, token);
	}

	/**
	 * The body's "token" must equal the one a page of this session was given.
	 */
	protected boolean validToken(Map<String, Object> params) {
		Object token = getRequest().getSession().getAttribute(TOKEN);
		return token != null && token.equals(MapUtils.getString(params, TOKEN));
	}

	protected int getPageNum(Map<String, Object> params) {
		int pageNum = MapUtils.getInt(params, "pageNum");
		return pageNum > 0 ? pageNum : 1;
	}

	protected int getPageSize(Map<String, Object> params) {
		int pageSize = MapUtils.getInt(params, "pageSize");
		return pageSize > 0 ? pageSize : 10;
	}

	protected Map<String, Object> getResultMap(int count) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("count", count);
		result.put(count > 0 ? "success" : "fail", count > 0 ? "操作成功" : "操作失败");
		return result;
	}

	protected Map<String, Object> getFailMap() {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("fail", "操作失败");
		return result;
	}
}
