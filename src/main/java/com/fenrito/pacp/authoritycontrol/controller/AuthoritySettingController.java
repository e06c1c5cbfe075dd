/*
 * Handles the authority-setting screens. Page handlers fill a ModelMap from request parameters and
 * return view paths, and JSON POST handlers forward the body map to IAuthoritySettingService. The
 * edit page either copies form identifiers straight into the model or, for any other action value,
 * lets the service build the model. Save and delete return getFailMap when validToken fails on the
 * posted map. Save expects the posted map to carry a baseSetting submap, and that submap is what
 * the client gets back.
 */
package com.fenrito.pacp.authoritycontrol.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.authoritycontrol.exception.AuthoritySettingException;
import com.fenrito.pacp.authoritycontrol.service.IAuthoritySettingService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.StringUtils;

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
@RequestMapping(value = "/pacp/authoritycontrol/authoritysettingcontroller")
public class AuthoritySettingController extends BaseController
{
	@Autowired
	private IAuthoritySettingService authoritySettingService;
	
	@RequestMapping(value = "/list")
	public String listPage(ModelMap model) throws AuthoritySettingException
	{
		// The list page sets no token. MBBH and YMLX are passed through from the query string,
		// null when missing.
		model.addAttribute("MBBH", this.getRequest().getParameter("MBBH"));
		model.addAttribute("YMLX", this.getRequest().getParameter("YMLX"));
		return "/pacp/authoritycontrol/authoritysettinglist";
	}

	@RequestMapping(value = "/edit")
	public String editPage(ModelMap model) throws AuthoritySettingException
	{
		this.setToken();
		HttpServletRequest request = this.getRequest();
		model.addAttribute("LCDYBH", request.getParameter("LCDYBH"));
		model.addAttribute("LCBZBH", request.getParameter("LCBZBH"));
		String DZBH = request.getParameter("DZBH");
		model.addAttribute("DZBH", DZBH);
		// Because || short-circuits, equals only runs when isEmpty returned false. An empty DZBH
		// or mainformconfig means the main form, whose XH, MBBH and YMLX come straight from the
		// request; any other value goes to workflowActionHandle.
		if (StringUtils.isEmpty(DZBH) || DZBH.equals("mainformconfig")) {
			model.addAttribute("XH", request.getParameter("XH"));
			model.addAttribute("MBBH", request.getParameter("MBBH"));
			model.addAttribute("YMLX", request.getParameter("YMLX"));
		} else {
			// The service receives the model already holding LCDYBH, LCBZBH and DZBH, and its
			// return value is the model used from here on.
			model = authoritySettingService.workflowActionHandle(model);
		}
		// DZBH is put again after the branch so that it is set on whichever map the service
		// returned, not only on the original one.
		model.addAttribute("DZBH", DZBH);
		return "/pacp/authoritycontrol/authoritysettingedit";
	}
	
	@RequestMapping(value = "/detail")
	public String detailPage(ModelMap model) throws AuthoritySettingException
	{
		this.setToken();
		HttpServletRequest request = this.getRequest();
		Map<String, Object> params = new HashMap<String, Object>();
		// The lookup receives only PAGETYPE detail and the XH from the query string, and all
		// returned entries become model attributes.
		params.put("PAGETYPE", "detail");
		params.put("XH", request.getParameter("XH"));
		Map<String, Object> result = authoritySettingService.getAuthoritySettingById(params);
		model.addAllAttributes(result);
		return "/pacp/authoritycontrol/authoritysettingdetail";
	}
	
	@RequestMapping(value = "/queryauthoritysettings", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryAuthoritySettings(@RequestBody Map<String, Object> params) throws AuthoritySettingException
	{
		// Page number and size are read from the posted body by the base controller helpers, and
		// the same map is passed on as the filters.
		int pageNum = this.getPageNum(params);
		int pageSize = this.getPageSize(params);
		return this.authoritySettingService.queryAuthoritySettings(pageNum, pageSize, params);
	}

	@RequestMapping(value = "/getauthoritysetting", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> getAuthoritySetting(@RequestBody Map<String, Object> param) throws AuthoritySettingException
	{
		return this.authoritySettingService.getAuthoritySettingById(param);
	}

	@RequestMapping(value = "/saveauthoritysetting", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveAuthoritySetting(@RequestBody Map<String, Object> params) throws AuthoritySettingException
	{
		if (!this.validToken(params)) {
			return this.getFailMap();
		}
		
		int count = this.authoritySettingService.saveAuthoritySetting(params);
		Map<String, Object> result = this.getResultMap(count);
		// The reply echoes only the baseSetting entry of the posted map under model. The unchecked
		// cast fails with ClassCastException if that entry is not a map, and a missing entry puts
		// null.
		Map<String, Object> dbSetting = (Map<String, Object>) params.get("baseSetting");
		result.put("model", dbSetting);
		return result;
	}
	
	@RequestMapping(value = "/deleteauthoritysetting", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteAuthoritySetting(@RequestBody Map<String, Object> params) throws AuthoritySettingException
	{
		if (!this.validToken(params)) {
			return this.getFailMap();
		}
		
		// Only the affected row count is returned, wrapped by getResultMap.
		int count = this.authoritySettingService.deleteAuthoritySetting(params);
		return this.getResultMap(count);
	}
}
