/*
 * Manages application modules, held as column-keyed maps, together with the configuration that
 * belongs to them. Saving writes the module row and mirrors its XH and MKMC into a common-code
 * entry of set "DMJ_SSMK"; deleting removes both. The list queries for forms, workflows and query
 * configs run a paged DAO query and then add derived fields to each row, such as record counts,
 * per-type workflow counts, a configuration check result and a shortened menu path. exports
 * gathers everything a module owns into one map, and saveImports reads those keys back in a fixed
 * order, writing each group by upsert or by delete-then-insert. Every DAO call goes through
 * getAppModuleDAO, which picks a data-source-specific bean by name.
 */
package com.fenrito.pacp.appmodule.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicform.service.IElementService;
import com.fenrito.dynamicservice.servlet.ServiceCache;
import com.fenrito.pacp.appmodule.dao.AppModuleDAO;
import com.fenrito.pacp.appmodule.dao.AppmoduleImportExportDAO;
import com.fenrito.pacp.appmodule.exception.AppModuleException;
import com.fenrito.pacp.appmodule.service.IAppModuleService;
import com.fenrito.pacp.bizmodule.dao.PacpModuleDAO;
import com.fenrito.pacp.commonlayout.service.ICommonLayoutService;
import com.fenrito.pacp.dynamicsearch.service.IDynamicSearchService;
import com.fenrito.pacp.fullsearch.dao.FullSearchDAO;
import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.queryservice.design.service.IDynamicQueryService;
import com.fenrito.platform.common.component.tree.service.ITree;
import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.datamonitor.datachange.dao.DataChangeDAO;
import com.fenrito.platform.datamonitor.datachange.exception.DataChangeException;
import com.fenrito.platform.dynamicform.ds.DtsEntity;
import com.fenrito.platform.dynamicform.ds.DtsHelper;
import com.fenrito.platform.dynamicform.ds.ExportForm;
import com.fenrito.platform.rms.menu.dao.MenuDAO;
import com.fenrito.platform.rms.menu.exception.MenuException;
import com.fenrito.platform.rms.user.exception.UserException;
import com.fenrito.platform.system.commoncode.cache.CommonCodeCache;
import com.fenrito.platform.system.commoncode.dao.CommonCodeDAO;
import com.fenrito.platform.system.commoncode.model.NewCommonCodeFormat;
import com.fenrito.platform.system.commoncode.service.ICommonCodeService;
import com.fenrito.platform.system.commoncode.service.impl.CodeNoticeServiceImpl;
import com.fenrito.platform.workflow.definition.service.IWorkflowConfigService;
import com.fenrito.platform.workflow.definition.service.IWorkflowDefineService;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "AppModuleService". As an ITree it serves getTreeData, which
 * returns a flat list of node maps.
 */
@Service("AppModuleService")
public class AppModuleServiceImpl extends BaseService implements IAppModuleService, ITree<Map<String, Object>> {
	/**
	 * Accepted values of the "dateType" parameter read by fillDateRange; each one sets how far
	 * back the statistics window reaches from yesterday.
	 */
	private static final String YEAR = "YEAR";
	private static final String MONTH = "MONTH";
	private static final String WEEK = "WEEK";
	/**
	 * Used for the "DMJ_SSMK" code entries: saveCommonCode when a module is inserted and
	 * deleteCommonCodes when one is deleted.
	 */
	@Autowired
	private ICommonCodeService commonCodeService;
	@Resource(name="CommonCodeCache")
	private CommonCodeCache cache;
	/**
	 * Only used for updateCommonCodeByDm when an existing module is saved again.
	 */
	@Autowired
	IDynamicSearchService dynamicSearchService;
	/**
	 * Used during import to replace full-text search config rows.
	 */
	@Autowired
	FullSearchDAO fullSearchDAO;
	/**
	 * Used by delWorkFlow to remove workflow definitions. The workflowService field below has the
	 * same type and handles reading, exporting and importing definitions.
	 */
	@Autowired
	IWorkflowDefineService workflowDefineService;
	@Autowired
	private IWorkflowDefineService workflowService;
	/**
	 * Primed and then queried in sequence by checkWorkFlow. Its check methods take no arguments,
	 * so the init calls made just before them must keep their order.
	 */
	@Autowired
	private IWorkflowConfigService workflowConfigService;
	@Autowired
	private IDynamicQueryService dynamicQueryService;
	@Autowired
	private ICommonLayoutService commonLayoutService;
	@Autowired
	private IElementService elementService;
	/**
	 * Reads and writes the per-form export groups (word report, search config, relations, data
	 * monitors, menus) for exports and saveImports.
	 */
	@Autowired
	private AppmoduleImportExportDAO appmoduleImportExportDAO;
	/**
	 * Reads and writes workflow links and the relations between flows, forms and business fields,
	 * on both export and import.
	 */
	@Autowired
	private PacpModuleDAO bizModuleDAO;
	/**
	 * Upserts imported menus, looking each one up by XH.
	 */
	@Autowired
	private MenuDAO menuDAO;
	/**
	 * Gives direct code-table access for export lookups and import upserts, alongside
	 * commonCodeService.
	 */
	@Autowired
	private CommonCodeDAO commonCodeDAO;
	@Resource(name="CodeNoticeServiceImpl")
	private CodeNoticeServiceImpl noticeService;
	/**
	 * Upserts data-monitor rows during import, choosing add or update through getDataChangeById.
	 */
	@Autowired
	private DataChangeDAO dataChangeDAO;
	
	@Override
	public Map<String, List<Map<String, Object>>> queryAppModules(Map<String, Object> modelInfo) throws AppModuleException {
		try {
			// Passing null selects the default-source DAO. The rows are then grouped so that rows
			// sharing both DMXH and DMMC land in one list.
			List<Map<String, Object>> modules = getAppModuleDAO(null).queryAppModules(modelInfo);
			//格式化数据信息，根据业务类型代码和业务类型映射
			return modules.parallelStream().collect(Collectors.groupingBy(new Function<Map<String, Object>, String>() {
				@Override
				public String apply(Map<String, Object> map) {
					// The group key joins both values with "#": DMXH "01" and DMMC "Finance" give
					// "01#Finance". groupingBy keeps row order inside each list, but the outer
					// map's key order does not follow row order.
					return MapUtils.getString(map, "DMXH")+"#"+MapUtils.getString(map, "DMMC");
				}
			}));
		}catch (Exception e) {
			// Any failure, including a DAO error, is logged and rethrown as AppModuleException
			// with the cause attached.
			LoggerUtil.error(this.getClass(), "查询列表异常", e);
			throw new AppModuleException("查询列表异常", e);
		}				
	}

	@Override
	public Map<String, Object> getAppModuleById(Map<String, Object> modelInfo) throws AppModuleException {
		try {
			// isExist treats a null result from this lookup as "no such module", so the
			// insert-or-update choice in saveAppModule depends on it.
			return getAppModuleDAO(null).getAppModuleById(modelInfo);
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询异常", e);
			throw new AppModuleException("查询异常", e);
		}			
	}
	
	
	@Override
	public Map<String, Object> saveAppModule(Map<String, Object> model) throws AppModuleException {		
		try {
			// 日期处理，保存到数据库中
			model = this.modelHandel(model);
			// A non-empty XH that already has a row means update; an empty XH, or one with no row,
			// means insert. In both branches the common-code entry is written after the module
			// row.
			if(isExist(model)) {
				this.updateBaseInfo(model);
				getAppModuleDAO(null).updateAppModule(model);
				updateCommonCode(model);
			}else {
				this.createBaseInfo(model);
				// XH must be set before the insert because addCommonCode copies it into the code
				// entry's DM. An import that brings its own XH keeps it, so the key survives
				// export and re-import.
				if(StringUtils.isEmpty(MapUtils.getString(model, "XH"))) {
					model.put("XH", Toolkit.getID());
				}
				getAppModuleDAO(null).addAppModule(model);
				addCommonCode(model);
			}		
			// The caller gets the same map back. It now holds any generated XH and, after an
			// insert, the "addDataList" key added by addCommonCode.
			return model;
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "保存模块信息异常", e);
			throw new AppModuleException("保存模块信息异常", e);
		}			
	}
	/**
	 * 添加所属模块公共代码值信息
	 * @param param
	 */
	private void addCommonCode(Map<String, Object> param) {
		try {
			// Builds a single code entry in code set "DMJ_SSMK", with DM set to the module XH and
			// DMMC set to MKMC.
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("DM", MapUtils.getString(param, "XH"));
			map.put("DMJBH", "DMJ_SSMK");
			map.put("DMMC", MapUtils.getString(param, "MKMC"));
			List<Map<String,Object>> addDataList = new ArrayList<Map<String,Object>>();
			addDataList.add(map);
			// The entry list is stored in the module map itself and the whole map is passed on, so
			// the module map still holds "addDataList" afterwards.
			param.put("addDataList", addDataList);
			commonCodeService.saveCommonCode(param);
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "保存公共代码值信息异常", e);
			throw new AppModuleException("保存公共代码值信息异常", e);
		}	
	}
	/**
	 * 更新所属模块公共代码值信息
	 * @param param
	 */
	private void updateCommonCode(Map<String, Object> param) {
		try {
			// Only DM, the module XH, and DMMC, the current MKMC, are sent to
			// updateCommonCodeByDm.
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("DM", MapUtils.getString(param, "XH"));
			map.put("DMMC", MapUtils.getString(param, "MKMC"));
			//更新代码集值信息
			dynamicSearchService.updateCommonCodeByDm(map);
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "更新公共代码值信息异常", e);
			throw new AppModuleException("保存公共代码值信息异常", e);
		}	
	}

	@Override
	public int deleteAppModule(Map<String, Object> info) throws AppModuleException {		
		try {
			// The "DMJ_SSMK" code entry is removed before the module row, using the same XH that
			// addCommonCode stored as DM. The return value is the DAO's delete count.
			List<String> dmzList = new ArrayList<String>();
			dmzList.add(MapUtils.getString(info, "XH"));
			commonCodeService.deleteCommonCodes("DMJ_SSMK", dmzList);
			return getAppModuleDAO(null).deleteAppModule(info);
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "删除异常", e);
			throw new AppModuleException("删除异常", e);
		}
	}
	
	/**
	 * An XH equal to "" returns false without a lookup. Any other value goes through
	 * getAppModuleById, and a null result also gives false.
	 */
	private boolean isExist(Map<String,Object> model) {		
		boolean result = true;
		if("".equals(MapUtils.getString(model, "XH"))) {
			result = false;
			return result;
		}
		if(null == getAppModuleById(model)) {
			result = false;
		}
		return result;
	}

	private Map<String,Object>  modelHandel(Map<String,Object> model){		
		// 日期类型处理
		List<String> columns = new ArrayList<>();
		
		// For each listed column: a Long is read as epoch milliseconds and becomes a Date, a
		// non-empty string is parsed with hutool's DateUtil.parseDate, and an empty string becomes
		// null. A value that fails to parse is logged and left unchanged, so one bad column does
		// not stop the rest.
		for(String columnName : columns) {
			try {
				if(model.get(columnName) instanceof Long) {
					Date date = new Date((Long)model.get(columnName));
					model.put(columnName, date);
				}else {
					if(!"".equals(MapUtils.getString(model, columnName))) {
						DateTime parseDate = DateUtil.parseDate(MapUtils.getString(model, columnName));
						Date date = new Date(parseDate.getTime());
						model.put(columnName, date);
					}else {
						model.put(columnName, null);
					}
				}
			}catch (Exception e) {
				LoggerUtil.error(this.getClass(), "日期类型处理异常！", e);
			}			
		}
		return model;
	}
	
	public List<Map<String, Object>> getTreeData(Map<String, Object> params) throws MenuException {
		try {
			// The root node always comes first, with id "ROOT", an empty pId and the configured
			// system name. The menu rows from the DAO follow it.
			Map<String, Object> systemMap = new HashMap<String, Object>();
			String systemName = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemName");
			systemMap.put("id", "ROOT");
			systemMap.put("pId", "");
			systemMap.put("name", systemName);
			systemMap.put("type", "system");
			systemMap.put("isParent", "true");
			systemMap.put("CDKEY", "bd.sys");
			systemMap.put("SSXT", "8");

			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			result.add(systemMap);

			List<Map<String, Object>> menuList = getAppModuleDAO(null).findMenuTree(params);

			// Rows whose SFYX is "0" are dropped only when hasInvalidMenu is the string "false",
			// in any case. A missing flag keeps every row, and a non-String flag fails the cast
			// and surfaces as MenuException.
			if ("false".equalsIgnoreCase((String) params.get("hasInvalidMenu"))) {
				Iterator<Map<String, Object>> it = menuList.iterator();
				// Rows are removed through the iterator so the list can shrink while it is walked.
				// Appending "" turns a numeric 0 into "0" and a null into "null", so numeric and
				// string flags compare alike.
				while (it.hasNext()) {
					Map<String, Object> menu = it.next();
					if ("0".equals(menu.get("SFYX") + "")) {
						it.remove();
					}
				}
			}

			result.addAll(menuList);

			return result;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "获取菜单树组件数据异常", ex);
			throw new MenuException("获取菜单树组件数据异常", ex);
		}
	}

	@Override
	public PlatformPageInfo<Map<String, Object>> queryDynaFormList(Map<String, Object> modelInfo) {
		try {
			// pageNum and pageSize are read as ints and passed to DataHelper.startPage just before
			// the list query.
			int pageNum = MapUtils.getInt(modelInfo, "pageNum");
			int pageSize = MapUtils.getInt(modelInfo, "pageSize");
			DataHelper.startPage(pageNum, pageSize);
			DataHelper.startPage(pageNum,pageSize);
			// Both flags are written into the caller's map as extra query conditions, so the map
			// still holds them after the call.
			modelInfo.put("SFZSBB", "1");
			modelInfo.put("SFZXBB", "1");
			List<Map<String, Object>> results = getAppModuleDAO(null).queryDynaFormList(modelInfo);
			for(Map<String,Object> mData : results){
				// Rows naming a table in GTB get a record count in BDSJL. The count runs on the
				// DAO picked from the row's own DATASOURCE, so each table is counted in the source
				// the row names.
				if(null!=mData&&StringUtils.isNotEmpty(MapUtils.getString(mData, "GTB"))){
					try {
						//数据总量
						mData.put("BDSJL", getAppModuleDAO(mData).queryCount(mData));
					} catch (Exception e) {
						// A failed count marks the row instead of failing the page: BDSJL becomes
						// "表未创建" and JKDXBH becomes "notb".
						mData.put("BDSJL", "表未创建");
						mData.put("JKDXBH", "notb");
						LoggerUtil.error(this.getClass(),MapUtils.getString(mData, "GTB")+ "表不存在",e);
					}
				}
				String cdlj = MapUtils.getString(mData, "CDLJ");
				if(StringUtils.isNotEmpty(cdlj)) {
					// Keeps the path from its last "/" onward: "/a/b/f1" gives "/f1" and
					// SIMPLECDLJ "   ...render/f1". A CDLJ without "/" gives index -1, substring
					// throws, and the whole call fails as AppModuleException.
					String formId = cdlj.substring(cdlj.lastIndexOf("/"), cdlj.length());
					String simpleCdlj = "   ...render"+formId;
					mData.put("SIMPLECDLJ", simpleCdlj);
				}
			}
			NewCommonCodeFormat codeFormat = new NewCommonCodeFormat() ;
			return new PlatformPageInfo<Map<String, Object>>(results, "yyyy-MM-dd HH:mm:ss",codeFormat);
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询列表异常", e);
			throw new AppModuleException("查询列表异常", e);
		}
	}

	/**
	 * 查询流程列表信息
	 */
	@Override
	public PlatformPageInfo<Map<String, Object>> queryWorkFlowList(Map<String, Object> param){
		try {
			int pageNum = MapUtils.getInt(param, "pageNum");
			int pageSize = MapUtils.getInt(param, "pageSize");
			DataHelper.startPage(pageNum, pageSize);
			// The LCMC filter is rewritten by SQLUtils.fillLike before the paged workflow query.
			SQLUtils.fillLike(param, "LCMC");
			List<Map<String, Object>> results = getAppModuleDAO(null).queryWorkFlowList(param);			
			//待办数量				
			List<Map<String,Object>> db = getAppModuleDAO(null).queryWorkflowDbNumber();
			//已办数量
			List<Map<String,Object>> yb = getAppModuleDAO(null).queryProcessedWorkflow();
			//办结数量
			List<Map<String,Object>> bj = getAppModuleDAO(null).queryFinishedWorkflow();
			// The pending, processed and finished lists are loaded once for the whole page and
			// filtered per row below. tempMap is reused across rows because both of its keys are
			// overwritten on each pass.
			Map<String,Object> tempMap = new HashMap<>();
			for(Map<String,Object> map : results) {
				// A null LCLXXH makes the counting helpers call equals on null, which throws and
				// fails the whole list.
				String lcbh = MapUtils.getString(map, "LCLXXH");
				//流程是否配置好的信息
				map.putAll(checkWorkFlow(lcbh));
				//获取每个流程类型的发起、办理、办结数量
				map.putAll(queryWorkflowTypeNumber(lcbh,db,yb,bj));
				// The three overloads write different keys (fqsl, blsl and bjsl), so none
				// overwrites another. Example: one pending row for the type with NUM 3, two
				// processed rows and one finished row give fqsl 6, blsl 5 and bjsl 1.
				map.putAll(queryWorkflowTypeNumber(lcbh,db,yb));
				map.putAll(queryWorkflowTypeNumber(lcbh,bj));
				// QX is set to the current time for each row before the DAO adds its own count
				// columns for this type.
				tempMap.put("QX", new Date());
				tempMap.put("LCLXBH", lcbh);
				map.putAll(getAppModuleDAO(null).queryZsZcCsBjNumber(tempMap));		
			}			
			return new PlatformPageInfo<Map<String, Object>>(results);
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询流程列表信息异常", e);
			throw new AppModuleException("查询流程列表信息异常", e);
		}
		
	}
	/**
	 *  获取每个流程类型中办结的流程数量
	 * @param lcbh 流程类型编号
	 * @return
	 */
	private Map<String,Object> queryWorkflowTypeNumber(String lcbh,List<Map<String,Object>> bj){
		try {
			Map<String,Object> tempMap  = new HashMap<>();
			//办结数量
			int number = 0;
			// Counts the finished rows whose LCLXBH equals lcbh: two matches give bjsl 2, and no
			// match gives 0.
			for(Map<String,Object> map : bj) {
				if(lcbh.equals(MapUtils.getString(map, "LCLXBH"))) {
					number++;
				}
			}
			tempMap.put("bjsl", number);
			return tempMap;
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询办理中的流程数量异常", e);
			throw new AppModuleException("查询办理中的流程数量异常", e);
		}
	}
	/**
	 * 获取每个流程类型的发起总数信息
	 * @param lcbh 流程类型编号
	 * @return
	 */
	private Map<String,Object> queryWorkflowTypeNumber(String lcbh,List<Map<String,Object>> db,List<Map<String,Object>> yb,List<Map<String,Object>> bj){
		try {
			Map<String,Object> tempMap  = new HashMap<>();
			//发起数量
			int number = 0;
			// Starts from NUM of the first pending row for this type, with 0 as the default, and
			// stops at that row. Processed and finished rows then add one per matching row, not
			// their NUM.
			for(Map<String,Object> map : db) {
				if(lcbh.equals(MapUtils.getString(map, "LCLXBH"))) {					
					number = MapUtils.getBigDecimal(map, "NUM", 0).intValue();
					break;
				}
			}
			for(Map<String,Object> map : yb) {
				if(lcbh.equals(MapUtils.getString(map, "LCLXBH"))) {					
					number++;
				}
			}
			for(Map<String,Object> map : bj) {
				if(lcbh.equals(MapUtils.getString(map, "LCLXBH"))) {					
					number++;
				}
			}
			tempMap.put("fqsl", number);
			return tempMap;
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询流程发起数量异常", e);
			throw new AppModuleException("查询流程发起数量异常", e);
		}
	}
	/**
	 * 获取每个流程类型的办理总数信息
	 * @param lcbh 流程类型编号
	 * @return
	 */
	private Map<String,Object> queryWorkflowTypeNumber(String lcbh,List<Map<String,Object>> db,List<Map<String,Object>> yb){
		try {
			Map<String,Object> tempMap  = new HashMap<>();
			//办理数量 = 待办 + 已办
			int number = 0;
			// Starts the same way as the fqsl count, from NUM of the first pending row, then adds
			// one per processed row. Finished rows are left out.
			for(Map<String,Object> map : db) {
				if(lcbh.equals(MapUtils.getString(map, "LCLXBH"))) {					
					number = MapUtils.getBigDecimal(map, "NUM", 0).intValue();
					break;
				}
			}
			for(Map<String,Object> map : yb) {
				if(lcbh.equals(MapUtils.getString(map, "LCLXBH"))) {					
					number++;
				}
			}
			tempMap.put("blsl", number);
			return tempMap;
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询办理中的流程数量异常", e);
			throw new AppModuleException("查询办理中的流程数量异常", e);
		}
	}
	/**
	 *  获取流程是否配置好的信息
	 * @param lcbh
	 */
	private Map<String,Object> checkWorkFlow(String lcbh){				
		//获取流程配置信息
		List<String> errors = new ArrayList<String>();
		// Reads the stored definition as a map of lists, whose "steps" and "relations" entries
		// feed the config service.
		Map<String, List<Map<String, Object>>> mapList = workflowService.readWorkflowInfo(lcbh);
		// The config service is primed in this order: initSteps by type, initSteps with the steps,
		// then buildStepRelations. The check calls after it take no arguments, so this order has
		// to come first.
		workflowConfigService.initSteps(lcbh);
        //校验节点处理人设置是否正常
        List<Map<String, Object>> validSteps = mapList.get("steps");
        workflowConfigService.initSteps(lcbh, validSteps);
        List<Map<String, Object>> relations = mapList.get("relations");
        workflowConfigService.buildStepRelations(relations);
        String startInfos = workflowConfigService.checkStartInfo();
        // Collects a non-empty start-check message plus every message from the step, processor and
        // form checks. Any entry at all gives "配置有误"; no entries give "配置正确".
        if (!StringUtils.isEmpty(startInfos)) {
            errors.add(startInfos);
        }
                
        errors.addAll(workflowConfigService.checkStepsInfo());
        errors.addAll(workflowConfigService.checkStepsProcessor());
        errors.addAll(workflowConfigService.checkWorkflowForms());
        Map<String,Object> tempMap = new HashMap<>();
        if (CollectionUtils.isEmpty(errors)) {
            tempMap.put("check", "配置正确");
        }else {
        	 tempMap.put("check", "配置有误");
        }
        return tempMap;
	}
	
	@Override
	public PageInfo<Map<String, Object>> getFormConfig(Map<String, Object> param) throws AppModuleException {
		Connection conn = null;
		try {
			// Paging is set from pageNum and pageSize, and MC is rewritten by SQLUtils.fillLike,
			// before the config query runs.
			DataHelper.startPage(MapUtils.getInt(param, "pageNum"), MapUtils.getInt(param, "pageSize"));
			SQLUtils.fillLike(param, "MC");
			List<Map<String, Object>> dataList = getAppModuleDAO(null).getFormConfig(param);
            //数据库类型处理map值
			conn = this.getConnection();
        	String databaseName = conn.getMetaData().getDatabaseProductName();
			for(int i=0;i<dataList.size();i++) {
				Map<String,Object> data = dataList.get(i);
				// PZLB and PZCX are converted according to the product name: through
				// MapUtils.getClob for "Oracle" and "DM DBMS", and through MapUtils.getString for
				// "Microsoft SQL Server" and "MySql". Any other name leaves both values as the DAO
				// returned them.
				if ("Oracle".equals(databaseName) || "DM DBMS".equals(databaseName)) {
		        	dataList.get(i).put("PZLB", MapUtils.getClob(dataList.get(i), "PZLB"));
		        	dataList.get(i).put("PZCX", MapUtils.getClob(dataList.get(i), "PZCX"));
	        	}else if("Microsoft SQL Server".equals(databaseName)) {
	        		dataList.get(i).put("PZLB", MapUtils.getString(dataList.get(i), "PZLB"));
		        	dataList.get(i).put("PZCX", MapUtils.getString(dataList.get(i), "PZCX"));
	        	}else if("MySql".equals(databaseName)) {
	        		dataList.get(i).put("PZLB", MapUtils.getString(dataList.get(i), "PZLB"));
		        	dataList.get(i).put("PZCX", MapUtils.getString(dataList.get(i), "PZCX"));
	        	}
				String cdlj = MapUtils.getString(data, "CDLJ");
				if(StringUtils.isNotEmpty(cdlj)) {
					// Uses the same shortening as the form list but with a "showview" prefix:
					// "/q/list9" gives "   ...showview/list9".
					String formId = cdlj.substring(cdlj.lastIndexOf('/'), cdlj.length());
					String simpleCdlj = "   ...showview"+formId;
					data.put("SIMPLECDLJ", simpleCdlj);
				}
			}
			NewCommonCodeFormat codeFormat = new NewCommonCodeFormat() ;
        	return new PlatformPageInfo<Map<String, Object>>(dataList, "yyyy-MM-dd HH:mm:ss",codeFormat);
		}catch (Exception ex) {
			// Failures are logged with the request map and rethrown as an AppModuleException
			// without the cause attached.
			LoggerUtil.error(this.getClass(), "获取动态查询列表配置信息失败" + param);
			throw new AppModuleException();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LoggerUtil.error(this.getClass(), "获取动态查询列表配置信息失败" + param);
			}
		}
	}

	//直接返回数据源jdbc/default的连接
	private Connection getConnection() throws SQLException {
		// The caller owns the returned connection and must close it, as getFormConfig does in its
		// finally block.
		return ((DataSource) Toolkit.getSpringBean("jdbc/default")).getConnection();
	}

	@Override
	public int delWorkFlow(List<String> flowTypes) throws AppModuleException {
		try {
		    int count = 0;
		    // For each type, the module-side row is removed through the DAO before the workflow
		    // definition. The count equals the number of types handled, and is 0 for an empty
		    // list. A failure partway through throws, and types already handled are not revisited.
		    for (String flowType : flowTypes) {
		    	getAppModuleDAO(null).delWorkFlow(flowType);
		    	workflowDefineService.deleteWorkflow(flowType);
		        count++;
		    }
		    return count;
		}catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "删除流程失败" +flowTypes, ex);
			throw new AppModuleException();
		}
	}
	
	@Override
	public List<Map<String, Object>> getMenuVisits(Map<String, Object> param) {
		try {
			// Passes the filter map straight to the default-source DAO and wraps any error as
			// AppModuleException.
			return getAppModuleDAO(null).getMenuVisits(param);
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取模块菜单访问记录统计异常", e);
			throw new AppModuleException("获取模块菜单访问记录统计异常", e);
		}				
	}

	@Override
	public List<Map<String, Object>> queryStatisticsData(Map<String, Object> searchInfo) throws DataChangeException {
		try {
			// fillDateRange adds JLSJ_START and JLSJ_END to the caller's map before the change
			// query reads it.
			fillDateRange(searchInfo);
			return getAppModuleDAO(null).queryModuleChange(searchInfo);
		} catch (Exception e) {
			// Only the message is logged here; the cause is carried inside the
			// DataChangeException.
			SysLog.error(this.getClass(), "查询模块数据量统计数据异常");
			throw new DataChangeException("查询模块数据量统计数据异常", e);
		}
	}
	
	private void fillDateRange(Map<String, Object> param) {
		try {
			if(null == param) {
				return;
			}
			String dateType = MapUtils.getString(param, "dateType");
			// Nothing is added when dateType is blank. Otherwise the window ends at yesterday
			// truncated to midnight and starts one year, month or week earlier plus one day. For
			// WEEK, with yesterday as day D, the start is D-6 and the end is D, both at midnight.
			if(StringUtils.hasText(dateType)) {
				Date endDate = DateUtils.truncate(DateUtil.yesterday(),Calendar.DATE);
				Date startDate = null;
				if(YEAR.equals(dateType)) {
					startDate = DateUtils.addDays(DateUtils.addYears(endDate, -1), 1);
				}else if(MONTH.equals(dateType)) {
					startDate = DateUtils.addDays(DateUtils.addMonths(endDate, -1), 1);
				}else if(WEEK.equals(dateType)) {
					startDate = DateUtils.addDays(DateUtils.addWeeks(endDate, -1), 1);
				}
				param.put("JLSJ_START", startDate);
				param.put("JLSJ_END", endDate);
			}
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(), "填充时间查询区间数据异常", e);
			// A failure here surfaces as UserException, which queryStatisticsData then wraps in a
			// DataChangeException.
			throw new UserException("填充时间查询区间数据异常", e);
		}
	}

	@Override
	public Map<String, Object> getIconList(Map<String, Object> params) throws AppModuleException {
		Map<String, Object> result = new HashMap<String,Object>();
		try {
			String realPath = Toolkit.getWebRootPath();
			// Icon names come from two places, appended in order: files in the web root's icons
			// folder, then matching classpath resources under META-INF/resources from every jar,
			// via classpath*. Names containing ".svn" are skipped, and a name found in both places
			// is listed twice.
			File[] files = new File(realPath+"resources/pacp/appmodule/icons/").listFiles();
			List<String> picList = new ArrayList<String>();
	        // listFiles returns null when the folder is missing or is not a directory; in that
	        // case the folder contributes no names.
	        if((null != files) && (files.length>0)) {
	        	for(int i=0;i<files.length;i++) {
	        		if(files[i].getName().indexOf(".svn")>-1) continue;
	        		 picList.add(files[i].getName());
	        	}
			}
	        //读取项目内置的
	        String imagePath = "/META-INF/resources/resources/pacp/appmodule/icons/*";
	        PathMatchingResourcePatternResolver patternResolver = new PathMatchingResourcePatternResolver();
	        org.springframework.core.io.Resource[] resources = patternResolver.getResources("classpath*:" + imagePath);
	        if((null != resources) && (resources.length>0)) {
	        	for(org.springframework.core.io.Resource resource : resources) {
	        		if(resource.getFilename().indexOf(".svn")>-1) continue;
	        		picList.add(resource.getFilename());
	        	}
			}
	        result.put("data", picList);
		} catch (IOException e) {
			LoggerUtil.error(this.getClass(), "获取图标配置信息错误：" + e.getMessage(), e);
		}
		return result;
	}
	
	@Override
	public Map<String, Object> exports(Map<String, Object> param) throws AppModuleException {
		Map<String, Object> results = new HashMap<String, Object>();
		try {
			// An empty param skips everything and returns an empty map; otherwise XH selects the
			// module.
			if(CollectionUtils.isNotEmpty(param)) {
				String xh = MapUtils.getString(param, "XH");
				//模块基本信息
				Map<String, Object> moduleInfo = getAppModuleDAO(null).getAppModuleById(param);
				results.put("moduleInfo", moduleInfo);
				//模块所属代码集值信息
				param.clear();
				param.put("DMJBH", "DMJ_SSMK");
				param.put("DM", xh);
				List<Map<String, Object>> ssmkInfoList = commonCodeDAO.findCommonCodes(param);
				results.put("ssmkInfoList", ssmkInfoList);
				//模块所属分组信息
				String ssfz = MapUtils.getString(moduleInfo, "SSFZ");
				param.clear();
				param.put("DMJBH", "PACP_SSFZ");
				param.put("DM", ssfz);
				List<Map<String, Object>> ssfzInfoList = commonCodeDAO.findCommonCodes(param);
				results.put("ssfzInfoList", ssfzInfoList);
				//模块下表单信息
				param.clear();
				param.put("moduleXH", xh);
				// The module's forms are listed by moduleXH. Every form adds to the shared lists,
				// so each group exported below is the union over all forms.
				List<Map<String, Object>> formConfigList = getAppModuleDAO(null).queryDynaFormList(param);
				List<DtsEntity> formInfoList = new ArrayList<DtsEntity>(formConfigList.size());
				List<Map<String, Object>> wordReportTemplateList = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> wordReportDataSetgxList = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> wordReportDataSetList = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> wordReportVersionList = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> searcherConfiList = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> moduleFormRelationList = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> moduleAndWorkflowList = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> workFlowDefinedList = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> workFlowColumnList = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> dataMonitorList = new ArrayList<Map<String, Object>>();
				
				
				for(Map<String, Object> formConfig:formConfigList){
					//导出表单信息以模板拼接形式导出
					String mbbh = MapUtils.getString(formConfig, "MBBH");
					// A form with a template number in MBBH is exported as a DtsEntity through
					// ExportForm and brings along its word report, search config, relation and
					// workflow rows. A form without MBBH contributes only data-monitor rows.
					if(StringUtils.isNotEmpty(mbbh)) {
						DtsEntity entity = ExportForm.processItem(mbbh);
						formInfoList.add(entity);
						//导出wordReport组件
						List<Map<String, Object>> wordReportTemplates = appmoduleImportExportDAO.queryWordReportTemplate(formConfig );
						wordReportTemplateList.addAll(wordReportTemplates);
						List<Map<String, Object>> wordReportDataSetgxs = appmoduleImportExportDAO.queryWordReportDataSetgx(formConfig);
						wordReportDataSetgxList.addAll(wordReportDataSetgxs);

						List<Map<String, Object>> wordReportDataSets = appmoduleImportExportDAO.queryWordReportDataSet(formConfig);
						wordReportDataSetList.addAll(wordReportDataSets);

						List<Map<String, Object>> wordReportVersions = appmoduleImportExportDAO.queryWordReportVersion(formConfig);
						wordReportVersionList.addAll(wordReportVersions);
						
						//导出全文检索配置组件
						List<Map<String, Object>> searcherConfis = appmoduleImportExportDAO.querySearcherConfig(formConfig);
						searcherConfiList.addAll(searcherConfis);
						//导出表单与业务模块关联
						List<Map<String, Object>> moduleFormRelations = appmoduleImportExportDAO.queryModuleFormRelation(formConfig);
						moduleFormRelationList.addAll(moduleFormRelations);	
						//导出模块与工作流关联
						List<Map<String, Object>> moduleAndWorkflows = appmoduleImportExportDAO.queryModuleAndWorkflow(formConfig);
						moduleAndWorkflowList.addAll(moduleAndWorkflows);
						//导出模块对应的已设计的流程定义
						List<Map<String, Object>> workFlowDefineds = new ArrayList<Map<String, Object>>();
						// For each linked workflow type in LCLXXH, the definition and its
						// business-field relations are exported. A type linked from several forms
						// is collected once per form.
						for(Map<String, Object> moduleAndWorkflow:moduleAndWorkflows){
							String flowType = MapUtils.getString(moduleAndWorkflow, "LCLXXH");
							if(StringUtils.isNotEmpty(flowType)) {
								 Map<String, Object> map = workflowService.queryWorkflowById(flowType);
								 workFlowDefineds.add(map);
								 //流程与业务表字段/组件关联关系
								 Map<String, Object> queryParam = new HashMap<String, Object>();
								 queryParam.put("LCBH", flowType);
								 List<Map<String, Object>> queryFlowBizRelations = bizModuleDAO.queryFlowBizRelations(queryParam);
								 workFlowColumnList.addAll(queryFlowBizRelations);
							}
						}
						workFlowDefinedList.addAll(workFlowDefineds);
					}
					
					// Data-monitor rows are collected for any form with a table in GTB, whether or
					// not it has MBBH.
					if(StringUtils.isNotEmpty(MapUtils.getString(formConfig, "GTB"))) {
						//导出动态数据监控配置
						List<Map<String, Object>> dataMonitors = appmoduleImportExportDAO.queryDataMonitor(formConfig);
						dataMonitorList.addAll(dataMonitors);
					}
				}
				results.put("wordReportTemplateList", wordReportTemplateList);
				results.put("wordReportDataSetgxList", wordReportDataSetgxList);
				results.put("wordReportDataSetList", wordReportDataSetList);
				results.put("wordReportVersionList", wordReportVersionList);
				
				results.put("searcherConfiList", searcherConfiList);
				results.put("moduleFormRelationList", moduleFormRelationList);				
				// This key string must match the one saveImports reads for the workflow links.
				results.put("moduleAndWrokfloList", moduleAndWorkflowList);
				//设计的流程信息
				results.put("workFlowDefinedList", workFlowDefinedList);
				//流程与表单字段关系
				results.put("workFlowColumnList", workFlowColumnList);
				//数据监控
				results.put("dataMonitorList", dataMonitorList);	
				//表单设计器导出信息
				results.put("formInfoList", formInfoList);
				//导出动态查询列表
				param.clear();
				param.put("SSMK", xh);
				// The module's query configs (SSMK = XH) come from the DAO and are converted to
				// export form by the query service. The same SSMK map then selects the module's
				// menus.
				List<Map<String, Object>> queryConfigList = getAppModuleDAO(null).getFormConfig(param);
				List<Map<String, Object>> queryInfoList = dynamicQueryService.exports(queryConfigList);
				results.put("queryInfoList", queryInfoList);
				//导出菜单信息
				List<Map<String, Object>> menuList = appmoduleImportExportDAO.queryModulemenus(param);
				results.put("menuList", menuList);
				//导出设计页面信息
				Map<String, Object> commonLayoutParam = new HashMap<String, Object>();
				commonLayoutParam.put("SSMK", MapUtils.getString(moduleInfo, "XH"));
				List<Map<String, Object>> commonLayoutList = commonLayoutService.getLayoutPageInfoList(commonLayoutParam);
				results.put("commonLayoutList", commonLayoutList);
				//导出元数据配置信息
				Map<String, Object> elementMap = elementService.exports();
				results.put("elementMap", elementMap);
			}
			return results;
		} catch (Exception e) {
			// Any failure stops the export, and the partly filled results map is discarded.
			SysLog.alert(this.getClass(), "导出功能失败", e);
			throw new AppModuleException(e);
		}
	}
	/**
	 * 导入模块配置信息并写入数据库
	 * @param params
	 * @return 
	 */
	@Override
	public Map<String, Object> saveImports(Map<String, Object> params) throws AppModuleException {
		// Groups are imported in a fixed order: module, its codes, word reports, workflow
		// relations, full-text search, query lists, menus, data monitors, workflow definitions,
		// element metadata, layouts, and forms last. Fatal groups throw AppModuleException and
		// stop the import. Workflow definitions, element metadata, layouts and cache reloads only
		// record a "fail" message and continue. Because a fatal error throws, a "fail" entry
		// reaches the caller only from a non-fatal step, and a later one replaces an earlier one.
		Map<String, Object> responseMsg = new HashMap<>();
		try {
			try {//保存模块信息
				Map<String, Object> moduleInfo = (Map<String, Object>) params.get("moduleInfo");
				// saveAppModule upserts by XH, so importing a module whose XH already exists
				// updates that module instead of adding a second one.
				this.saveAppModule(moduleInfo);
			}catch (Exception e) {
				responseMsg.put("fail", "模块信息导入异常");
				LoggerUtil.error(this.getClass(), "模块信息导入异常：" + e.getMessage(), e);
				throw new AppModuleException(e);
			}
			try{
				List<Map<String, Object>> ssmkInfoList = (List<Map<String, Object>>)params.get("ssmkInfoList");
				List<Map<String, Object>> ssfzInfoList = (List<Map<String, Object>>)params.get("ssfzInfoList");
				if(CollectionUtils.isNotEmpty(ssmkInfoList)) {
					// Each code entry is upserted: findCommonCodes, using the entry itself as the
					// filter, decides between add and update.
					for(Map<String, Object> model :ssmkInfoList) {
						this.updateBaseInfo(model);
						List<Map<String, Object>> datas = commonCodeDAO.findCommonCodes(model);
						if(CollectionUtils.isEmpty(datas)) {
							commonCodeDAO.addCommonCode(model);
						}else {
							commonCodeDAO.updateCommonCode(model);
						}
					}
				}
				if(CollectionUtils.isNotEmpty(ssfzInfoList)) {
					for(Map<String, Object> model :ssfzInfoList) {
						List<Map<String, Object>> datas = commonCodeDAO.findCommonCodes(model);
						this.updateBaseInfo(model);
						if(CollectionUtils.isEmpty(datas)) {
							commonCodeDAO.addCommonCode(model);
						}else {
							commonCodeDAO.updateCommonCode(model);
						}
					}
				}
				try {
					// 重新加载公共代码缓存
					CacheTemplate cache = (CacheTemplate) Toolkit.getSpringBean("CommonCodeCache");
					if(cache != null) {
						cache.reload();
					}
				}catch (Exception e) {
					LoggerUtil.error(this.getClass(), "公共代码集缓存加载失败：" + e.getMessage(), e);
				}	
			}catch (Exception e) {
				responseMsg.put("fail", "所属模块、所属分组导入异常！");
				LoggerUtil.error(this.getClass(), "所属模块、所属分组导入异常：" + e.getMessage(), e);
				throw new AppModuleException(e);
			}
			
			//保存wordReport模板信息
			List<Map<String, Object>> wordReportTemplateList = (List<Map<String, Object>>)params.get("wordReportTemplateList");
			// Each template row is deleted and then reinserted, so a repeated import replaces rows
			// instead of adding copies. This loop has no inner try, so only an AppModuleException
			// from it is rewrapped by the outer catch; any other exception propagates as it is.
			if(CollectionUtils.isNotEmpty(wordReportTemplateList)) {
				for(Map<String, Object> model :wordReportTemplateList) {
					appmoduleImportExportDAO.deleteWordReportTemplate(model);
					appmoduleImportExportDAO.insertWordReportTemplate(model);
				}
			}
			

			try{//保存wordReport数据集及版本信息
				List<Map<String, Object>> wordReportDataSetgxList = (List<Map<String, Object>>)params.get("wordReportDataSetgxList");
				if(CollectionUtils.isNotEmpty(wordReportDataSetgxList)) {
					for(Map<String, Object> model :wordReportDataSetgxList) {
						appmoduleImportExportDAO.deleteWordReportDataSetgx(model);
						appmoduleImportExportDAO.insertWordReportDataSetgx(model);
					}
				}
				List<Map<String, Object>> wordReportDataSetList = (List<Map<String, Object>>)params.get("wordReportDataSetList");
				if(CollectionUtils.isNotEmpty(wordReportDataSetList)) {
					for(Map<String, Object> model :wordReportDataSetList) {
						appmoduleImportExportDAO.deleteWordReportDataSet(model);
						appmoduleImportExportDAO.insertWordReportDataSet(model);
					}
				}
				List<Map<String, Object>> wordReportVersionList = (List<Map<String, Object>>)params.get("wordReportVersionList");
				if(CollectionUtils.isNotEmpty(wordReportVersionList)) {
					for(Map<String, Object> model :wordReportVersionList) {
						appmoduleImportExportDAO.deleteWordReportVersion(model);
						appmoduleImportExportDAO.insertWordReportVersion(model);
					}
				}
				// The service cache is rebuilt after the word report rows change. A failure here
				// is recorded but does not stop the import.
				try {
					//加载服务缓存
					ServiceCache.initServiceCache();
				}catch (Exception e) {
					responseMsg.put("fail", "wordReport信息缓存加载异常！");
					LoggerUtil.error(this.getClass(), "wordReport信息缓存加载异常：" + e.getMessage(), e);
				}
			}catch (Exception e) {
				responseMsg.put("fail", "wordReport信息导入异常！");
				LoggerUtil.error(this.getClass(), "wordReport信息导入异常：" + e.getMessage(), e);
				throw new AppModuleException(e);
			}
			try{//流程定义相关
				List<Map<String, Object>> moduleAndWorkflowList = (List<Map<String, Object>>)params.get("moduleAndWrokfloList");
				if(CollectionUtils.isNotEmpty(moduleAndWorkflowList)) {
					for(Map<String, Object> model :moduleAndWorkflowList) {
						// Workflow links are upserted through getPacpModuleById, while form and
						// field relations are deleted and then reinserted.
						Map<String, Object> data = bizModuleDAO.getPacpModuleById(model);
						if(CollectionUtils.isEmpty(data)) {
							bizModuleDAO.addPacpModule(model);
						}else {
							bizModuleDAO.updatePacpModule(model);
						}
					}
				}
				List<Map<String, Object>> moduleFormRelationList = (List<Map<String, Object>>)params.get("moduleFormRelationList");
				if(CollectionUtils.isNotEmpty(moduleFormRelationList)) {
					for(Map<String, Object> model :moduleFormRelationList) {
						bizModuleDAO.deleteFormRelation(model);
						bizModuleDAO.addFormRelation(model);
					}
				}
				List<Map<String, Object>> workFlowColumnList = (List<Map<String, Object>>)params.get("workFlowColumnList");
				if(CollectionUtils.isNotEmpty(workFlowColumnList)) {
					for(Map<String, Object> model :workFlowColumnList) {
						bizModuleDAO.deleteFlowBizRelation(model);
						bizModuleDAO.addFlowBizRelation(model);
					}
				}
			}catch (Exception e) {
				responseMsg.put("fail", "流程定义信息导入异常！");
				LoggerUtil.error(this.getClass(), "流程定义信息导入异常：" + e.getMessage(), e);
				throw new AppModuleException(e);
			}
			try{//全文检索信息导入
				List<Map<String, Object>> searcherConfiList = (List<Map<String, Object>>)params.get("searcherConfiList");
				if(CollectionUtils.isNotEmpty(searcherConfiList)) {
					for(Map<String, Object> model :searcherConfiList) {
						// Search config rows follow the same delete-then-insert pattern.
						fullSearchDAO.deleteFullSearchIndex(model);
						fullSearchDAO.addFullSearchIndex(model);
					}
				}
			}catch (Exception e) {
				responseMsg.put("fail", "全文检索信息导入异常！");
				LoggerUtil.error(this.getClass(), "全文检索信息导入异常：" + e.getMessage(), e);
				throw new AppModuleException(e);
			}
			try{//列表导入
				List<Map<String, Object>> queryInfoList = (List<Map<String, Object>>)params.get("queryInfoList");
				if(CollectionUtils.isNotEmpty(queryInfoList)) {
					for(Map<String, Object> model :queryInfoList) {
						// Each exported query config is saved through the query service's
						// saveFormConfig instead of a direct DAO write.
						dynamicQueryService.saveFormConfig(model);
					}
				}
			}catch (Exception e) {
				responseMsg.put("fail", "列表信息导入异常");
				LoggerUtil.error(this.getClass(), "列表信息导入异常", e);
				throw new AppModuleException(e);
			}
			try{//菜单
				List<Map<String, Object>> menuList = (List<Map<String, Object>>)params.get("menuList");
				if(CollectionUtils.isNotEmpty(menuList)) {
					for(Map<String, Object> model :menuList) {
						// Before the upsert by XH, CDXH is copied from XH and CURRENTYHID from the
						// creator CJR, so the menu keeps the key it had when exported.
						model.put("CDXH", MapUtils.getString(model, "XH"));
						model.put("CURRENTYHID", MapUtils.getString(model, "CJR"));
						Map<String, Object> data = menuDAO.getMenuByXH(MapUtils.getString(model, "XH"));
						if(CollectionUtils.isEmpty(data)) {
							menuDAO.addMenu(model);
						}else {
							menuDAO.updateMenu(model);
						}
						
					}
					try {
						// The user menu cache is reloaded only when at least one menu was
						// imported; a failed reload is only logged.
						CacheTemplate cache = (CacheTemplate) Toolkit.getSpringBean("UserMenuCache");
						if(cache != null) {
							cache.reload();
						}
					}catch (Exception e) {
						LoggerUtil.error(this.getClass(), "菜单缓存加载失败：" + e.getMessage(), e);
					}	
				}

			}catch (Exception e) {
				responseMsg.put("fail", "菜单信息信息导入异常！");
				LoggerUtil.error(this.getClass(), "菜单信息导入异常：" + e.getMessage(), e);
				throw new AppModuleException(e);
			}

			try{//数据监控
				List<Map<String, Object>> dataMonitorList = (List<Map<String, Object>>)params.get("dataMonitorList");
				if(CollectionUtils.isNotEmpty(dataMonitorList)) {
					for(Map<String, Object> model :dataMonitorList) {
						// createBaseInfo runs for every monitor row, including rows that end up as
						// updates.
						this.createBaseInfo(model);
						Map<String, Object> data = dataChangeDAO.getDataChangeById(model);
						if(CollectionUtils.isEmpty(data)) {
							dataChangeDAO.addDataChange(model);
						}else {
							dataChangeDAO.updateDataChange(model);
						}
					}
				}
			}catch (Exception e) {
				responseMsg.put("fail", "数据监控信息导入异常！");
				LoggerUtil.error(this.getClass(), "数据监控信息导入异常：" + e.getMessage(), e);
				throw new AppModuleException(e);
			}
			try{
				//导入流程定义信息
				List<Map<String, List<Map<String, Object>>>> workFlowDefinedList = (List<Map<String, List<Map<String, Object>>>>)params.get("workFlowDefinedList");
				// The definitions list is passed on as found, with no emptiness check. Any failure
				// here is recorded but is not fatal.
				workflowService.insertWorkflowlist(workFlowDefinedList);
			}catch (Exception e) {
				responseMsg.put("fail", "设计流程导入异常");
				LoggerUtil.error(this.getClass(), "设计流程导入异常", e);
			}
			try {//元数据配置导入
				Map<String, Object> elementMap = (Map<String, Object>)params.get("elementMap");
				// Element metadata is saved only when the map is non-empty; errors here are not
				// fatal.
				if(CollectionUtils.isNotEmpty(elementMap)) {
					elementService.saveElement(elementMap);
				}

			}catch (Exception e) {
				responseMsg.put("fail", "元数据导入异常");
				LoggerUtil.error(this.getClass(), "元数据导入异常", e);
			}
			try {//设计页面导入
			    List<Map<String, Object>> commonLayoutList = (List<Map<String, Object>>)params.get("commonLayoutList");
				if(CollectionUtils.isNotEmpty(commonLayoutList)) {
					for(Map<String, Object> map:commonLayoutList){
						// Each layout page is saved through the layout service's import method;
						// errors here are not fatal.
						commonLayoutService.savelayoutpageforimport(map);
					}
				}
			}catch (Exception e) {
				responseMsg.put("fail", "设计页面导入异常");
				LoggerUtil.error(this.getClass(), "设计页面导入异常", e);
			}
			// 保存表单信息
			try {
				List<DtsEntity> formInfoList = (List<DtsEntity>)params.get("formInfoList");
				if(CollectionUtils.isNotEmpty(formInfoList)) {
					// Forms are imported last, on a connection from DataSourceHelper. A failure
					// here still aborts, after all the earlier groups have been written.
					DtsHelper.importd(DataSourceHelper.getConnection(), formInfoList);
				}
			}catch (Exception e) {
				responseMsg.put("fail", "表单信息导入异常！");
				LoggerUtil.error(this.getClass(), "表单信息导入异常：" + e.getMessage(), e);
				throw new AppModuleException(e);
			}
			// Reached only when no fatal step threw, so a non-fatal "fail" message can sit beside
			// "success".
			responseMsg.put("success", "导入成功！");
			return responseMsg;
		} catch (AppModuleException ex) {
			// The AppModuleException from any fatal step ends up here, where it is logged again
			// and wrapped once more.
			LoggerUtil.error(this.getClass(), ex.getMessage(), ex);
			throw new AppModuleException(ex);
		}
	}
	/**
	 * 获取模块配置信息适配器 依据DATASOURCE 确定 basePackage + DATASOURCE
	 * @param param 当前上下文数据
	 * @return 基础数据适配器
	 */
	private AppModuleDAO getAppModuleDAO(Map<String, Object> param) {
		// Resolves the DAO bean by name as basePackage plus the row's DATASOURCE, e.g. DATASOURCE
		// "jdbc/x" gives "com.fenrito.pacp.appmodule.dao.AppModuleDAO/jdbc/x". A null param, an
		// empty DATASOURCE or a null lookup falls back to the "jdbc/default" bean, so every caller
		// passing null uses the default source.
		String basePackage = "com.fenrito.pacp.appmodule.dao.AppModuleDAO/";
		AppModuleDAO appModuleDAO = null;
		if (param != null) {
			String realDataSourceName = MapUtils.getString(param, "DATASOURCE");
			if (StringUtils.isNotEmpty(realDataSourceName)) {
				appModuleDAO = (AppModuleDAO) Toolkit.getSpringBean(basePackage + realDataSourceName);
			}
		}
		if (appModuleDAO == null) {
			appModuleDAO = (AppModuleDAO) Toolkit.getSpringBean(basePackage + "jdbc/default");
		}
		return appModuleDAO;
	}
}
