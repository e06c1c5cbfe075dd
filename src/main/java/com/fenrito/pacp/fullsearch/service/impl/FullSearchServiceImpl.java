/*
 * Stores and reads the per-form full-search index settings. saveFullSearchIndex turns the page's
 * field checklist, title template and type values into one settings row. It inserts a new row with
 * config defaults when no xh is given and otherwise updates the row with that xh. Each public
 * method logs and rethrows FullSearchException; other exceptions pass through unlogged.
 */
package com.fenrito.pacp.fullsearch.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.pacp.fullsearch.dao.FullSearchDAO;
import com.fenrito.pacp.fullsearch.exception.FullSearchException;
import com.fenrito.pacp.fullsearch.service.IFullSearchService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FullSearchServiceImpl implements IFullSearchService {
	
	@Autowired
	private FullSearchDAO fullSearchDAO;
	
	@Override
	public List<Map<String, Object>> getAllColumnFields(String templateId) throws FullSearchException{
		try {
			// The template's MODELJSON is parsed into a map, templateId is added, and that map
			// becomes the column-info query parameter.
			Map<String, Object> model = getTemplateTableInfo(templateId);
			
			model.put("templateId", templateId);
			
			return fullSearchDAO.getColumnInfo(model);
		}
		catch (FullSearchException e) {
			SysLog.error(this.getClass(),"获取表单字段出错", e);
			throw e;
		}
		
	}
	/**
	 * 获取表单的表名和字段
	 * @param templateId
	 * @return
	 */
	private Map<String, Object> getTemplateTableInfo(String templateId) {
		Map<String, Object> rtMap = fullSearchDAO.getAllColumnFields(templateId);
		String modeljson = MapUtils.getString(rtMap, "MODELJSON");
		return JsonHelper.jsonString2Map(modeljson);
		
	}
	@Override
	public int saveFullSearchIndex(Map<String, Object> param) throws FullSearchException{
		try {
			// 摘要字段
			List<Map<String, Object>> columnList = (List<Map<String, Object>>)param.get("fields");
			// A null or empty fields list saves nothing and returns 0.
			if(!CollectionUtils.isNotEmpty(columnList) || columnList.size() <= 0){
				return 0;
			}
			StringBuffer fields =  new StringBuffer();
			Map<String, Object> templateMap = new HashMap<String, Object>();
			// Only entries whose isChecked reads as the text true are kept. With A and C checked
			// the stored value is "A,C"; with none checked it is an empty string.
			for (Map<String, Object> map : columnList) {
				if("true".equals(MapUtils.getString(map, "isChecked"))){
					fields.append(MapUtils.getString(map, "COLUMN_NAME")).append(",");
				}
			}
			
			templateMap.put("SUMMARYFIELDS", fields.length() > 0 ? fields.substring(0, fields.length()-1) : "");
			
			templateMap.put("TITLEFIELD", MapUtils.getString(param, "title"));
			
			// RECORDID and SYLX both receive sylx; getFullSearchIndex later looks rows up by
			// RECORDID.
			templateMap.put("RECORDID", MapUtils.getString(param, "sylx"));
			templateMap.put("SERVICENAME", MapUtils.getString(param, "serviceName"));
			templateMap.put("MKLX", MapUtils.getString(param, "mklx"));
			templateMap.put("SYLX", MapUtils.getString(param, "sylx"));
			templateMap.put("SYLXMC", MapUtils.getString(param, "sylxmc"));
			String xh = MapUtils.getString(param, "xh");
			// An empty xh means a new row: config values and a fresh id from Toolkit.getID are
			// added before the insert. Otherwise the given xh picks the row to update, and config
			// values are not sent.
			if(StringUtils.isEmpty(xh)){
				putConfigParams(templateMap);
				templateMap.put("XH", Toolkit.getID());
				return fullSearchDAO.addFullSearchIndex(templateMap);
			}else{
				templateMap.put("XH", xh);
				return fullSearchDAO.updateFullSearchIndex(templateMap);
			}
			
		}
		catch (FullSearchException e) {
			SysLog.error(this.getClass(),"插入索引出错", e);
			throw e;
		}
		
	}
	/**
	 * 获取配置参数
	 * @param param
	 */
	private void putConfigParams(Map<String, Object> param){
		// SFFJ 0 and SJLY SERVICE are fixed. SYHM reads the search core name setting with core0
		// passed as its default, and ORGID reads the base orgid setting.
		param.put("SFFJ", 0);
		param.put("SYHM", Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.search.default_core_name","core0"));
		param.put("ORGID", Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid"));
		param.put("SJLY", "SERVICE");
	}
	@Override
	public Map<String, Object> getFullSearchIndex(Map<String, Object> param) {
		try {
			String recordId = MapUtils.getString(param, "RECORDID");
			return fullSearchDAO.getFullSearchIndex(recordId);
		}
		catch (FullSearchException e) {
			SysLog.error(this.getClass(), "获取索引数据出错", e);
			throw e;
		}
	}
}
