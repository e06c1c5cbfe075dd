/*
 * Serves the authority department-role pages and their JSON endpoints. Page handlers call setToken
 * before returning a view name. Save and delete check validToken on the body first and return
 * getFailMap without calling the service when it fails. The list endpoint is paged, with page
 * number and size taken from the body, and get passes the body straight to
 * IAuthorityDeptRoleService. The detail page builds its own parameter map from the XH request
 * parameter.
 */
package com.fenrito.pacp.authoritycontrol.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.authoritycontrol.exception.AuthorityDeptRoleException;
import com.fenrito.pacp.authoritycontrol.service.IAuthorityDeptRoleService;
import com.fenrito.platform.common.base.BaseController;

import java.util.HashMap;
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
@RequestMapping("/pacp/authoritycontrol/authoritydeptrolecontroller")
public class AuthorityDeptRoleController extends BaseController {
	@Autowired
	private IAuthorityDeptRoleService authorityDeptRoleService;
	
	@RequestMapping("/list")
	public String listPage(ModelMap model) throws AuthorityDeptRoleException{
	    // The token set here is the one validToken later checks on save and delete.
	    this.setToken();
		return "/pacp/authoritycontrol/authoritydeptrolelist";
	}
	
	@RequestMapping("/edit")
	public String editPage(ModelMap model) throws AuthorityDeptRoleException{
	    this.setToken();
		HttpServletRequest request = this.getRequest();
		// readonly and XH are copied from the request as they are, and are null when absent.
		model.addAttribute("readonly", request.getParameter("readonly"));
		model.addAttribute("XH", request.getParameter("XH"));
		return "/pacp/authoritycontrol/authoritydeptroleedit";
	}
	
	@RequestMapping("/detail")
	public String detailPage(ModelMap model) throws AuthorityDeptRoleException{
	    this.setToken();
		//获取请求参数
		HttpServletRequest request = this.getRequest();
		//查询详情
		Map<String,Object> params = new HashMap<String,Object>();
		// PAGETYPE "detail" distinguishes this lookup from the plain get endpoint, which passes
		// the body unchanged.
		params.put("PAGETYPE", "detail");
		params.put("XH", request.getParameter("XH"));
		Map<String, Object> result = authorityDeptRoleService.getAuthorityDeptRoleById(params);
		// Each entry of the result becomes its own model attribute.
		model.addAllAttributes(result);
		return "/pacp/authoritycontrol/authoritydeptroledetail";
	}
	
	@RequestMapping(value="/queryauthoritydeptroles",method= RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String,Object>> queryAuthorityDeptRoles(@RequestBody Map<String,Object> param) throws AuthorityDeptRoleException {
	    // Paging values are read from the body by BaseController helpers.
	    int pageNum = this.getPageNum(param);
	    int pageSize = this.getPageSize(param);
	    return authorityDeptRoleService.queryAuthorityDeptRoles(pageNum,pageSize,param);
	}

	@RequestMapping(value="/getauthoritydeptrole",method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> getAuthorityDeptRole(@RequestBody Map<String,Object> param) throws AuthorityDeptRoleException {
		return authorityDeptRoleService.getAuthorityDeptRoleById(param);
	}
	
	@RequestMapping(value="/saveauthoritydeptrole",method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> saveAuthorityDeptRole(@RequestBody Map<String,Object> params) throws AuthorityDeptRoleException {
		// The token is checked first, so a rejected request never reaches the service.
		if(!this.validToken(params)) {
			return this.getFailMap();
		}
		int count = authorityDeptRoleService.saveAuthorityDeptRole(params);
		Map<String, Object> result = this.getResultMap(count);
		// The whole request body is echoed back under "model".
		result.put("model", params);
		return result;
	}

	@RequestMapping(value="/deleteauthoritydeptrole", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> deleteAuthorityDeptRole(@RequestBody Map<String,Object> params) throws AuthorityDeptRoleException {
		// The token is checked before deleting, so a failed check removes nothing.
		if(!this.validToken(params)) {
			return this.getFailMap();
		}
		int count = authorityDeptRoleService.deleteAuthorityDeptRole(params);
		return this.getResultMap(count);
	}
	
	
}
