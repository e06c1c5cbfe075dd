/*
 * Prepares the two workflow-definition pages by setting request attributes rather than model
 * entries. The workflowdefine page only carries lcbh through. The workflowdefintion page takes a
 * definition and step and looks up the main-form authority setting and the workflow's page path.
 * It exposes the existing setting's XH, plus ymlx and mbbh derived from that path.
 */
package com.fenrito.pacp.authoritycontrol.controller;

import com.fenrito.pacp.authoritycontrol.service.IAuthoritySettingService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**   
* @ClassName:  AuthorityWorkflowController   
* @Description:流程定义设置和自动生成流程控件的实现
*/
@Controller
@RequestMapping("/pacp/authoritycontrol/workflowdefinecontroller")
public class AuthorityWorkflowController extends BaseController
{

	@Autowired
	private IAuthoritySettingService authoritySettingService;
	
	
	/** 
	* workflowConfig(流程定义设置) 
	*/
	@RequestMapping(value ="/workflowdefine")
	public String workflowConfig() throws Exception{
		this.setToken();
		HttpServletRequest request=this.getRequest();
		String lcbh = request.getParameter("lcbh");
		// The attribute is set only when lcbh is non-empty, so the view sees it absent rather than
		// empty.
		if(StringUtils.isNotEmpty(lcbh)){
			request.setAttribute("lcbh", lcbh);
		}
		return "/pacp/authoritycontrol/workflowdefine";
	}
	
	
	@RequestMapping(value ="/workflowdefintion")
	public String workflowdefintion() throws Exception{
		
		HttpServletRequest request=this.getRequest();
		String systemId = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
		request.setAttribute("systemId", systemId);
		//流程定义编号
		String lcdybh = request.getParameter("lcbh");
		if(StringUtils.isNotEmpty(lcdybh)){
			request.setAttribute("lcdybh", lcdybh);
		}
		//流程步骤编号
		String lcbzbh = request.getParameter("bzbh");
		if(StringUtils.isNotEmpty(lcbzbh)){
			request.setAttribute("lcbzbh", lcbzbh);
		}
		// This page always works on the mainformconfig action, so both the dzbh attribute and the
		// query's DZBH are fixed to that value.
		String dzbh = "mainformconfig";
		request.setAttribute("dzbh", dzbh);
		
		Map<String,Object> map =new HashMap<String, Object>(2);
		map.put("LCDYBH", lcdybh);
		map.put("LCBZBH", lcbzbh);
		map.put("DZBH", "mainformconfig");
		// LCDYBH and LCBZBH are null when the parameters are absent, and they are still put in the
		// map and sent to the query.
		List<Map<String,Object>> authoritySettings = this.authoritySettingService.queryAuthoritySettingsByCondition(map);
		if(CollectionUtils.isNotEmpty(authoritySettings)){
			// Only the first matching setting is used. Its XH becomes an attribute only when
			// non-empty, and an empty result leaves xh unset.
			String xh = (String) authoritySettings.get(0).get("XH");
			if(StringUtils.isNotEmpty(xh)){
				request.setAttribute("xh", xh);
			}
		}
		
		List<Map<String,Object>> ywlcs = this.authoritySettingService.getWorkflowDefineInfo(lcdybh);
		if(CollectionUtils.isNotEmpty(ywlcs)){
			Map<String,Object> ywlc = ywlcs.get(0);
			String dzlj = (String) ywlc.get("XRYMLJ");
			if(StringUtils.isNotEmpty(dzlj)){
				// The page path prefix picks ymlx: the dynamic form renderer gives form and the
				// query-service view gives grid. Any other path leaves ymlx unset, while mbbh is
				// still derived.
				if(dzlj.startsWith("/dynamicform/viewresolvercontroller/render")){
					//表单模式
					request.setAttribute("ymlx", "form");
				}
				if(dzlj.startsWith("/platform/component/queryservice/analysis/analysiscontroller/showview/")){
					//表格模式
					request.setAttribute("ymlx", "grid");
				}
				// mbbh is the text after the last slash, so
				// /dynamicform/viewresolvercontroller/render/ABC gives ABC. A trailing slash gives
				// an empty string, and a path with no slash yields the whole string because
				// lastIndexOf returns -1.
				String mbbh = dzlj.substring(dzlj.lastIndexOf('/') + 1,dzlj.length());
				request.setAttribute("mbbh", mbbh);
			}
		}
		return "/pacp/authoritycontrol/workflowdefintion";
	}
}
