/*
 * Serves the layout designer pages and their JSON endpoints. Page methods copy request parameters
 * into the model and return a view under /pacp/commonlayout/. The @ResponseBody methods pass the
 * posted map straight to ICommonLayoutService. For the template-driven pages, the view name comes
 * from the MBMC parameter, which checkTemplateName screens first. showView also builds the
 * urlParams, configJson and config request attributes its view reads, loading the config either by
 * XH from the service or from a URL-encoded YMPZ JSON parameter.
 */
package com.fenrito.pacp.commonlayout.controller;

import cn.hutool.json.JSONObject;

import com.fenrito.pacp.appmodule.exception.AppModuleException;
import com.fenrito.pacp.commonlayout.exception.CommonLayoutException;
import com.fenrito.pacp.commonlayout.service.ICommonLayoutService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.helper.JsonHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/pacp/commonlayout/controller/commonlayoutcontroller")
public class CommonLayoutController extends BaseController {

	/**
	 * Service that every data endpoint and showView delegate to, injected by Spring.
	 */
	@Autowired
	private ICommonLayoutService commonLayoutService;

	/**
	 * 方法描述：布局列表展示
	 * @throws CommonLayoutException
	 */
	@RequestMapping("/layoutlistpage")
	public String layoutListPage(ModelMap model) throws CommonLayoutException {
		setToken();
		HttpServletRequest request = getRequest();
		// MKXH is passed through as given, so a missing parameter puts null in the model.
		model.addAttribute("MKXH", request.getParameter("MKXH"));
		return "/pacp/commonlayout/commonlayoutlist";
	}


	  /**
     * 方法描述：跳转到页面设计页面
     * @param model
     * @return
	 * @throws CommonLayoutException 
     */
    @RequestMapping("/pageconfig")
    public String pageConfig(Model model) throws CommonLayoutException {
    	setToken();
		HttpServletRequest request = getRequest();
    	model.addAttribute("XH", request.getParameter("XH"));
    	model.addAttribute("BJLX", request.getParameter("BJLX"));
        return "/pacp/commonlayout/pageconfig";
    }

   /**
    * 页面脚本设计
    * @param model
    * @return
    * @throws CommonLayoutException
    */
   @RequestMapping("/designscriptpage")
   public String designScriptPage(Model model) throws CommonLayoutException{
	   setToken(); 
	   HttpServletRequest request = getRequest();
	   model.addAttribute("XH",request.getParameter("XH"));
	   model.addAttribute("BJLX",request.getParameter("BJLX"));
	   return "/pacp/commonlayout/designscript";
   }
    
    /**
     * 方法描述： 跳转到自定义页面配置的页面
     * @return
     * @throws CommonLayoutException 
     */
    @RequestMapping("/toconfigpage")
    public String toConfigPage(ModelMap model) throws CommonLayoutException {
    	setToken();
		HttpServletRequest request = getRequest();
    	model.addAttribute("XH", request.getParameter("XH"));
    	model.addAttribute("MKXH", request.getParameter("MKXH"));
    	model.addAttribute("BJLX", request.getParameter("BJLX"));
    	// BJMC is a fixed label, not read from the request like the other attributes.
    	String bjmc ="树 表单/列表";
    	model.addAttribute("MBMC",request.getParameter("MBMC"));
    	model.addAttribute("BJMC",bjmc);
         // The view is the MBMC template itself: MBMC=tree gives /pacp/commonlayout/tree, while
         // tree/../x throws before any view name is returned.
         return "/pacp/commonlayout/"+checkTemplateName(request.getParameter("MBMC"));
    }

    /**
     * 方法描述：校验模板名称，模板须位于 /pacp/commonlayout/ 目录下
     * @param name 模板名称
     * @return 模板名称
     * @throws CommonLayoutException
     */
    private String checkTemplateName(String name) throws CommonLayoutException {
    	// A null name skips the check and is returned as null.
    	if (name != null) {
    		// Backslashes become slashes first so both separators split alike, and each segment is
    		// trimmed so a padded " .. " also matches; e.g. a\..\b splits into a, .., b and
    		// throws.
    		for (String segment : name.replace('\\', '/').split("/")) {
    			if ("..".equals(segment.trim())) {
    				throw new CommonLayoutException("页面模板名称无效");
    			}
    		}
    	}
    	// The name is returned exactly as given, not normalized.
    	return name;
    }

    /**
     * 方法描述： 自定义层配置展示页
     * @return
     * @throws CommonLayoutException 
     * @throws UnsupportedEncodingException 
     */
    @RequestMapping("/showview")
    public String showView(ModelMap model) throws CommonLayoutException, UnsupportedEncodingException {
    	setToken();
    	HttpServletRequest request = getRequest();
    	String XH =request.getParameter("XH");
    	model.addAttribute("XH",XH);
    	model.addAttribute("MKXH", request.getParameter("MKXH"));
    	model.addAttribute("MBMC", request.getParameter("MBMC"));
    	//参数重构
    	String isPreview=request.getParameter("isPreview");
    	model.addAttribute("isPreview", isPreview);
    	// True for every isPreview value except exactly "true": missing, blank, "TRUE" and "false"
    	// all take this branch.
    	if(!StringUtils.isNotBlank(isPreview)||!"true".equals(isPreview)){
    		Enumeration<String> paramNames=request.getParameterNames();
    		JSONObject urlParamJson = new JSONObject();
    		while(paramNames.hasMoreElements()){
    			String paramName=paramNames.nextElement();
    			// The three values already in the model are left out; every other parameter,
    			// including isPreview and YMPZ, goes into urlParams.
    			if(!Arrays.asList("XH", "MKXH", "MBMC").contains(paramName)){
    				String value=request.getParameter(paramName);
    				// Each name is read with getParameter, so only the first value of a repeated
    				// parameter is kept.
    				urlParamJson.accumulate(paramName, value);
    			}
    		}
    		request.setAttribute("urlParams", urlParamJson);
    	}else{
    		// In preview, the urlParams parameter is passed on as the raw string instead of being
    		// rebuilt from the request.
    		request.setAttribute("urlParams", request.getParameter("urlParams"));
    	}
		Map<String, Object> data = new HashMap<String, Object>();
		
		//预览或者访问项目中页面配置
		if(StringUtils.isNotBlank(XH)) {
			data.put("XH",XH);
			// configJson is an empty object here because config carries the stored record, and the
			// view receives both.
			request.setAttribute("configJson", "{}");
			// config becomes null when no record matches XH, since getLayoutPageInfo returns null
			// on no rows.
			request.setAttribute("config", commonLayoutService.getLayoutPageInfo(data));
		}else{//直接拼自定义页面配置
			// When neither XH nor YMPZ is given, configJson and config stay unset.
			if(StringUtils.isNotBlank(request.getParameter("YMPZ"))){
				// The value is decoded as UTF-8 before JSON parsing; e.g. %7B%7D becomes {}.
				String ympz = URLDecoder.decode(request.getParameter("YMPZ"), "UTF-8");
				request.setAttribute("configJson", ympz);
				Map<String, Object> ympzMap = JsonHelper.jsonString2Map(ympz);
				request.setAttribute("config", ympzMap);
			}
		}
        // The view is the MBMC template name with a view suffix, e.g. tree gives
        // /pacp/commonlayout/treeview.
        return "/pacp/commonlayout/"+checkTemplateName(request.getParameter("MBMC"))+"view";
    }

 
    /**
	 * 方法描述：保存布局页面
	 * @param param
	 * @return
	 */
	@RequestMapping("/savelayoutpage")
	@ResponseBody
	public Map<String,Object> savelayoutpage(@RequestBody Map<String,Object> param){	
		// Returns the service's success or fail map; after an insert it also carries the new XH.
		return commonLayoutService.savelayoutpage(param);
	}
    /**
	 * 方法描述：查询布局页面信息
	 * @param param
	 * @return
	 */
	@RequestMapping("/getlayoutpageinfo")
	@ResponseBody
	public Map<String,Object> getLayoutPageInfo(@RequestBody Map<String,Object> param){	
		// Returns the first matching record, or null when none match.
		return commonLayoutService.getLayoutPageInfo(param);
	}
	
	/**
	 * 方法描述：分页查询常用局页面列表信息
	 * @param param
	 * @return
	 */
	@RequestMapping(value = "/querypageInfolist")
	@ResponseBody
	public PlatformPageInfo<Map<String, Object>> queryPageInfolist(@RequestBody Map<String,Object> param) throws AppModuleException {
		// param must carry pageNum and pageSize; the service passes YMMC through SQLUtils.fillLike
		// before the query.
		return commonLayoutService.queryPageInfolist(param);
	}
	
	@RequestMapping(value = "/delpageInfo")
	@ResponseBody
	public Map<String, Object> delPageInfo(@RequestBody Map<String,Object> info) throws CommonLayoutException {
		// The service returns the number of deleted rows, which getResultMap from BaseController
		// turns into the response.
		return getResultMap(commonLayoutService.delPageInfo(info));

	}

}
