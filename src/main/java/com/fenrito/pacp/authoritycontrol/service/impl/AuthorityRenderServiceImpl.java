/*
 * Decides which authority settings apply to the current user when a form or grid is rendered. The
 * two getters find one active authority setting, by its key, by workflow definition and step, or
 * as the default for a template, and return the detail rows under it. The two currentUser methods
 * then pass those rows through getUserAuthorityFormSettings. That helper tests the user by
 * department, system role, department role, pluggable user-list beans and finally a JavaScript
 * expression, caches answers within one call and keeps one row per YSID. Callers feed a getter's
 * output into the matching currentUser method.
 */
package com.fenrito.pacp.authoritycontrol.service.impl;

import com.fenrito.component.log.cmommon.utils.JsonHelper;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormData;
import com.fenrito.dynamicform.render.FormRenderManager;
import com.fenrito.dynamicform.render.RenderElementHistoryData;
import com.fenrito.dynamicform.workflow.DynamicFormWorkflow;
import com.fenrito.pacp.authoritycontrol.dao.AuthorityDataQueryDAO;
import com.fenrito.pacp.authoritycontrol.dao.AuthorityDataSetDAO;
import com.fenrito.pacp.authoritycontrol.dao.AuthorityDeptRoleDAO;
import com.fenrito.pacp.authoritycontrol.dao.AuthorityFormSettingDAO;
import com.fenrito.pacp.authoritycontrol.dao.AuthoritySettingDAO;
import com.fenrito.pacp.authoritycontrol.service.IAuthorityRenderService;
import com.fenrito.pacp.authoritycontrol.service.IUserAuthorityDataList;
import com.fenrito.pacp.authoritycontrol.service.IUserAuthorityScriptDefine;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.v3.workflow.definition.IBusiness;
import com.fenrito.platform.v3.workflow.definition.IWorkflow;
import com.fenrito.platform.v3.workflow.definition.WorkflowInfo;
import com.fenrito.platform.v3.workflow.definition.WorkflowStep;
import com.fenrito.platform.v3.workflow.engine.WorkflowFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthorityRenderServiceImpl extends BaseService implements IAuthorityRenderService {

	@Autowired
	private AuthoritySettingDAO authoritySettingDAO;

	@Autowired
	private AuthorityFormSettingDAO authorityFormSettingDAO;

	@Autowired
	private AuthorityDataSetDAO authorityDataSetDAO;

	@Autowired
	private AuthorityDeptRoleDAO authorityDeptRoleDAO;

	@Autowired
	private AuthorityDataQueryDAO authorityDataQueryDAO;

	@Autowired
	IUserService userService;

	@Override
	public List<Map<String, Object>> getAuthoritySetting(Map<String, Object> params) {

		// The key is read with this exact spelling. When it is present it alone selects the
		// setting, apart from the SFYX filter added below.
		String authoritySettingPK = MapUtils.getString(params, "AuthritySettingPK");

		String lcdybh = MapUtils.getString(params, "LCDYBH");
		String lcbzbh = MapUtils.getString(params, "LCBZBH");
		String dzbh = MapUtils.getString(params, "DZBH");
		// Step and action ids also accept other parameter names: BZDYBH is used when LCBZBH is
		// empty, and actionId when DZBH is empty.
		if (StringUtils.isEmpty(lcbzbh)) {
			lcbzbh = MapUtils.getString(params, "BZDYBH");
		}
		if (StringUtils.isEmpty(dzbh)) {
			dzbh = MapUtils.getString(params, "actionId");
		}

		Map<String, Object> condition = new HashMap<String, Object>();
		if (StringUtils.isEmpty(authoritySettingPK)) {

			// When both a workflow definition and a step are given, the setting is matched to that
			// step, and also to the action when one is given. No SFMR filter applies in this
			// branch.
			if (StringUtils.isNotEmpty(lcdybh) && StringUtils.isNotEmpty(lcbzbh)) {
				if (StringUtils.isNotEmpty(MapUtils.getString(params, "bbxh"))) {
					condition.put("MBBH", MapUtils.getString(params, "bbxh"));
					condition.put("YMLX", "form");
				}
				// XH is checked after bbxh, so when both are present the template is treated as a
				// grid keyed by XH.
				if (StringUtils.isNotEmpty(MapUtils.getString(params, "XH"))) {
					condition.put("MBBH", MapUtils.getString(params, "XH"));
					condition.put("YMLX", "grid");
				}
				condition.put("LCDYBH", lcdybh);
				condition.put("LCBZBH", lcbzbh);
				if (StringUtils.isNotEmpty(dzbh)) {
					condition.put("DZBH", dzbh);
				}
			} else {
				if (StringUtils.isNotEmpty(MapUtils.getString(params, "bbxh"))) {
					condition.put("MBBH", MapUtils.getString(params, "bbxh"));
					condition.put("YMLX", "form");
				}
				if (StringUtils.isNotEmpty(MapUtils.getString(params, "XH"))) {
					condition.put("MBBH", MapUtils.getString(params, "XH"));
					condition.put("YMLX", "grid");
				}
				// Without workflow context, only the setting marked as default (SFMR=1) for the
				// template is wanted.
				condition.put("SFMR", "1");
			}
		} else {
			condition.put("XH", authoritySettingPK);
		}
		// Every branch queries only settings with SFYX=1.
		condition.put("SFYX", "1");
		List<Map<String, Object>> authoritySettings = authoritySettingDAO.queryAuthoritySettings(condition);

		List<Map<String, Object>> authorityFormSettings = null;
		if (CollectionUtils.isNotEmpty(authoritySettings)) {
			// Only the first matching setting is used, and its XH becomes the PZZBXH parent key
			// for the form-level rows. The condition map is cleared so no lookup key carries over
			// into this second query.
			Map<String, Object> authoritySetting = authoritySettings.get(0);
			condition.clear();
			condition.put("PZZBXH", MapUtils.getString(authoritySetting, "XH"));
			authorityFormSettings = authorityFormSettingDAO.queryAuthorityFormSettings(condition);
		}
		// Returns null, not an empty list, when no setting matched.
		return authorityFormSettings;
	}

	@Override
	public List<Map<String, Object>> getDataAuthoritySetting(Map<String, Object> params) {


		String authoritySettingPK = MapUtils.getString(params, "AuthritySettingPK");
		Map<String, Object> condition = new HashMap<String, Object>();

		if (StringUtils.isEmpty(authoritySettingPK)) {
			// The grid template key may arrive as XH or as xh.
			String xh = MapUtils.getString(params, "XH");
			if(StringUtils.isEmpty(xh)){
				xh = MapUtils.getString(params, "xh");
			}
			if (StringUtils.isNotEmpty(xh)) {
				condition.put("MBBH", xh);
				condition.put("YMLX", "grid");
			} else {
				// Without a template key, an MBBH condition is still set, to fixed text, instead
				// of leaving the key out.
				condition.put("MBBH", "not have primarykey value");
			}
			condition.put("SFMR", "1");
		} else {
			condition.put("XH", authoritySettingPK);
		}
		condition.put("SFYX", "1");
		List<Map<String, Object>> authoritySettings = authoritySettingDAO.queryAuthoritySettings(condition);
		List<Map<String, Object>> dataAuthoritySettings = null;
		if (CollectionUtils.isNotEmpty(authoritySettings)) {
			Map<String, Object> authoritySetting = authoritySettings.get(0);
			condition.clear();
			condition.put("PZZBXH", MapUtils.getString(authoritySetting, "XH"));
			// The rows come from the data-query DAO rather than the form-setting DAO, but are
			// keyed by PZZBXH the same way.
			dataAuthoritySettings = authorityDataQueryDAO.queryAuthorityDataQuerys(condition);
		}
		return dataAuthoritySettings;
	}

	@Override
	public List<Map<String, Object>> currentUserAuthority( List<Map<String, Object>> authorityFormSettings,
			Map<String, Object> params, Object data) {

		// The result list and the cache live only for this call, so answers are never shared
		// between requests.
		List<Map<String, Object>> userAuthorityFormSettings = new ArrayList<Map<String, Object>>();

		//缓存避免重复的权限接口判断
		Map<String, Boolean> authorityFormSettingUserMappingCache = new HashMap<String, Boolean >();

		if (CollectionUtils.isNotEmpty(authorityFormSettings)) {
			// isView decides which SFBJYM rows are considered. Viewing skips rows flagged 1 and
			// editing skips rows flagged 0, so rows with an empty or other flag apply in both
			// modes.
			boolean isView = MapUtils.getBoolean(params, "isView");
			// 1. 过滤表单成员设置中的用户。
			ListIterator<Map<String, Object>> it = authorityFormSettings.listIterator();
			while (it.hasNext()) {
				Map<String, Object> authorityFormSetting = it.next();

				if (isView) {// 查看表单的权限
					String sfbjym = MapUtils.getString(authorityFormSetting, "SFBJYM");
					if (StringUtils.isNotEmpty(sfbjym) && sfbjym.equals("1")) {// 是否编辑页面
					} else {
						getUserAuthorityFormSettings(params, data, userAuthorityFormSettings,
								authorityFormSettingUserMappingCache, authorityFormSetting);
					}
				} else {// 编辑表单的权限
					String sfbjym = MapUtils.getString(authorityFormSetting, "SFBJYM");
					if (StringUtils.isNotEmpty(sfbjym) && sfbjym.equals("0")) {// 是否编辑页面
					} else {
						getUserAuthorityFormSettings(params, data, userAuthorityFormSettings,
								authorityFormSettingUserMappingCache, authorityFormSetting);
					}
				}
			}
		}
		return userAuthorityFormSettings;
	}
	@Override
	public List<Map<String, Object>> currentUserDataAuthority( List<Map<String, Object>> dataAuthoritySettings,
			Map<String, Object> params, Object data) {
		// Unlike currentUserAuthority, every row is checked here, whatever its SFBJYM value.
		List<Map<String, Object>> userAuthorityFormSettings = new ArrayList<Map<String, Object>>();
		//缓存避免重复的权限接口判断
		Map<String, Boolean> authorityFormSettingUserMappingCache = new HashMap<String, Boolean >();
		if (CollectionUtils.isNotEmpty(dataAuthoritySettings)) {
			// 1. 过滤表单成员设置中的用户。
			for (Map<String, Object> authorityFormSetting : dataAuthoritySettings) {
				getUserAuthorityFormSettings(params, data, userAuthorityFormSettings,
						authorityFormSettingUserMappingCache, authorityFormSetting);
			}
		}
		return userAuthorityFormSettings;
	}
	/**
	 * Settings with neither QXJXH nor ZDYBDS are ignored. Results are cached by QXJXH and ZDYBDS
	 * together, so a later setting with the same QXJXH but its own ZDYBDS is checked again.
	 */
	private void getUserAuthorityFormSettings(Map<String, Object> params, Object data,
			List<Map<String, Object>> userAuthorityFormSettings,
			Map<String, Boolean> authorityFormSettingUserMappingCache, Map<String, Object> authorityFormSetting) {
		String qxjxh = MapUtils.getString(authorityFormSetting, "QXJXH");

		String zdybds = MapUtils.getString(authorityFormSetting,"ZDYBDS");

		if (StringUtils.isNotEmpty(qxjxh) || StringUtils.isNotEmpty(zdybds)) {// 2.校验是否属于该表单的权限设置中的用户
			// Java string concatenation turns a missing part into the text null. For example,
			// QXJXH S1 with no script gives the key S1#null.
			String cacheKey = qxjxh + "#" + zdybds;
			Boolean isUserInAuthorityFormSetting = authorityFormSettingUserMappingCache.get(cacheKey);
			//如果没有缓存判断，执行校验
			if(isUserInAuthorityFormSetting == null){
				if("ALLUSER".equals(qxjxh)){ //如果qxjxh为ALLUSER则表示所有用户
					isUserInAuthorityFormSetting = true;
				}else{
					// On a cache miss the current user is fetched again and tested against the
					// setting.
					isUserInAuthorityFormSetting = isUserInAuthorityFormSetting(authorityFormSetting, getCurrUser(), params, data);
				}
				//如果qxjxh为空而执行非"ALLUSER"的，无需缓存
				if(StringUtils.isNotEmpty(qxjxh)){
					authorityFormSettingUserMappingCache.put(cacheKey, isUserInAuthorityFormSetting);
				}
			}

			if (isUserInAuthorityFormSetting) {
				// At most one row per YSID is kept, and the lower YXJ number wins. If the kept row
				// has YXJ 2 and the new row YXJ 5, the new row is dropped. If the new row has YXJ
				// 1 or 2, the kept row is removed and the new one added, so on a tie the later row
				// replaces the earlier one.
				boolean isAdd = true;//是否添加控制变量
				ListIterator<Map<String, Object>> it = userAuthorityFormSettings.listIterator();
				while(it.hasNext()){
					Map<String, Object> authoritySetting = it.next();
					String ysid1 = MapUtils.getString(authoritySetting, "YSID");
					String ysid2= MapUtils.getString(authorityFormSetting, "YSID");
					if(ysid1.equals(ysid2)){
						int priority1 = MapUtils.getInt(authoritySetting, "YXJ");
						int priority2 = MapUtils.getInt(authorityFormSetting, "YXJ");
						if(priority1<priority2){
							isAdd=false;
						}else{
							it.remove();
						}
					}
				}
				if (isAdd) {//添加权限
					// After the loop the iterator sits past the last element, so add appends the
					// row to the end of the list.
					it.add(authorityFormSetting);
				}
			}
		}
	}

	// 用户是否含有该数据的域权限
	private boolean isUserInAuthorityFormSetting(Map<String, Object> authorityFormSetting, UserVO user,
			Map<String, Object> params,Object data) {
		boolean result = false;

		String authoritySetXH = MapUtils.getString(authorityFormSetting, "QXJXH");

		// When QXJXH is set, the checks run in order and the first match returns true.
		if (StringUtils.isNotEmpty(authoritySetXH)) {
			Map<String, Object> searchInfo = new HashMap<String, Object>();
			searchInfo.put("XH", authoritySetXH);
			Map<String, Object> authorityDataSet = this.authorityDataSetDAO.getAuthorityDataSetById(searchInfo);
			// A QXJXH whose data set cannot be found returns false without trying the script.
			if (CollectionUtils.isEmpty(authorityDataSet)) {
				return result;
			}

			// 2.1 部门过滤查询
			result = filterByBmbh(authorityDataSet, user.getBmbh());
			if (result) {
				return result;
			}
			// 2.2 系统角色过滤查询
			List<Map<String, Object>> userRoles = this.userService.findUserRole(user.getId());
			result = filterByRole(authorityDataSet, userRoles);
			if (result) {
				return result;
			}

			// 2.3 部门角色过滤查询
			result = filterByDeptRole(authorityDataSet, user);
			if (result) {
				return result;
			}

			// 2.4 用户权限过滤查询-API
			result = filterByUserAuthorityAPI(authorityDataSet, user, params, data);
			if (result) {
				return result;
			}
		}
		// Reached when QXJXH is empty or when no data-set check matched. The setting's own script
		// is then the last test.
		result = filterByUserAuthorityScript(authorityFormSetting, user,params);
		return result;
	}

	/**
	 * 部门过滤查询
	 */
	private boolean filterByBmbh(Map<String, Object> authorityDataSet, String bmbh) {
		boolean result = false;
		String bmbhs = MapUtils.getString(authorityDataSet, "BM");
		if (StringUtils.isNotEmpty(bmbhs) && StringUtils.isNotEmpty(bmbh)) {
			// BM is a comma-separated list compared exactly. For example, D1,D2 matches a user in
			// D2, but D1, D2 with a space does not.
			String[] bmbhArr = bmbhs.split(",");
			for (String deptId : bmbhArr) {
				if (deptId.equals(bmbh)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 系统角色过滤查询
	 */
	private boolean filterByRole(Map<String, Object> authorityDataSet, List<Map<String, Object>> userRoles) {
		boolean result = false;
		String roles = MapUtils.getString(authorityDataSet, "XTJS");

		// Each role's JSBH is compared with the comma-separated XTJS list, and the outer loop
		// stops at the first role that matches.
		if (CollectionUtils.isNotEmpty(userRoles)) {
			for (Map<String, Object> userRole : userRoles) {
				String role = MapUtils.getString(userRole, "JSBH");
				if (StringUtils.isNotEmpty(roles) && StringUtils.isNotEmpty(role)) {
					String[] roleArr = roles.split(",");
					for (String roleId : roleArr) {
						if (roleId.equals(role)) {
							result = true;
							break;
						}
					}
				}
				if (result) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * BMBH is a list split on ',', so a BMBH of "D1,D2" covers user department D2. Matching BMJS
	 * roles are compared with the user's SFLD split on '#'.
	 */
	private boolean filterByDeptRole(Map<String, Object> authorityDataSet, UserVO user) {
		boolean result = false;
		String xh = MapUtils.getString(authorityDataSet, "XH");
		// 2.3 部门角色过滤查询
		Map<String, Object> searchInfo = new HashMap<String, Object>();
		searchInfo.put("QXJXH", xh);

		// Department-role rows are tied to the data set through its XH, stored as QXJXH.
		List<Map<String, Object>> deptRoles = authorityDeptRoleDAO.queryAuthorityDeptRoles(searchInfo);
		if (CollectionUtils.isNotEmpty(deptRoles)) {
			for (Map<String, Object> deptRole : deptRoles) {
				String bmbh = MapUtils.getString(deptRole, "BMBH");
				if (StringUtils.isNotEmpty(bmbh) && StringUtils.isNotEmpty(user.getBmbh())
						&& Arrays.asList(bmbh.split(",")).contains(user.getBmbh())) {
					String bmjs = MapUtils.getString(deptRole, "BMJS");
					if (StringUtils.isNotEmpty(bmjs) && StringUtils.isNotEmpty(user.getSfld())) {
						// The user's SFLD holds several department-role ids joined by '#'.
						String[] deptRoleArr = user.getSfld().split("#");

						if (StringUtils.isNotEmpty(bmjs)) {
							// BMJS is stored like a JSON array of strings. The quotes are
							// stripped, then the first and last characters are cut, so ["R1","R2"]
							// becomes R1,R2.
							bmjs = bmjs.replaceAll("\"", "");
							bmjs = bmjs.substring(1, bmjs.length() - 1);
						}

						String[] bmjss = bmjs.split(",");
						for (String bmjsid : bmjss) {
							for (String deptRoleNo : deptRoleArr) {
								if (bmjsid.equals(deptRoleNo)) {
									result = true;
									break;
								}
							}
							if (result) {
								break;
							}
						}

						if (result) {
							break;
						}
					}
				}
			}
		}
		return result;
	}

	// 用户权限过滤查询-API
	private boolean filterByUserAuthorityAPI(Map<String, Object> authorityDataSet, UserVO user,
			Map<String, Object> params, Object data) {
		boolean result = false;
		// ZDYJK holds comma-separated Spring bean names. Each is cast to IUserAuthorityDataList,
		// and names that resolve to null are skipped.
		String beanids = MapUtils.getString(authorityDataSet, "ZDYJK");
		if (StringUtils.isNotEmpty(beanids)) {
			String[] beanidArr = beanids.split(",");
			List<UserVO> userDataList = new ArrayList<UserVO>();
			for (String beanid : beanidArr) {
				// 读取权限数据的接口IUserAuthorityDataList
				IUserAuthorityDataList userAuthorityDataImpl = (IUserAuthorityDataList) Toolkit.getSpringBean(beanid);// 读取权限数据
				if (userAuthorityDataImpl != null) {
					// Each bean gets the caller's params and data and returns a list of users. All
					// the lists are merged before matching.
					List<UserVO> userVOList = userAuthorityDataImpl.getUserList(params, data);
					if (CollectionUtils.isNotEmpty(userVOList)) {
						userDataList.addAll(userVOList);
					}
				}
			}
			// 匹配用户
			for (UserVO userVO : userDataList) {
				// Users match by id only. A null user or an empty id never matches.
				if (user != null && userVO != null) {
					if (StringUtils.isNotEmpty(user.getId()) && StringUtils.isNotEmpty(userVO.getId())) {
						if (user.getId().equals(userVO.getId())) {
							result = true;
							break;
						}
					}
				}
			}

		}
		return result;
	}

	/*********************************************************
	 * 2.5 自定义脚本过滤 ZDYBDS
	 * **********************************************************
	 */
	private boolean filterByUserAuthorityScript(Map<String, Object> authorityFormSetting, UserVO user,
			Map<String, Object> params) {
		boolean result = false;
	
		String script = MapUtils.getString(authorityFormSetting, "ZDYBDS");
		String ymlx = MapUtils.getString(authorityFormSetting, "YMLX");
		
		try {


			// Script data defaults to the request params. For a form page with both businessId and
			// bbxh, it is replaced by the rendered form parsed into a map.
			Map<String, Object> datas = params;
			String mbxh = MapUtils.getString(params, "bbxh");
			String businessId = MapUtils.getString(params, "businessId");
		
			if (StringUtils.isNotEmpty(businessId) && StringUtils.isNotEmpty(mbxh) && "form".equals(ymlx)) {
				
				FormRenderManager formRenderManager = new FormRenderManager();
				RenderElementHistoryData renderElementHistoryData = new RenderElementHistoryData();
				
				// Form data is addressed as businessId@template; for example, business B1 with
				// template T1 gives B1@T1.
				FormData formData = new FormData(businessId+ "@" +mbxh);
				
				Form form = formData.getForm();

				formRenderManager.setForm(form);
				formRenderManager.setFormData(formData);
				formRenderManager.setRender(renderElementHistoryData);

				// The render result is a JSON string, which is turned into the map the script sees
				// as datas.
				String data = formRenderManager.render();

				datas = JsonHelper.jsonString2Map(data);
				
			}
			
			String lcdybh  = MapUtils.getString(params, "LCDYBH");
			String lcbzbh  = MapUtils.getString(params, "LCBZBH");
			
			// 获取业务的流程信息 
			// 获取当前流程步骤的处理人信息
			DynamicFormWorkflow dynamicFormWorkflow = new DynamicFormWorkflow();
			// The workflow is loaded only when a definition id is given and the business resolves
			// to a number. Otherwise workflowInfo stays empty.
			String bwbh = dynamicFormWorkflow.queryBwbh(businessId);

			
			IWorkflow workflow = null;
			Map<String, Object> workflowInfo = new HashMap<String,Object>();
			
			if(StringUtils.isNotEmpty(lcdybh) && StringUtils.isNotEmpty(bwbh)){
				workflow = WorkflowFactory.loadWorkflow(bwbh);
				// 当前流程节点下的时限信息
				if (workflow != null) {
					// Step info is loaded before the current steps are read. Only the first
					// current step supplies the processer and work-day values.
					workflow.loadStepInfo(null);
					List<WorkflowStep> currentWorkflowSteps = workflow.getCurrentWorkflowSteps();//获取当前节点
					if(CollectionUtils.isNotEmpty(currentWorkflowSteps)){
						WorkflowStep currentWorkflowStep = currentWorkflowSteps.get(0);
						workflowInfo.put("currentStepsProcesser", currentWorkflowStep.getProcesser());//当前节点处理人
						workflowInfo.put("currentStepsWorkDay", currentWorkflowStep.getWorkDay());//当前节点办理时限
					}
					
				
					
					IBusiness business = workflow.getBusiness();//获取实体对象
					WorkflowInfo flowInfo = workflow.getWorkflowInfo();
					
					// These keys, with the step values above, are what the script reads through
					// its third argument.
					workflowInfo.put("LCDYBH", lcdybh);
					workflowInfo.put("LCBZBH", lcbzbh);
					workflowInfo.put("businessId", businessId);
					workflowInfo.put("businessSlr", business.getSlr());//业务的签收人
					workflowInfo.put("starter", flowInfo.getStarter());//业务的起草人
					workflowInfo.put("timeLimit", flowInfo.getTimeLimit());//业务的时限
					workflowInfo.put("workDay", flowInfo.getWorkDay());//业务的办理时限

				}
				
				
			}
			
			// An empty ZDYBDS leaves the result false, although the form rendering and workflow
			// loading above have already run.
			if (StringUtils.isNotEmpty(script)) {
				ScriptEngineManager manager = new ScriptEngineManager();
				ScriptEngine engine = manager.getEngineByName("js");
				// The stored text is a function body. It is wrapped as execute(user, datas,
				// workflowDefinition), workflowInfo is passed as the third argument, and the value
				// the body returns becomes the result.
				script = "function execute(user, datas,workflowDefinition){ " + script + "}";
				engine.eval(script);

				if (engine instanceof Invocable) {
					Invocable invocable = (Invocable) engine;
					// getInterface binds the script's global execute function to
					// IUserAuthorityScriptDefine, so the call below runs the script.
					IUserAuthorityScriptDefine executeMethod = invocable
							.getInterface(IUserAuthorityScriptDefine.class);
					result = executeMethod.execute(user, datas,workflowInfo);
				}
			}
		} catch (Exception e) {
			// Any failure, whether in rendering, workflow loading or the script, is logged with
			// the script text and leaves the result false.
			LoggerUtil.error(this.getClass(),"执行权限脚本异常：" + script,e);
		}
		return result;
	}
}
