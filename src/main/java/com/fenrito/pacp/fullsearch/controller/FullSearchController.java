/*
 * Backs the full-search index configuration screen. One endpoint renders the view. One lists a
 * form's table columns so fields can be picked. Two pass the saved index settings to and from
 * IFullSearchService as JSON. Column listing reads the form metadata and IDataBaseInfoService
 * directly rather than going through the full-search service.
 */
package com.fenrito.pacp.fullsearch.controller;

import com.fenrito.dynamicform.databaseinfo.service.IDataBaseInfoService;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.pacp.fullsearch.service.IFullSearchService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/pacp/fullsearch/controller/fullsearchcontroller")
public class FullSearchController extends BaseController {

	@Autowired
	private IFullSearchService fullSearchService;
	
	@Autowired
	IDataBaseInfoService dataBaseInfoService;
	
	
	/**
	 * Both path values go into the model unchanged and the view name is returned; nothing is
	 * checked here.
	 */
	@RequestMapping("/searchconfigindexs/{recordid}/{yyid}")
	public String searchConfigIndexesPage(Model model, @PathVariable String recordid, @PathVariable String yyid){
		model.addAttribute("recordid", recordid);
		model.addAttribute("yyid", yyid);
		return "/pacp/fullsearch/fullsearchindexfields";
	}
	
	@RequestMapping("/getallcolumnfields/{recordid}")
	@ResponseBody
	public List<Map<String, Object>> getAllColumnFields(@PathVariable String recordid){
		
		// The form is found by recordid, and its data source and table decide which database
		// columns are returned.
		Form form = FormFactory.getInstance().getForm(recordid);
		String realDataSourceName = form.getDataSource();
		String tableName = form.getFormTable();
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("realDataSourceName", realDataSourceName);
		param.put("TABLENAME", tableName);
		List<Map<String, Object>> columns = dataBaseInfoService.getCloumns(param);
		// Each column row is changed in place to gain TABLE_NAME, COLUMN_NAME and DATA_TYPE copies
		// of the table name, FIELDNAME and FIELDTYPE, so the page can read them under those keys.
		for(Map<String, Object> column : columns){
			column.put("TABLE_NAME", tableName);
			column.put("COLUMN_NAME", MapUtils.getString(column, "FIELDNAME"));
			column.put("DATA_TYPE", MapUtils.getString(column, "FIELDTYPE"));
		}
		return columns;
		
	}
	/**
	 * 保存索引
	 * @param param 参数实体
	 * @return
	 */
	@RequestMapping("/savefullsearchindex")
	@ResponseBody
	public Map<String, Object> saveFullsearchIndex(@RequestBody Map<String, Object> param){
		// The service's int result (0 when no fields were sent) is wrapped by the inherited
		// getResultMap.
		return getResultMap(fullSearchService.saveFullSearchIndex(param));
	}
	@RequestMapping("/getfullsearchindex")
	@ResponseBody
	public Map<String, Object> getFullsearchIndex(@RequestBody Map<String, Object> param){
		// The body must carry RECORDID; the stored index row is returned as the service gives it.
		return fullSearchService.getFullSearchIndex(param);
	}
	
}
