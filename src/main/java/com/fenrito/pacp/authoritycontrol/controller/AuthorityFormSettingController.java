/*
 * Serves the form-setting screens as Spring MVC endpoints. Page handlers return view paths and
 * copy request parameters into the model. POST handlers take a JSON body map and pass it unchanged
 * to IAuthorityFormSettingService. The list, edit and detail pages call setToken before rendering.
 * The save and delete posts check validToken against the posted map first, and on failure they
 * answer with getFailMap without calling the service. Paged queries read page number and size from
 * the same body map that the service then receives as its filters.
 */
package com.fenrito.pacp.authoritycontrol.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.authoritycontrol.exception.AuthorityFormSettingException;
import com.fenrito.pacp.authoritycontrol.service.IAuthorityFormSettingService;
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
@RequestMapping(value ="/pacp/authoritycontrol/authorityformsettingcontroller")
public class AuthorityFormSettingController extends BaseController
{
	@Autowired
	private IAuthorityFormSettingService authorityFormSettingService;
	
	@RequestMapping(value ="/list")
	public String listPage(ModelMap model) throws AuthorityFormSettingException
	{
		this.setToken();
		return "/pacp/authoritycontrol/authorityformsettinglist";
	}

	@RequestMapping(value ="/edit")
	public String editPage(ModelMap model) throws AuthorityFormSettingException
	{
		this.setToken();
		HttpServletRequest request = this.getRequest();
		model.addAttribute("readonly", request.getParameter("readonly"));
		// No record is loaded in this handler. readonly and XH are passed to the view as raw
		// strings, and each is null when the parameter is absent.
		String XH = request.getParameter("XH");
		model.addAttribute("XH", XH);
		return "/pacp/authoritycontrol/authorityformsettingedit";
	}
	
	@RequestMapping(value ="/detail")
	public String detailPage(ModelMap model) throws AuthorityFormSettingException
	{
		this.setToken();
		HttpServletRequest request = this.getRequest();
		Map<String, Object> params = new HashMap<String, Object>();
		// The lookup gets a fresh map holding only PAGETYPE detail and the XH from the query
		// string, whereas getAuthorityFormSetting forwards whatever the client posted. Every entry
		// of the returned map becomes a model attribute for the detail view.
		params.put("PAGETYPE", "detail");
		params.put("XH", request.getParameter("XH"));
		Map<String, Object> result = authorityFormSettingService.getAuthorityFormSettingById(params);
		model.addAllAttributes(result);
		return "/pacp/authoritycontrol/authorityformsettingdetail";
	}
	
	@RequestMapping(value = "/query", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> query(@RequestBody Map<String, Object> params) throws AuthorityFormSettingException
	{
		return this.authorityFormSettingService.query(params);
	}
	
	@RequestMapping(value ="/pageelementslist")
	public String pageElementsList(ModelMap model) throws AuthorityFormSettingException
	{
		// Unlike the list, edit and detail pages, this one sets no token. MBBH, YMLX and isRadio
		// are copied from the query string, and each is null if missing.
		model.addAttribute("MBBH", this.getRequest().getParameter("MBBH"));
		model.addAttribute("YMLX", this.getRequest().getParameter("YMLX"));
		model.addAttribute("isRadio", this.getRequest().getParameter("isRadio"));
		return "/pacp/authoritycontrol/pageelementslist";
	}

	@RequestMapping(value = "/queryauthorityformsettings", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryAuthorityFormSettings(@RequestBody Map<String, Object> params) throws AuthorityFormSettingException
	{
		// Page number and size come from the body through the base controller helpers. The whole
		// map, paging keys included, still goes to the service as the filter set.
		int pageNum = this.getPageNum(params);
		int pageSize = this.getPageSize(params);
		return this.authorityFormSettingService.queryAuthorityFormSettings(pageNum, pageSize, params);
	}

	@RequestMapping(value = "/getauthorityformsetting", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> getAuthorityFormSetting(@RequestBody Map<String, Object> param) throws AuthorityFormSettingException
	{
		return this.authorityFormSettingService.getAuthorityFormSettingById(param);
	}
	
	@RequestMapping(value = "/getdynamicformconfig", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> getDynamicformConfig(@RequestBody Map<String, Object> param) throws AuthorityFormSettingException
	{
		return this.authorityFormSettingService.getDynamicformConfig(param);
	}
	
	@RequestMapping(value = "/getcolumnlist", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> getColumnlist(@RequestBody Map<String, Object> param) throws AuthorityFormSettingException
	{
		return this.authorityFormSettingService.getColumnlist(param);
	}

	@RequestMapping(value = "/saveauthorityformsetting", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveAuthorityFormSetting(@RequestBody Map<String, Object> params) throws AuthorityFormSettingException
	{
		// A failed token check returns the fail map before the service runs, so nothing is saved.
		if (!this.validToken(params)) {
			return this.getFailMap();
		}
		
		int count = this.authorityFormSettingService.saveAuthorityFormSetting(params);
		// The service's count is turned into the result map, and the posted map is returned under
		// model.
		Map<String, Object> result = this.getResultMap(count);
		result.put("model", params);
		return result;
	}
	
	@RequestMapping(value = "/deleteauthorityformsetting", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteAuthorityFormSetting(@RequestBody Map<String, Object> params) throws AuthorityFormSettingException
	{
		if (!this.validToken(params)) {
			return this.getFailMap();
		}
		
		// Only the delete count is wrapped into the result; unlike save, no model entry is added.
		int count = this.authorityFormSettingService.deleteAuthorityFormSetting(params);
		return this.getResultMap(count);
	}
}
