/*
 * Reads, saves and deletes form authority configurations, each made of a main setting row plus two
 * kinds of child rows (form settings and data-query settings) that point to the main row's XH
 * through PZZBXH. Saving writes the main row first, updating it when its XH already resolves to a
 * record and inserting it with a fresh XH otherwise, and then deletes and rewrites both child sets
 * under that XH. Deleting removes the child rows before the main rows. The paged list query turns
 * date fields into Date values, builds a checked ORDER BY string for the paging helper, and
 * replaces code columns with their display names. workflowActionHandle finds the page type and
 * template for a workflow step, either from a saved setting or from the path of the step's action.
 */
package com.fenrito.pacp.authoritycontrol.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.fenrito.pacp.authoritycontrol.dao.AuthorityDataQueryDAO;
import com.fenrito.pacp.authoritycontrol.dao.AuthorityFormSettingDAO;
import com.fenrito.pacp.authoritycontrol.dao.AuthoritySettingDAO;
import com.fenrito.pacp.authoritycontrol.exception.AuthoritySettingException;
import com.fenrito.pacp.authoritycontrol.service.IAuthorityDataQueryService;
import com.fenrito.pacp.authoritycontrol.service.IAuthoritySettingService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.commoncode.service.ICommonCodeService;
import com.fenrito.platform.workflow.definition.dao.WorkflowDefineDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.ModelMap;

/**
 * 应用表单权限配置接口-Service实现
 * 
 */
@Service("AuthoritySettingService")
public class AuthoritySettingServiceImpl extends BaseService implements
		IAuthoritySettingService {

	/**
	 * Main setting rows; the child tables below are keyed to these rows' XH.
	 */
	@Autowired
	private AuthoritySettingDAO authoritySettingDAO;

	@Autowired
	private AuthorityFormSettingDAO authorityFormSettingDAO;

	/**
	 * The concrete form-setting service saves each form-setting child row one at a time.
	 */
	@Autowired
	private AuthorityFormSettingServiceImpl authorityFormSettingService;

	@Autowired
	private WorkflowDefineDAO workflowDefineDAO;
	
	@Autowired
	private ICommonCodeService commonCodeService;
	
	/**
	 * Data-query child rows are saved through the service but deleted in bulk through the DAO
	 * below.
	 */
	@Autowired
	private IAuthorityDataQueryService authorityDataQueryService;
	
	@Autowired
	private AuthorityDataQueryDAO authorityDataQueryDAO;

	/**
	 * 查询应用表单权限配置列表
	 *
	 */
	@Override
	public PlatformPageInfo<Map<String, Object>> queryAuthoritySettings(
			int pageNum, int pageSize, Map<String, Object> modelInfo)
			throws AuthoritySettingException {
		try {
			// Date columns are turned into Date values before the map is used as query conditions.
			modelInfo = modelHandel(modelInfo);
			DataHelper.startPage(pageNum, pageSize);
			// 重新封装排序字段值，只接受合法的字段名和排序方向
			List<Map<String, Object>> orders = (List) modelInfo.get("order");
			StringBuffer orderByStr = new StringBuffer();
			if (CollectionUtils.isNotEmpty(orders)) {
				for (Map<String, Object> order : orders) {
					String field = MapUtils.getString(order, "field");
					String direction = MapUtils.getString(order, "direction");
					// An order entry is kept only when its field is a word or word.word and its
					// direction is empty or asc/desc in any case; e.g.
					// [{field:"CJSJ",direction:"desc"},{field:"a b"}] yields "CJSJ desc".
					if (field == null || !field.matches("\\w+(\\.\\w+)?")
							|| (StringUtils.isNotEmpty(direction) && !direction.matches("(?i)asc|desc"))) {
						continue;
					}
					// Entries are joined with ", " so the string can be passed as a multi-column
					// ORDER BY.
					if (orderByStr.length() > 0) {
						orderByStr.append(", ");
					}
					orderByStr.append(field);
					if (StringUtils.isNotEmpty(direction)) {
						orderByStr.append(" ").append(direction);
					}
				}
			}
			// This call passes the ordering, which is an empty string when no entry was kept.
			DataHelper.startPage(pageNum, pageSize, orderByStr.toString());
			List<Map<String, Object>> results = authoritySettingDAO
					.queryAuthoritySettings(modelInfo);
			Iterator<Map<String, Object>> it = results.iterator();
			while(it.hasNext()) {
				Map<String,Object> map = it.next();
				// Creator (CJR) and modifier (XGR) columns are user-formatted in place on each
				// row.
				MapUtils.userFormat(map, new String[] {"CJR"});
				MapUtils.userFormat(map, new String[] {"XGR"});
				// 处理特殊列字段（公共代码集类）
				map = commonCodeHandel(map);
			}
			return new PlatformPageInfo<>(results);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询应用表单权限配置列表异常", e);
			throw new AuthoritySettingException("查询应用表单权限配置列表异常", e);
		}
	}
	
	@Override
	public List<Map<String, Object>> queryAuthoritySettingsByCondition(Map<String, Object> condition) throws AuthoritySettingException {
		// Passes the condition map straight to the DAO, with no date conversion and no paging.
		return this.authoritySettingDAO.queryAuthoritySettings(condition);
	}

	/**
	 * 根据Id查询应用表单权限配置
	 *
	 */
	@Override
	public Map<String, Object> getAuthoritySettingById(
			Map<String, Object> modelInfo) throws AuthoritySettingException {
		try {
			return authoritySettingDAO
					.getAuthoritySettingById(modelInfo);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询应用表单权限配置异常", e);
			throw new AuthoritySettingException("查询应用表单权限配置异常", e);
		}
	}

	/**
	 * 保存应用表单权限配置
	 *
	 */
	@Override
	public int saveAuthoritySetting(Map<String, Object> model)
			throws AuthoritySettingException {
		try {
			// The model holds baseSetting, editFormsetting, readOnlyFormSetting and
			// dataQueryGridSetting; only baseSetting has its dates converted.
			Map<String, Object> baseSetting = modelHandel((Map<String, Object>) model
					.get("baseSetting"));
			int count = 0;
			// 监测应用表单权限是否为默认配置
			if(MapUtils.getString(baseSetting, "SFMR").equals("1")) {
				Map<String,Object> setting = new HashMap<>();
				setting.put("MBBH", MapUtils.getString(baseSetting, "MBBH"));
				setting.put("SFMR", "0");
				count = this.authoritySettingDAO.updateAuthoritySetting(setting);
			}

			// An update stamps XGSJ and XGR; an insert gets a new XH from Toolkit.getID, which the
			// child rows then reference.
			if (isExist(baseSetting)) { // 已存在则执行更新

				updateBaseInfo(baseSetting);
				baseSetting.put("XGSJ", new Date(System.currentTimeMillis()));
				baseSetting.put("XGR", this.getCurrUser().getYhid());
				count = this.authoritySettingDAO
						.updateAuthoritySetting(baseSetting);
			} else {
				// 否创建基本信息
				createBaseInfo(baseSetting);
				baseSetting.put("XH", Toolkit.getID());
				count = this.authoritySettingDAO.addAuthoritySetting(baseSetting);
			}

			// 保存应用表单权限设置（表单设置信息）
			List<Map<String, Object>> settingList = new ArrayList<>();
			List<Map<String, Object>> editFormsettingList = (List<Map<String, Object>>) model
					.get("editFormsetting");
			List<Map<String, Object>> readOnlyFormSettingList = (List<Map<String, Object>>) model
					.get("readOnlyFormSetting");
			if (CollectionUtils.isNotEmpty(editFormsettingList)) {
				settingList.addAll(editFormsettingList);
			}
			if (CollectionUtils.isNotEmpty(readOnlyFormSettingList)) {
				settingList.addAll(readOnlyFormSettingList);
			}
			// 先删除应用表单权限配置的所含的表单配置信息
			List<String> delXhs = new ArrayList<>();
			// XH is always set here, either from the input or from the insert branch above.
			delXhs.add(baseSetting.get("XH").toString());
			Map<String, Object> info = new HashMap<>();
			info.put("delXHs", delXhs);
			// Delete-then-insert replaces the whole form-setting set, so an empty or missing list
			// leaves the setting with no form rows.
			this.authorityFormSettingDAO.deleteAuthorityFormSettingByFK(info);
			for (Map<String, Object> data : settingList) {
				data.put("PZZBXH", baseSetting.get("XH"));
				// The returned count adds each child save to the main row's update or insert
				// count.
				count += this.authorityFormSettingService
						.saveAuthorityFormSetting(data);
			}
			
			// 保存应用表单权限设置(数据权限列表)
			this.authorityDataQueryDAO.deleteAuthorityDataQuerySettingByFK(info);
			List<Map<String, Object>> dataQueryGridSettingList = (List<Map<String, Object>>) model
					.get("dataQueryGridSetting");
			if(CollectionUtils.isNotEmpty(dataQueryGridSettingList)) {
				for(Map<String,Object> data: dataQueryGridSettingList) {
					// 获取授权范围的设置
					String sjqxkz = MapUtils.getString(data, "SJQXKZYHID");
					String sjqxlb = MapUtils.getString(data, "SJQXLB");
					if ("BMBH".equals(sjqxlb)) {
						sjqxkz = MapUtils.getString(data, "SJQXKZBMBH");
					}
					if ("ORGID".equals(sjqxlb)) {
						sjqxkz = MapUtils.getString(data, "SJQXKZORGID");
					}
					data.put("PZZBXH", MapUtils.getString(baseSetting, "XH"));
					data.put("SJQXKZ", sjqxkz);
					count += this.authorityDataQueryService.saveAuthorityDataQuery(data);
				}
			}
			return count;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "保存应用表单权限配置异常", e);
			throw new AuthoritySettingException("保存应用表单权限配置异常", e);
		}
	}

	/**
	 * 删除应用表单权限配置
	 *
	 */
	@Override
	public int deleteAuthoritySetting(Map<String, Object> infos)
			throws AuthoritySettingException {
		try {
			List<String> delXhs = new ArrayList<>();
			List<Map<String, Object>> modelInfos = (List) infos.get("models");
			// A missing "models" list makes the loop throw, and the exception is wrapped in
			// AuthoritySettingException like any other failure here.
			for (Map<String, Object> modelInfo : modelInfos) {
				delXhs.add(MapUtils.getString(modelInfo, "XH"));
			}

			Map<String, Object> info = new HashMap<>();
			info.put("delXHs", delXhs);
			// Child form and data-query settings are removed before the main rows that own them.
			// The returned count covers only the main rows.
			this.authorityFormSettingDAO.deleteAuthorityFormSettingByFK(info);
			// Both child deletions use the same delXHs list as the main deletion.
			this.authorityDataQueryDAO.deleteAuthorityDataQuerySettingByFK(info);
			return this.authoritySettingDAO.deleteAuthoritySetting(info);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "删除应用表单权限配置异常", e);
			throw new AuthoritySettingException("删除应用表单权限配置异常", e);
		}
	}

	/**
	 * 监测应用表单权限配置记录是否已存在
	 * 
	 * @参数: model
	 * @返回: boolean
	 */
	private boolean isExist(Map<String, Object> model) {
		boolean result = true;
		// An empty XH counts as new without a database lookup; otherwise the record is looked up
		// by the same map.
		if ("".equals(MapUtils.getString(model, "XH"))) {
			result = false;
			return result;
		}
		if (null == this.getAuthoritySettingById(model)) {
			result = false;
		}
		return result;
	}

	/**
	 * 处理map对象 依次遍历键值对，将Long类型date转化为Date类型
	 * 
	 * @参数: model
	 * @返回: Map<String,Object>
	 */
	private Map<String, Object> modelHandel(Map<String, Object> model) {
		// Each of CJSJ and XGSJ becomes a Date: a Long is read as epoch milliseconds, a non-empty
		// string is parsed with Hutool's DateUtil.parseDate, and an empty value becomes null. A
		// parse error is logged and leaves that value unchanged. The same map is changed in place
		// and returned.
		List<String> columns = new ArrayList<>();
		columns.add("CJSJ");// 创建时间
		columns.add("XGSJ");// 修改时间
		for (String columnName : columns) {
			try {
				if (model.get(columnName) instanceof Long) {
					Date date = new Date((Long) model.get(columnName));
					model.put(columnName, date);
				} else if (!"".equals(MapUtils.getString(model, columnName))) {
					DateTime parseDate = DateUtil.parseDate(MapUtils
							.getString(model, columnName));
					Date date = new Date(parseDate.getTime());
					model.put(columnName, date);
				} else {
					model.put(columnName, null);
				}
			} catch (Exception e) {
				LoggerUtil.error(this.getClass(), "日期类型处理异常！", e);
			}
		}
		return model;
	}

	/**
	 * 处理map对象 依次遍历键值对，将公共代码集转化为代码值
	 * 
	 * @参数: model
	 * @返回: Map<String,Object>
	 */
	private Map<String, Object> commonCodeHandel(Map<String, Object> model) {
		// SFYX and SFMR are both looked up in code set COMMON_SF, and the DMMC of the first match
		// replaces the stored code. With no match the code stays as it is, and a lookup error is
		// only logged.
		Map<String, String> columns = new HashMap<>();
		columns.put("SFYX", "COMMON_SF");
		columns.put("SFMR", "COMMON_SF");
		for (Map.Entry<String, String> entry : columns.entrySet()) {
			try {
				String columnName = entry.getKey();
		        String dmjbh = columns.get(columnName);
		        String dmz = MapUtils.getString(model, columnName);
		        Map<String, Object> condition = new HashMap<>(2);
		        condition.put("DMJBH", dmjbh);
		        condition.put("DM", dmz);
		        List<Map<String, Object>> result = this.commonCodeService.getCommonCodesFromCache(condition);
		        if (CollectionUtils.isNotEmpty(result)) {
			          String dmmc = (String) result.get(0).get("DMMC");
			          model.put(columnName, dmmc);
			        }
			} catch (Exception e) {
				LoggerUtil.error(this.getClass(), "公共代码集处理异常！", e);
			}
		}
		return model;
	}

	@Override
	public ModelMap workflowActionHandle(ModelMap model) {
		// 获取流程定义编号、业务流程版本、业务环节编号
		String lcbzbh = (String) model.get("LCBZBH");
		String lcdybh = (String) model.get("LCDYBH");
		String dzbh = (String) model.get("DZBH");

		Map<String, Object> searchInfo = new HashMap<>();
		searchInfo.put("LCBZBH", lcbzbh);
		searchInfo.put("LCDYBH", lcdybh);
		searchInfo.put("DZBH", dzbh);
		List<Map<String, Object>> authoritySettings = this.authoritySettingDAO
				.queryAuthoritySettings(searchInfo);
		if (CollectionUtils.isNotEmpty(authoritySettings)) { // 表明已经配置过，直接赋值

			// A saved setting takes priority; when several match, the first row's YMLX, MBBH and
			// XH are copied.
			Map<String, Object> authoritySetting = authoritySettings.get(0);
			model.put("YMLX", MapUtils.getString(authoritySetting, "YMLX"));
			model.put("MBBH", MapUtils.getString(authoritySetting, "MBBH"));
			model.put("XH", MapUtils.getString(authoritySetting, "XH"));
		} else { // 没有配置过，去查找是否配置了动作，按动作路径确定页面类型和模板编号
			Map<String, Object> workflowActionInfo = this.authoritySettingDAO
					.getWorkflowActionInfo(searchInfo);
			if (CollectionUtils.isNotEmpty(workflowActionInfo)) {
				String dzlj = MapUtils.getString(workflowActionInfo, "DZLJ");
				if (StringUtils.isNotEmpty(dzlj) && dzlj
						.startsWith("/dynamicform/viewresolvercontroller/render/")) {
					model.put("YMLX", "form");
					model.put("MBBH", dzlj.substring(dzlj.lastIndexOf('/')+1, dzlj.length()));
				}
				if (StringUtils.isNotEmpty(dzlj) && dzlj
						.startsWith("/platform/component/queryservice/analysis/analysiscontroller/showview/")) {
					model.put("YMLX", "grid");
					model.put("MBBH", dzlj.substring(dzlj.lastIndexOf('/')+1, dzlj.length()));
				}
			}
		}
		return model;
	}

	@Override
	public List<Map<String, Object>> getWorkflowDefineInfo(String flowId) {
		return this.workflowDefineDAO
				.queryYWLCDYEntity(flowId);
	}

}
