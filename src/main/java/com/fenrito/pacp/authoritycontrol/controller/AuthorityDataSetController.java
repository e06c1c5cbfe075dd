/*
 * Serves the authority data set pages and their JSON endpoints. Page handlers call setToken before
 * returning a view name. Save and delete check validToken on the body first and return getFailMap
 * without calling the service when it fails. Paged queries take the page number and size from the
 * body, and get passes the body straight to IAuthorityDataSetService. Unlike the sibling
 * controllers, save echoes back only the baseSetting part of the request.
 */
package com.fenrito.pacp.authoritycontrol.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.authoritycontrol.exception.AuthorityDataSetException;
import com.fenrito.pacp.authoritycontrol.service.IAuthorityDataSetService;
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
@RequestMapping("/pacp/authoritycontrol/authoritydatasetcontroller")
public class AuthorityDataSetController extends BaseController {
	@Autowired
	private IAuthorityDataSetService authorityDataSetService;
	
	@RequestMapping("/list")
	public String listPage(ModelMap model) throws AuthorityDataSetException{
	    // The token set here is the one validToken checks on save and delete.
	    this.setToken();
		return "/pacp/authoritycontrol/authoritydatasetlist";
	}
	
	@RequestMapping("/edit")
	public String editPage(ModelMap model) throws AuthorityDataSetException{
	    this.setToken();
		HttpServletRequest request = this.getRequest();
		// readonly and XH are passed from the request to the view unchanged and are null when
		// absent.
		model.addAttribute("readonly", request.getParameter("readonly"));
		model.addAttribute("XH", request.getParameter("XH"));
		return "/pacp/authoritycontrol/authoritydatasetedit";
	}
	
	@RequestMapping("/detail")
	public String detailPage(ModelMap model) throws AuthorityDataSetException{
	    this.setToken();
		//获取请求参数
		HttpServletRequest request = this.getRequest();
		//查询详情
		Map<String,Object> params = new HashMap<String,Object>();
		// PAGETYPE "detail" marks this as a detail lookup for the service.
		params.put("PAGETYPE", "detail");
		params.put("XH", request.getParameter("XH"));
		Map<String, Object> result = authorityDataSetService.getAuthorityDataSetById(params);
		// Each entry of the result becomes its own model attribute.
		model.addAllAttributes(result);
		return "/pacp/authoritycontrol/authoritydatasetdetail";
	}
	
	@RequestMapping(value="/queryauthoritydatasets",method= RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String,Object>> queryAuthorityDataSets(@RequestBody Map<String,Object> param) throws AuthorityDataSetException {
	    // Paging values come from the body through BaseController helpers.
	    int pageNum = this.getPageNum(param);
	    int pageSize = this.getPageSize(param);
	    return authorityDataSetService.queryAuthorityDataSets(pageNum,pageSize,param);
	}

	@RequestMapping(value="/getauthoritydataset",method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> getAuthorityDataSet(@RequestBody Map<String,Object> param) throws AuthorityDataSetException {
		return authorityDataSetService.getAuthorityDataSetById(param);
	}
	
	@RequestMapping(value="/saveauthoritydataset",method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> saveAuthorityDataSet(@RequestBody Map<String,Object> params) throws AuthorityDataSetException {
		// Token failure returns before the service is called, so nothing is saved.
		if(!this.validToken(params)) {
			return this.getFailMap();
		}
		int count = authorityDataSetService.saveAuthorityDataSet(params);
		Map<String, Object> result = this.getResultMap(count);
		// Only the nested baseSetting value is returned as the model, not the whole body.
		result.put("model", params.get("baseSetting"));
		return result;
	}

	@RequestMapping(value="/deleteauthoritydataset", method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> deleteAuthorityDataSet(@RequestBody Map<String,Object> params) throws AuthorityDataSetException {
		// The token is checked before deleting, so a rejected request removes nothing.
		if(!this.validToken(params)) {
			return this.getFailMap();
		}
		int count = authorityDataSetService.deleteAuthorityDataSet(params);
		return this.getResultMap(count);
	}
	
	
}
