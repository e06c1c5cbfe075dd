/*
 * Supplies the rows a search index is built from. getDataList reads the form's index settings and
 * queries either the whole table or one record. getResultData then turns each row into a fixed
 * document with ID, link, summary and title. Titles are templates whose ${FIELD} placeholders are
 * found by getTitleFields and filled from the row.
 */
package com.fenrito.pacp.fullsearch.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.dynamicform.utils.JdbcDAOUtils;
import com.fenrito.pacp.fullsearch.dao.DefaultGetSearchDataDAO;
import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.search.function.professer.ExcuteSearch;
import com.fenrito.platform.search.function.services.ISearchIndexService;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("DefaultGetSearchDataServiceImpl")
public class DefaultGetSearchDataServiceImpl implements ISearchIndexService{

	@Autowired
	private DefaultGetSearchDataDAO defaultGetSearchDataDAO;
	
	@Override
	public List<Map<String, Object>> getDataList(Map<String, Object> params) throws BaseException {
		
		Connection conn = null;
		
		try {
			Map<String, Object> rtMap = defaultGetSearchDataDAO.getFullSearchFields(params);
			String summaryFields = MapUtils.getString(rtMap, "SUMMARYFIELDS");
			String titleFields = MapUtils.getString(rtMap, "TITLEFIELD");
			// A non-empty thread-local map from ExcuteSearch switches from a full-table rebuild to
			// indexing a single record.
			Map<String, Object> map = (Map<String, Object>)ExcuteSearch.getThreadLocalParam(Map.class);
			StringBuffer sb = new StringBuffer(50);
			String primaryKey;
			// Default data source for the full-table case; conn stays null on that path.
			String dataSource = "jdbc/default";
			
			// Full rebuild: the table and key column come from the stored settings (GTB and
			// PRIMARYKEY), and every row is selected.
			if(CollectionUtils.isEmpty(map)){
				String tableName = MapUtils.getString(rtMap, "GTB");
				primaryKey = MapUtils.getString(rtMap, "PRIMARYKEY");
				
				sb.append("SELECT * ");
				sb.append(" FROM " + tableName);
				
			} else {
				primaryKey  = MapUtils.getString(map, "primaryKey");
				String tableName = MapUtils.getString(map, "tableName");
				String recordInfo = MapUtils.getString(map, "recordInfo");
				// record_id is read from the recordInfo JSON in the thread-local map; if it is
				// missing, the call throws and ends in the catch below.
				String ID = JsonHelper.jsonString2Map(recordInfo).get("record_id").toString();
				sb.append("SELECT * ");
				sb.append(" FROM " + tableName);
				// 转义单引号，避免记录ID破坏SQL字面量
				sb.append(" WHERE "+primaryKey+" = '"+ID.replace("'", "''")+"'");
				
				// The form is found by the ID in params; when one exists, its own connection and
				// data source replace the defaults, and that connection is closed in finally.
				Form form = FormFactory.getInstance().getForm(MapUtils.getString(params, "ID"));
				if(form != null){
					conn = form.getConnection();
					dataSource = form.getDataSource();
				}
				
			}

			NamedQueryHelper query = new NamedQueryHelper(
					sb.toString());
			List<DynaBean> beans = new DynamicFormDBUtils(dataSource).getJdbcdao().getListValue(
					conn, query);
			List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>(
					beans.size());
			for (DynaBean bean : beans) {
				Map<String, Object> data = JdbcDAOUtils
						.convertBeanToMap(bean, false);
				datas.add(data);
			}
			
			
			return getResultData (
					summaryFields, titleFields, primaryKey, datas, params );
			
		} catch (Exception e) {
			// Any failure is logged and the method then returns null instead of throwing.
			SysLog.alert(this.getClass(), "获取索引所需的数据出错", e);
		}
		finally{
			CloseUtils.close(conn);
		}
		
		return null;
	}
	
	/**
	 * 获取索引应用所需的数据
	 * @param summaryFields - 摘要字段
	 * @param titleFields - 标题字段
	 * @param primaryKey - 主键字段名
	 * @param result - 查询的结果
	 * @param params - 业务字段
	 * @return 返回固定的数据
	 */
	private List<Map<String, Object>> getResultData(String summaryFields,
			                          String titleFields,
			                          String primaryKey,
			                          List<Map<String, Object>>result,
			                          Map<String, Object> params) {
		
		// Summary values are appended back to back with no separator, so fields A,B holding x and
		// y give "xy".
		String [] summaryStr = summaryFields.split(",");
		
		List<String> transTitleFields = getTitleFields(titleFields);
		StringBuffer summary = new StringBuffer();
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		for(Map<String,Object> param : result){
			summary.setLength(0);
			
			for (String field : summaryStr) {
				summary.append(MapUtils.getString(param, field));
			}
			
			String title=titleFields;
			
			// Each placeholder is replaced by the row value of the name between "${" and "}", with
			// null becoming empty. For example, "${NAME}-${CODE}" with NAME=Alpha and no CODE
			// becomes "Alpha-".
			for (int i = 0; i < transTitleFields.size(); i++) {
				
				title = title.replace(transTitleFields.get(i),
			  Objects.toString(MapUtils.getString(param, transTitleFields.get(i).substring(2, transTitleFields.get(i).length()-1)), ""));
				
			}
			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("ID", MapUtils.getString(param, primaryKey));
			// Link to the form's view page for this record; params ID T1 and key value 42 give
			// /dynamicform/viewresolvercontroller/render/T1?isView=true&recordId=42.
			tempMap.put("LINKURL", "/dynamicform/viewresolvercontroller/render/"+MapUtils.getString(params, "ID")+"?isView=true&recordId="+MapUtils.getString(param, primaryKey));
			// CREATEDATE is the moment the document is built, not a stored value; DATARANGE is
			// always empty.
			tempMap.put("CREATEDATE", new Date());
			tempMap.put("DATARANGE", "");
			tempMap.put("SUMMARY", summary.toString());
			tempMap.put("TITLE", title);
			
			list.add(tempMap);
		}
		return list;
		
	}
	
	/**
	 * 获取标题字段截取的值 表达式就是：${}
	 * @param titleFields
	 * @return
	 */
	public List<String> getTitleFields(String titleFields){
		List<String> list = new ArrayList<String>();
		
		// The lazy .*? stops at the first closing brace, so "${A}${B}" yields two tokens in order.
		// Each token is kept whole, including "${" and "}".
		String regex = "^?\\$\\{.*?}$?";
		Pattern p = Pattern.compile(regex);
		
		Matcher m = p.matcher(titleFields);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			list.add(titleFields.substring(start, end));
		}
		return list;
	}

}
