/*
 * Serves the business-module screens and their JSON endpoints under
 * /bizmodule/pacpmodulecontroller. Page handlers call setToken, copy request parameters into the
 * model and return a view name. The POST handlers pass the request body straight to
 * IPacpModuleService. Module save and delete check validToken before any write. Saving a flow
 * definition also reloads the workflow definition and user workflow caches.
 */
package com.fenrito.pacp.bizmodule.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.bizmodule.exception.PacpModuleException;
import com.fenrito.pacp.bizmodule.service.IPacpModuleService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.v3.workflow.engine.WorkflowDefinitionCache;
import com.fenrito.platform.v3.workflow.jdbc.JDBCUsersCache;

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
@RequestMapping("/bizmodule/pacpmodulecontroller")
public class PacpModuleController extends BaseController {

    @Autowired
    private IPacpModuleService pacpModuleService;

    /**
	 * 跳转到列表界面
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping("/list")
	public String listPage(ModelMap model) throws PacpModuleException {
		// Every page handler calls setToken before returning its view; savePacpModule and
		// deletePacpModule reject bodies that fail validToken.
		setToken();
		return "/pacp/bizmodule/bizmodulelist";
	}

    /**
     * 跳转到流程配置页面
     * @param model
     * @return
     * @throws PacpModuleException
     */
    @RequestMapping("/edit")
    public String editPage(ModelMap model) throws PacpModuleException{
        setToken();
        HttpServletRequest request = getRequest();
        // Parameters are copied as raw strings; an absent parameter is stored as null.
        model.addAttribute("readonly", request.getParameter("readonly"));
        model.addAttribute("MKXH", request.getParameter("MKXH"));
        model.addAttribute("MKMC", request.getParameter("MKMC"));
        model.addAttribute("XH", request.getParameter("XH"));
        model.addAttribute("FROM", request.getParameter("FROM"));
        return "/pacp/workflow/workflowconfig";
    }

    @RequestMapping("/detail")
	public String detailPage(ModelMap model) throws PacpModuleException{
		setToken();
        HttpServletRequest request = getRequest();
        Map<String, Object> params = new HashMap<String, Object>();
        // PAGETYPE "detail" is sent along with MKXH, and every entry of the returned map becomes a
        // model attribute for the detail view.
        params.put("PAGETYPE", "detail");
        params.put("MKXH", request.getParameter("MKXH"));
        Map<String, Object> result = pacpModuleService.getPacpModuleById(params);
		model.addAllAttributes(result);
		return "/pacp/bizmodule/bizmoduledetail";
	}

    /**
     * 公共的数据表单选择页面
     * @param model
     * @return
     * @throws PacpModuleException
     */
    @RequestMapping("/dtbdselect")
    public String dtbdSelectPage(ModelMap model) throws PacpModuleException{
        setToken();
        HttpServletRequest request = getRequest();
        // "multi" is always set, even when null, while sfmkzb and mkxh below are added only when
        // non-empty.
        model.addAttribute("multi", request.getParameter("multi"));
        String sfmkzb = request.getParameter("sfmkzb");
        if(StringUtils.isNotEmpty(sfmkzb)){
            model.addAttribute("sfmkzb", sfmkzb);
        }
        String mkxh = request.getParameter("mkxh");
        if(StringUtils.isNotEmpty(mkxh)){
            model.addAttribute("mkxh", mkxh);
        }
        return "/pacp/bizmodule/dtbdselect";
    }

    @RequestMapping(value = "/querybizmodules", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryPacpModules(@RequestBody Map<String, Object> params)
			throws PacpModuleException {
		// Page number and size come from the body through base-class helpers, and the full body,
		// including those keys, is still passed on as filters.
		int pageNum = getPageNum(params);
		int pageSize = getPageSize(params);
		// 查询数据
		return pacpModuleService.queryPacpModules(pageNum, pageSize, params);
	}

    /**
	 * 查询系统功能模块
	 * @param param
	 * @throws PacpModuleException
	 */
	@RequestMapping(value="/getbizmodule",method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> getPacpModule(@RequestBody Map<String,Object> param) throws PacpModuleException{
		// This is the same lookup detailPage uses, but here the PAGETYPE key is present only if
		// the client sends it.
		return pacpModuleService.getPacpModuleById(param);
	}

    /**
     * 保存业务模块
     * @param params
     * @return
     * @throws PacpModuleException
     */
    @RequestMapping(value = "/savebizmodule", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> savePacpModule(@RequestBody Map<String, Object> params)
			throws PacpModuleException {
		// A failed token check returns the fail map before the service is called, so nothing is
		// saved.
		if (!validToken(params)) {
			return getFailMap();
		}
		int count = pacpModuleService.savePacpModule(params);
		// The response carries the row count result plus the same params map that was handed to
		// the service, under "model".
		Map<String, Object> result = getResultMap(count);
		result.put("model", params);
		return result;
	}

    @RequestMapping(value="/deletebizmodule",method = RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> deletePacpModule(@RequestBody Map<String, Object> params) throws PacpModuleException{
		if (!validToken(params)) {
			return getFailMap();
		}
		int count = pacpModuleService.deletePacpModule(params);
		return getResultMap(count);
	}

    @RequestMapping(value = "/querydtbds", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryDtbds(@RequestBody Map<String, Object> params) throws PacpModuleException {
		int pageNum = getPageNum(params);
		int pageSize = getPageSize(params);
		return pacpModuleService.queryDtbds(pageNum,pageSize,params);
	}

    /**
     * 查询流程信息
     * @param searchInfo
     * @return
     * @throws PacpModuleException
     */
    @RequestMapping(value = "queryflowdefinition", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> queryFlowDefinition(@RequestBody Map<String, Object> searchInfo) throws PacpModuleException {
        return pacpModuleService.queryFlowDefine(searchInfo);
    }

    /**
     * 保存流程定义
     * @param model
     * @return
     * @throws PacpModuleException
     */
    @RequestMapping(value = "/saveflowdefinition", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> saveFlowDefinition(@RequestBody Map<String,Object> model)
            throws PacpModuleException {
        // The definition is saved before the caches are touched, so a reload failure cannot undo
        // the save.
        int count = pacpModuleService.saveFlowDefinition(model);
        String lcbh = MapUtils.getString(model, "LCBH");
        try {
            // Caches are reloaded only for a non-empty LCBH: first the definition for that number,
            // then each user's workflow data.
            if(StringUtils.isNotEmpty(lcbh)){
                WorkflowDefinitionCache.getInstance().reload(lcbh);
                //通知更新用户的业务数据
                JDBCUsersCache.getInstance().loadUserWorkflow();
            }
        }catch (Exception e){
            // Any exception from either reload is logged at info level and swallowed, so the
            // caller still receives the save count.
            LoggerUtil.info(getClass(),"还未定义流程");
        }
        Map<String, Object> result = getResultMap(count);
        result.put("model", model);
        return result;
    }

    @RequestMapping(value = "/getflowinfo", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getFlowInfo(@RequestBody Map<String, Object> params) throws PacpModuleException {
        // Same service call as queryFlowDefinition; both endpoints return the same data.
        return pacpModuleService.queryFlowDefine(params);
    }

    @RequestMapping(value = "/getallflow", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String, Object>> getAllFlow(@RequestBody Map<String, Object> params) throws PacpModuleException {
        // SFZYLC is forced to "0" in the request body, overriding any value the client sent,
        // before all flows are queried.
        params.put("SFZYLC", "0");
        return pacpModuleService.queryAllFlow(params);
    }

}
