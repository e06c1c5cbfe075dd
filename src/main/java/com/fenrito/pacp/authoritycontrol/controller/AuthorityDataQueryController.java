/*
 * Serves the authority data query pages and their JSON endpoints. Page handlers call setToken
 * before returning a view name. Save and delete first check validToken on the request body and,
 * when it fails, return getFailMap without calling the service. Query and get endpoints pass the
 * body straight to IAuthorityDataQueryService and return its result as JSON. The detail page
 * builds its own parameter map from the XH request parameter and copies the service's result into
 * the model.
 */
package com.fenrito.pacp.authoritycontrol.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.authoritycontrol.exception.AuthorityDataQueryException;
import com.fenrito.pacp.authoritycontrol.service.IAuthorityDataQueryService;
import com.fenrito.platform.common.base.BaseController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/pacp/authoritycontrol/authoritydataquerycontroller")
public class AuthorityDataQueryController extends BaseController {
	/**
	 * All data access in this controller goes through this service.
	 */
	@Autowired
	private IAuthorityDataQueryService authorityDataQueryService;
	
	@RequestMapping("/list")
	public String listPage(ModelMap model) throws AuthorityDataQueryException{
	    // The token set when the page loads is what validToken later checks on save and delete.
	    this.setToken();
		return "/pacp/authoritycontrol/authoritydataquerylist";
	}
	
	@RequestMapping("/edit")
	public String editPage(ModelMap model) throws AuthorityDataQueryException{
	    this.setToken();
		HttpServletRequest request = this.getRequest();
		// readonly and XH are copied from the request unchanged and are null when absent.
		model.addAttribute("readonly", request.getParameter("readonly"));
		model.addAttribute("XH", request.getParameter("XH"));
		return "/pacp/authoritycontrol/authoritydataqueryedit";
	}
	
	@RequestMapping("/detail")
	public String detailPage(ModelMap model) throws AuthorityDataQueryException{
	    this.setToken();
		//获取请求参数
		HttpServletRequest request = this.getRequest();
		//查询详情
		Map<String,Object> params = new HashMap<String,Object>();
		// PAGETYPE "detail" is set only on this path, which lets the service tell a detail lookup
		// from a plain get.
		params.put("PAGETYPE", "detail");
		params.put("XH", request.getParameter("XH"));
		Map<String, Object> result = authorityDataQueryService.getAuthorityDataQueryById(params);
		// Each entry of the result map becomes a separate model attribute for the view.
		model.addAllAttributes(result);
		return "/pacp/authoritycontrol/authoritydataquerydetail";
	}
	
	@RequestMapping(value="/query", method=RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> query(@RequestBody Map<String,Object> param) throws AuthorityDataQueryException {
	    // Returns the full unpaged list, unlike the paged endpoint below, which calls a different
	    // service overload.
	    return authorityDataQueryService.queryAuthorityDataQuerys(param);
	}
	
	@RequestMapping(value="/queryauthoritydataquerys",method= RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String,Object>> queryAuthorityDataQuerys(@RequestBody Map<String,Object> param) throws AuthorityDataQueryException {
	    // Page number and size are read from the body by BaseController helpers before the paged
	    // query runs.
	    int pageNum = this.getPageNum(param);
	    int pageSize = this.getPageSize(param);
	    return authorityDataQueryService.queryAuthorityDataQuerys(pageNum,pageSize,param);
	}

	@RequestMapping(value="/getauthoritydataquery",method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> getAuthorityDataQuery(@RequestBody Map<String,Object> param) throws AuthorityDataQueryException {
		return authorityDataQueryService.getAuthorityDataQueryById(param);
	}
	
	@RequestMapping(value="/saveauthoritydataquery",method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> saveAuthorityDataQuery(@RequestBody Map<String,Object> params) throws AuthorityDataQueryException {
		// The token is checked before saving, so a rejected request changes nothing.
		if(!this.validToken(params)) {
			return this.getFailMap();
		}
		int count = authorityDataQueryService.saveAuthorityDataQuery(params);
		Map<String, Object> result = this.getResultMap(count);
		// The whole request body is echoed back under "model" next to the count-based result.
		result.put("model", params);
		return result;
	}

	@RequestMapping(value="/deleteauthoritydataquery", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> deleteAuthorityDataQuery(@RequestBody Map<String,Object> params) throws AuthorityDataQueryException {
		if(!this.validToken(params)) {
			return this.getFailMap();
		}
		// The delete count is turned into the response map the same way as for save.
		int count = authorityDataQueryService.deleteAuthorityDataQuery(params);
		return this.getResultMap(count);
	}
	
	
}
