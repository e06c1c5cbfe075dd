/*
 * Manages business modules and the workflow definitions attached to them, all as column-keyed
 * maps. Saving a module writes its row through PacpModuleDAO and then rewrites its form relations:
 * one main form plus any action forms, which getPacpModuleById reassembles into GNZB, GNZBMC and
 * DZBD. Saving a flow writes its T_WORKFLOW_YWLCDY row, replaces the flow's field relations and
 * links the flow back to the module row named by MKBXH. Most public methods log failures and
 * rethrow them as PacpModuleException, and the two paged queries accept client sort orders only
 * after filtering them through isSafeOrder.
 */
package com.fenrito.pacp.bizmodule.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.pacp.bizmodule.dao.PacpModuleDAO;
import com.fenrito.pacp.bizmodule.exception.PacpModuleException;
import com.fenrito.pacp.bizmodule.service.IPacpModuleService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.PinYinHelper;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.workflow.definition.service.IWorkflowDefineService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("PacpModuleServiceImpl")
public class PacpModuleServiceImpl extends BaseService implements IPacpModuleService {

	@Autowired
	private PacpModuleDAO bizModuleDAO;
	/**
	 * Used only to insert brand-new flow definitions; updates to existing ones go through
	 * dynamicFormService instead.
	 */
	@Autowired
	private IWorkflowDefineService workflowService;
	/**
	 * Gives generic row access by table, primary column and value; here it reads and updates
	 * T_WORKFLOW_YWLCDY rows keyed by LCBH.
	 */
	@Autowired
	private IDynamicFormService dynamicFormService;

	/**
	 * 查询PacpModule数据
	 * @param pageNum 页码数
	 * @param pageSize 页大小
	 * @param modelInfo 查询信息
	 * @return PageInfo<Map<String, Object>>
	 * @throws PacpModuleException
	 */
	@Override
	public PlatformPageInfo<Map<String, Object>> queryPacpModules(int pageNum, int pageSize, Map<String, Object> modelInfo) throws PacpModuleException {
		try {
			modelInfo = modelHandel(modelInfo);
			DataHelper.startPage(pageNum, pageSize);
			// Each order entry is a map with field and direction. Entries that fail isSafeOrder
			// are dropped silently, and the rest are joined with commas, with the direction kept
			// as sent. Example: [{CJSJ, desc}, {"MKMC;x", asc}, {XH, ASC}] gives "CJSJ desc, XH
			// ASC".
			List<Map<String, Object>> orders = (List<Map<String, Object>>) modelInfo.get("order");
			StringBuffer orderByStr = new StringBuffer();
			if (CollectionUtils.isNotEmpty(orders)) {
				for (Map<String, Object> order : orders) {
					String field = MapUtils.getString(order, "field");
					String direction = MapUtils.getString(order, "direction");
					if (!isSafeOrder(field, direction)) {
						continue;
					}
					if (orderByStr.length() > 0) {
						orderByStr.append(", ");
					}
					orderByStr.append(field ).append(" " ).append(direction );
				}

			}
			// Paging is registered again once the order string is complete; an empty string is
			// passed when no entry survived the filter.
			DataHelper.startPage(pageNum, pageSize, orderByStr.toString());

			SQLUtils.fillLike(modelInfo, "MKMC");
			List<Map<String, Object>> results = bizModuleDAO.queryPacpModules(modelInfo);
			return new PlatformPageInfo(results);
		} catch (Exception e) {
			SysLog.error(getClass(), "查询PacpModule数据出错", e);
			throw new PacpModuleException("查询PacpModule数据出错", e);
		}
	}

	/**
	 * 根据Id查询PacpModule数据
	 * @param modelInfo id
	 * @return Map<String, Object>
	 * @throws PacpModuleException
	 */
	@Override
	public Map<String, Object> getPacpModuleById(Map<String, Object> modelInfo) throws PacpModuleException {
		try {
			// The DAO row comes back unchanged when it is null or empty, and also when the module
			// has no form relations, in which case GNZB and DZBD are absent.
			Map<String, Object> map = bizModuleDAO.getPacpModuleById(modelInfo);
			if(CollectionUtils.isEmpty(map)){
				return map;
			}
			// Relations are looked up by MKBXH, which is copied from XH into the caller's own map,
			// so callers such as isExist see that extra key afterwards.
			modelInfo.put("MKBXH", modelInfo.get("XH"));
			List<Map<String, Object>> relations = bizModuleDAO.queryFormRelations(modelInfo);
			if(CollectionUtils.isEmpty(relations)){
				return map;
			}
			String formKey = "MBBH";
			String formName = "MBMC";
			String versionKey = "BBH";
			List<Map<String, Object>> actionForms = new ArrayList<Map<String, Object>>();
			for(Map<String, Object> relation : relations){
				// SFMKZB "1" marks the main form, whose MBBH and MBMC become GNZB and GNZBMC; if
				// several rows carry "1", the last one wins. Every other row becomes one DZBD
				// entry carrying MBBH, the key saveFormRelation reads back when the module is
				// saved.
				if("1".equals(MapUtils.getString(relation, "SFMKZB"))){//业务关联表单
					map.put("GNZB", MapUtils.getString(relation, formKey));
					map.put("GNZBMC",  MapUtils.getString(relation, formName));
				} else {//动作表单
					Map<String, Object> actionForm = new HashMap<String, Object>();
					actionForm.put(formKey, MapUtils.getString(relation, formKey));
					actionForm.put(formName, MapUtils.getString(relation, formName));
					actionForm.put(versionKey, MapUtils.getString(relation, versionKey));
					actionForms.add(actionForm);
				}
			}
			// DZBD is set whenever any relation exists, as an empty list if all of them are
			// main-form rows.
			map.put("DZBD", actionForms);
			return map;
		} catch (Exception e) {
			SysLog.error(getClass(), "根据Id查询PacpModule数据出错", e);
			throw new PacpModuleException("根据Id查询PacpModule数据出错", e);
		}
	}

	/**
	 * 保存PacpModule数据
	 * @param model 保存信息
	 * @return
	 * @throws PacpModuleException
	 */
	@Override
	public int savePacpModule(Map<String, Object> model) throws PacpModuleException {
		try {
			model = modelHandel(model);
			int count = 0;
			// isExist chooses between update and insert based on XH; an empty-string XH always
			// leads to an insert.
			if(isExist(model)){
				// The update path only stamps XGSJ with the current time before it writes the row
				// and rewrites its relations.
				model.put("XGSJ", new Date(System.currentTimeMillis()));
				count = updatePacpModule(model);
			} else {
				createBaseInfo(model);
				// XH must be assigned before CDLJ and addPacpModule, because the menu path embeds
				// it and saveFormRelation uses it as the relations' MKBXH. Example: GNZB "F1" and
				// XH "X9" give "/dynamicform/viewresolvercontroller/render/F1?ywlcdybh=X9".
				model.put("XH", Toolkit.getID());
				if (StringUtils.isEmpty(MapUtils.getString(model, "MKXH"))) {
					model.put("MKXH", Toolkit.getID());
				}
				model.put("CDLJ", "/dynamicform/viewresolvercontroller/render/" +  MapUtils.getString(model, "GNZB") + "?ywlcdybh=" + MapUtils.getString(model, "XH"));
				count = addPacpModule(model);
			}
			// The count is the module row write plus every relation delete and insert made by
			// saveFormRelation.
			return count;
		} catch (Exception e) {
			SysLog.error(getClass(), "保存PacpModule数据出错", e);
			throw new PacpModuleException("保存PacpModule数据出错", e);
		}
	}
	
	/**
	 * 删除PacpModule数据
	 * @param infos 删除信息
	 * @return
	 * @throws PacpModuleException
	 */
	@Override
	public int deletePacpModule(Map<String, Object> infos) throws PacpModuleException {
		try {
			// Each entry under models contributes its XH, and all of them reach the DAO in a
			// single delete. If the models list is missing, iterating over it throws, and the
			// error is rethrown as PacpModuleException.
			List<String> delXhs = new ArrayList<String>();
			List<Map<String, Object>> modelInfos = (List<Map<String, Object>>) infos.get("models");
			for(Map<String, Object> modelInfo : modelInfos){
				delXhs.add(MapUtils.getString(modelInfo, "XH"));
			}
			Map<String, Object> info = new HashMap<String, Object>();
			info.put("delXHs", delXhs);
			return bizModuleDAO.deletePacpModule(info);
		} catch (Exception e) {
			SysLog.error(getClass(), "删除PacpModule数据出错", e);
			throw new PacpModuleException("删除PacpModule数据出错", e);
		}
	}

	/**
	 * 查询动态表单模板数据
	 * @param pageNum 页码数
	 * @param pageSize 页大小
	 * @param searchInfo 查询信息
	 * @return PageInfo<Map<String, Object>>
	 * @throws PacpModuleException
	 */
	@Override
	public PageInfo<Map<String, Object>> queryDtbds(int pageNum, int pageSize, Map<String, Object> searchInfo)
			throws PacpModuleException {
		try {
			// Sort entries are filtered and joined exactly as in queryPacpModules, but this search
			// map is not passed through modelHandel.
			DataHelper.startPage(pageNum, pageSize);
			List<Map<String, Object>> orders = (List<Map<String, Object>>) searchInfo.get("order");
			StringBuffer orderByStr = new StringBuffer();
			if (CollectionUtils.isNotEmpty(orders)) {
				for (Map<String, Object> order : orders) {
					String field = MapUtils.getString(order, "field");
					String direction = MapUtils.getString(order, "direction");
					if (!isSafeOrder(field, direction)) {
						continue;
					}
					if (orderByStr.length() > 0) {
						orderByStr.append(", ");
					}
					orderByStr.append(field).append(" ").append(direction);
				}

			}
			SQLUtils.fillLike(searchInfo, "MBMC");
			DataHelper.startPage(pageNum, pageSize, orderByStr.toString());
			List<Map<String, Object>> results = bizModuleDAO.queryDtbds(searchInfo);
			return new PlatformPageInfo(results);
		} catch (Exception e) {
			SysLog.error(getClass(), "查询动态表单模板数据出错", e);
			throw new PacpModuleException("查询动态表单模板数据出错", e);
		}
	}

	/**
	 * 保存流程定义相关数据
	 * @param model 保存数据
	 * @return
	 * @throws PacpModuleException
	 */
	@Override
	public int saveFlowDefinition(Map<String, Object> model) throws PacpModuleException {
		try {
			// An empty LCBH means a new flow: a fresh ID is assigned, initFlowBaseInfo fills the
			// default columns, and the workflow service inserts the row.
			String lcbh = MapUtils.getString(model, "LCBH");
			if(StringUtils.isEmpty(lcbh)){
				lcbh = Toolkit.getID();
				model.put("LCBH", lcbh);
				initFlowBaseInfo(model);
				workflowService.insertDefinition(model);
			} else {
				// Updates work on a copy, so that model keeps bizConfig, MKXH and MKBXH for the
				// steps below. The removed keys, including LCBH, CJR, CJSJ, SSXT, SFYX and token,
				// are not sent as column values to the dynamic form update.
				Map<String, Object> updateInfo = new HashMap<String, Object>();
				updateInfo.putAll(model);
				createBaseInfo(updateInfo);
				updateInfo.remove("LCBH");
				updateInfo.remove("CJR");
				updateInfo.remove("CJSJ");
				updateInfo.remove("SSXT");
				updateInfo.remove("SFYX");
				updateInfo.remove("token");
				updateInfo.remove("bizConfig");
				updateInfo.remove("MKXH");
				updateInfo.remove("MKBXH");
				Map<String, Object> dynaform = new HashMap<String, Object>();
				dynaform.put("table", "T_WORKFLOW_YWLCDY");
				dynaform.put("primaryColumn", "LCBH");
				dynaform.put("primaryValue", lcbh);
				dynaform.put("info", updateInfo);
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("dynaform", dynaform);
				dynamicFormService.update(data);
			}

			// The count starts at 1 for the definition write, whose own result is not read, then
			// adds deleted relations, inserted relations and the module update. Example: 2 old
			// relations, 2 configs of which 1 lacks LCZD, and one module row give 1+2+1+1 = 5, if
			// each insert reports one row.
			int count = 1;
			Map<String, Object> delInfos = new HashMap<String, Object>();
			delInfos.put("LCBH", lcbh);
			// Existing field relations of the flow are deleted before bizConfig is inserted, so
			// the stored set is replaced rather than merged.
			count += bizModuleDAO.deleteFlowBizRelation(delInfos );
			List<Map<String, Object>> bizConfigs = (List<Map<String, Object>>) model.get("bizConfig");
			// With no bizConfig the method returns here, after the delete, and the module row is
			// not linked to the flow.
			if(CollectionUtils.isEmpty(bizConfigs)){
				return count;
			}
			for(Map<String, Object> config : bizConfigs) {
				// Entries without LCZD are skipped. The rest are changed in place in the caller's
				// list: each gets a new BH, the flow's LCBH, base info, and an empty YWBDS if none
				// was sent.
				if(!config.containsKey("LCZD")){
					continue;
				}
				config.put("BH", Toolkit.getID());
				config.put("LCBH", lcbh);
				createBaseInfo(config);
				if(!config.containsKey("YWBDS")){
					config.put("YWBDS", "");
				}
				count += bizModuleDAO.addFlowBizRelation(config );
			}
			// The module row whose XH equals MKBXH is pointed at this flow through LCLXXH and
			// LCLXMC; this partial map goes to the same DAO update used for full module saves.
			Map<String, Object> updateInfo = new HashMap<String, Object>();
			updateInfo.put("LCLXXH", lcbh);// 流程类型序号
			updateInfo.put("LCLXMC", MapUtils.getString(model, "LCMC"));
			updateInfo.put("MKXH", MapUtils.getString(model, "MKXH"));
			updateInfo.put("XH", MapUtils.getString(model, "MKBXH"));
			createBaseInfo(updateInfo);
			count += bizModuleDAO.updatePacpModule(updateInfo );
			
			return count;
		} catch (Exception e) {
			SysLog.error(getClass(), "保存流程定义数据出错", e);
			throw new PacpModuleException("保存流程定义数据出错", e);
		}
	}

	/**
	 * 查询流程定义相关数据
	 * @param searchInfo 查询信息
	 * @return
	 * @throws PacpModuleException
	 */
	@Override
	public Map<String, Object> queryFlowDefine(Map<String, Object> searchInfo) throws PacpModuleException {
		// Reads the flow row by LCBH and attaches its field relations, labelled by
		// fillFieldExplain, under bizConfig, the same key saveFlowDefinition reads. Exceptions
		// here are not caught, logged or wrapped.
		Map<String, Object> mapInfo = new HashMap<String, Object>();
		Map<String, Object> tableInfo = new HashMap<String, Object>();
		tableInfo.put("table", "T_WORKFLOW_YWLCDY");
		tableInfo.put("primaryColumn", "LCBH");
		String lcbh = MapUtils.getString(searchInfo, "LCBH");
		tableInfo.put("primaryValue", lcbh);
		mapInfo.put("dynaform", tableInfo);
		Map<String, Object> map = dynamicFormService.get(mapInfo);
		List<Map<String, Object>> flowBizRelations = bizModuleDAO.queryFlowBizRelations(searchInfo );
		fillFieldExplain(flowBizRelations);
		map.put("bizConfig", flowBizRelations);
		return map;
	}
	
	/**
	 * 根绝流程类型查询已定义的流程（已定义的流程种类）
	 * @param searchInfo 查询信息
	 * @return 流程集合
	 * @throws PacpModuleException
	 */
	@Override
	public List<Map<String, Object>> queryAllFlow(Map<String, Object> searchInfo) throws PacpModuleException {
		// Hands the search map straight to the DAO, with no logging or wrapping of failures.
		return bizModuleDAO.queryAllFlow(searchInfo);
	}

	/**
	 * 排序字段只允许标识符，排序方向只允许asc/desc
	 */
	private boolean isSafeOrder(String field, String direction) {
		// A field must consist of letters, digits, underscores or dots, such as "t.CJSJ"; spaces,
		// quotes, parentheses and semicolons all fail. Direction is compared ignoring case, and a
		// null field or direction fails.
		return field != null && field.matches("[A-Za-z0-9_.]+")
				&& ("asc".equalsIgnoreCase(direction) || "desc".equalsIgnoreCase(direction));
	}

	private boolean isExist(Map<String, Object> map){
		// Returns false without a lookup when XH is the empty string. Otherwise only a null row
		// from getPacpModuleById counts as absent, and that lookup also adds MKBXH to the map and
		// can throw PacpModuleException.
		boolean result = true;
		if("".equals(MapUtils.getString(map, "XH"))){
			return false;
		}
		if(null == getPacpModuleById(map)){
			result = false;
		}
		return result;
	}
	
	/**
	 * Inserts the module row first, then its form relations, and sums both counts.
	 */
	private int addPacpModule(Map<String, Object> model){
		int count = bizModuleDAO.addPacpModule(model);
		count += saveFormRelation(model);
		return count;
	}
	
	/**
	 * Mirrors addPacpModule with an update, so the relations are rewritten in full on either path.
	 */
	private int updatePacpModule(Map<String, Object> model){
		int count = bizModuleDAO.updatePacpModule(model);
		count += saveFormRelation(model);
		return count;
	}
	
	private int saveFormRelation(Map<String, Object> model) {
		// An empty model writes nothing and returns 0.
		if (CollectionUtils.isEmpty(model)) {
			return 0;
		}
		int count = 0;
		String mkxhKey = "MKBXH";
		String mkxh = MapUtils.getString(model, "XH");
		// All relations whose MKBXH equals the module's XH are deleted first and then recreated,
		// so each save replaces them.
		Map<String, Object> deleteInfo = new HashMap<String, Object>();
		deleteInfo.put(mkxhKey, mkxh);
		count += bizModuleDAO.deleteFormRelation(deleteInfo);
		String xhKey = "XH";
		String formXhKey = "BDMBXH";
		String formFlagKey = "SFMKZB";
		// 保存模块主表单关联
		Map<String, Object> relation = new HashMap<String, Object>();
		// A main-form row with SFMKZB "1" and BDMBXH taken from GNZB is inserted on every save,
		// whether or not GNZB was sent.
		relation.put(xhKey, Toolkit.getID());
		relation.put(mkxhKey, mkxh);
		relation.put(formXhKey, MapUtils.getString(model, "GNZB"));
		relation.put(formFlagKey, "1");
		createBaseInfo(relation);
		count += bizModuleDAO.addFormRelation(relation);

		List<Map<String, Object>> list = (List<Map<String, Object>>) model.get("DZBD");
		if (CollectionUtils.isEmpty(list)) {
			return count;
		}
		// The map is cleared and reused for action forms. Each item gets every key rewritten: a
		// new XH, SFMKZB "0", and BDMBXH from its MBBH. Example: 2 old rows deleted, plus 1 main
		// and 2 action forms inserted, give 5.
		relation.clear();
		for (Map<String, Object> item : list) {
			relation.put(xhKey, Toolkit.getID());
			relation.put(mkxhKey, mkxh);
			relation.put(formXhKey, MapUtils.getString(item, "MBBH"));
			relation.put(formFlagKey, "0");
			createBaseInfo(relation);
			count += bizModuleDAO.addFormRelation(relation);
		}
		return count;
	}

	private Map<String, Object> modelHandel(Map<String, Object> model) {
		List<String> columns = new ArrayList<String>();
		for (String columnName : columns) {
			try {
				// Each listed column is converted in place: a Long is read as epoch milliseconds,
				// a non-empty string is parsed with Hutool's DateUtil.parseDate, and an empty
				// string becomes null. A failure is logged and leaves that column as it was.
				if (model.get(columnName) instanceof Long) {
					Date date = new Date((Long) model.get(columnName));
					model.put(columnName, date);
				} else if (!"".equals(MapUtils.getString(model, columnName))) {
					DateTime parseDate = DateUtil.parseDate(MapUtils.getString(model, columnName));
					Date date = new Date(parseDate.getTime());
					model.put(columnName, date);
				} else {
					model.put(columnName, null);
				}
			} catch (Exception e) {
				SysLog.error(getClass(), "PacpModule数据时间转换异常", e);
			}
		}
		return model;
	}

	private void initFlowBaseInfo(Map<String, Object> model) {
		// A null model is left alone.
		if (null == model) {
			return;
		}
		// Fills the fixed defaults of a new DynaForm workflow definition, overwriting any caller
		// values under these keys. PYJX is derived from LCMC, and SSXT comes from configuration,
		// with "ebcm" as the fallback.
		model.put("PYJX", PinYinHelper.getFIRSTLETTER(MapUtils.getString(model, "LCMC")));
		model.put("QXDW", "Day");
		model.put("LCSXL", "com.fenrito.dynamicform.workflow.DynamicFormWorkflow");
		model.put("SFFW", "0");
		model.put("SSXT", Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId", "ebcm"));
		model.put("SFYX", "1");
		model.put("SFYXZDYLZ", "0");
		model.put("SFYZDZWCQK", "0");
		model.put("QDYMLX", "URL");
		model.put("YWNRYMLX", "URL");
		model.put("XRYMLX", "URL");
		model.put("LCMK", "DynaForm");
		model.put("BZ", "");
		model.put("SSBM", "");
		model.put("SJYWNRYM", "");
		model.put("SJJKSXL", "");
		model.put("XSTPLJ", "");
		createBaseInfo(model);
	}

	private void fillFieldExplain(List<Map<String, Object>> list) {
		if (CollectionUtils.isEmpty(list)) {
			return;
		}
		String lczd;
		String explain;
		// Each relation gets YWMC from its LCZD. Rows for dwmc get isDisable true and isDisable2
		// false, rows for workflowId and businessId get both flags true, and any other row gets
		// neither flag. Example: "businessId" gives "业务编号" with both flags true.
		for (Map<String, Object> map : list) {
			lczd = MapUtils.getString(map, "LCZD");
			explain = getExplain(lczd);
			map.put("YWMC", explain);
			if ("单位名称/任务名称".equals(map.get("YWMC"))) {
				map.put("isDisable", true);
				map.put("isDisable2", false);
			} else if ("业务编号".equals(map.get("YWMC")) || "流程实例编号".equals(map.get("YWMC"))) {
				map.put("isDisable", true);
				map.put("isDisable2", true);
			}
		}
	}

	private String getExplain(String lczd) {
		// keys and values are parallel arrays, so a new field must go at the same index in both.
		// Matching is case-sensitive, and an empty, null or unknown LCZD yields "".
		if (StringUtils.isEmpty(lczd)) {
			return "";
		}
		String[] keys = { "dwdz", "dwbh", "frdb", "frdh", "frsj", "fryx", "jdb", "lxr", "lxrdh", "lxrsj", "lxryx",
				"rwms", "slr", "xzqh", "ywbm", "orgId", "yzbm", "workflowId", "businessId", "dwmc" };
		String[] values = { "单位地址", "单位编号", "法人代表", "法人电话", "法人手机", "法人邮箱", "街道办", "联系人", "联系人电话", "联系人手机",
				"联系人邮箱", "任务描述", "受理人", "行政区划", "业务部门", "组织代码", "邮政编码", "流程实例编号", "业务编号", "单位名称/任务名称" };
		int index = -1;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(lczd)) {
				index = i;
				break;
			}
		}
		return index < 0 ? "" : values[index];
	}
}
