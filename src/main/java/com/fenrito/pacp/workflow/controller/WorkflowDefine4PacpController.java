/*
 * Spring MVC handlers that pass request parameters on to view templates as request attributes.
 * Each handler gets the current request from the inherited getRequest, copies chosen parameters
 * into attributes of the same name, and returns a view name. workflowDefinition and workflowConfig
 * also publish the configured system identifier, and toWorkflowDefine and workflowConfig call the
 * inherited setToken first.
 */
package com.fenrito.pacp.workflow.controller;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.workflow.definition.controller.WorkflowDefineController;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/pacp/workflow/workflowdefinecontroller")
public class WorkflowDefine4PacpController extends WorkflowDefineController {
	
    /**
     * Description: 工作流定义<br>
     */
    @RequestMapping("/workflowdefintion")
    public String workflowDefinition() throws Exception {
    	
    	HttpServletRequest request = this.getRequest(); 
    	// 系统标识
		String systemId = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
		// The value comes from the platform configuration key, not from the request.
		request.setAttribute("systemId", systemId);
		
		String lcbh = request.getParameter("lcbh");
        // A missing or empty lcbh leaves the attribute unset, so the view must cope with its
        // absence.
        if(StringUtils.isNotEmpty(lcbh)) {
        	request.setAttribute("lcbh", lcbh);
        }
        
    	// Returns the shared platform view, while the other two handlers return views under pacp.
    	return "platform/workflow/definition/workflowdefintion";
    }
    
    /**
     * Description: 工作流定义<br>
     */
    @RequestMapping("/toWorkflowDefine")
    public String toWorkflowDefine() throws Exception {
    	
    	// setToken runs here and in workflowConfig, but not in workflowDefinition.
    	this.setToken();
    	
    	HttpServletRequest request = this.getRequest();
    	String lcbh = request.getParameter("lcbh");
        if(StringUtils.isNotEmpty(lcbh)) {
        	request.setAttribute("lcbh", lcbh);
        }
        String from = request.getParameter("from");
        if(StringUtils.isNotEmpty(from)) {
        	request.setAttribute("from", from);
        }
        String mkbxh = request.getParameter("mkbxh");
        if(StringUtils.isNotEmpty(mkbxh)) {
        	request.setAttribute("mkbxh", mkbxh);
        }
        
    	return "pacp/workflow/workflowdefine";
    }
    
    /**
     * Description: 工作流节点配置<br>
     */
    @RequestMapping("/workflownodeconfig")
    public String workflowConfig() throws Exception {
    	
    	this.setToken();
    	
    	HttpServletRequest request = this.getRequest();
    	// 系统标识
		String systemId = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
		request.setAttribute("systemId", systemId);
		
    	String lcbh = request.getParameter("lcbh");
    	String bzbh = request.getParameter("bzbh");
    	String from = request.getParameter("from");
    	// Unlike the other parameters, from is set without a check, so a missing parameter gives a
    	// null attribute.
    	request.setAttribute("from", from);
   
        if(StringUtils.isNotEmpty(lcbh)) {
        	request.setAttribute("lcbh", lcbh);
        	// bzbh is passed only when lcbh is non-empty, and then even if bzbh itself is missing
        	// or empty.
        	request.setAttribute("bzbh", bzbh);
        }
    	return "pacp/workflow/workflownodeconfig";
    }
    
}
