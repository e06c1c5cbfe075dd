/*
 * Builds the column list and FROM/JOIN clause of a select statement for a dynamic form's table,
 * plus its child tables when it has any. getSql loads the form by MBBH, fetches column metadata
 * for each table through the database info service, and picks getSelectStr for a lone table or
 * getAllSelectStr for a main table left-joined to its children. getAllSelectStr uses
 * getSingleSeleCol to list each table's columns and getRepeatFields to flag names found in more
 * than one table. The result map carries the SQL text without a SELECT keyword, the table names
 * and the data source.
 */
package com.fenrito.pacp.dynamicsearch.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicform.databaseinfo.service.IDataBaseInfoService;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.queryservice.design.dao.DynamicQueryDAO;
import com.fenrito.platform.common.component.queryservice.design.exception.DynamicQueryException;
import com.fenrito.platform.common.component.queryservice.design.service.IDynamicQuery4OffStaffService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
* 功能描述：实现自动生成查询sql语句
 */
@Service("DynamicQuery4OffStaffServiceImpl")
public class DynamicQuery4OffStaffServiceImpl extends BaseService implements IDynamicQuery4OffStaffService {

	@Autowired
	IDataBaseInfoService dataBaseInfoService;
	
	/**
	 * Mutates the caller's map by adding realDataSourceName, dataSource and TABLENAME; with child
	 * tables, TABLENAME ends up as the last child's name. The main table is returned under
	 * TABLENAME when it stands alone, but under tableName, next to childTables, when joined. A
	 * DynamicQueryException is logged and yields null instead of a map.
	 */
	@Override
    public Map<String, Object> getSql(Map<String, Object> param) throws DynamicQueryException {
		String mbbh = MapUtils.getString(param, "MBBH");	
		try {
			Form form = FormFactory.getInstance().getForm(mbbh);  //得到表单实体
			String tableName = form.getFormTable();
			Map<String, Object> resultMap = null;
			
			String realDataSourceName = form.getDataSource();
			param.put("realDataSourceName", realDataSourceName);				
			param.put("dataSource", realDataSourceName);
			param.put("TABLENAME", tableName);
			List<Map<String, Object>> columns = dataBaseInfoService.getCloumns(param);//获取表字段
			
			List<String> childTables = form.getFormChildTables();
			if (CollectionUtils.isEmpty(childTables)) { //无子表的情况
				resultMap = getSelectStr(columns, tableName);
				resultMap.put("TABLENAME", tableName);
			} else { //有子表的情况
				// Insertion order matters here: getAllSelectStr treats the first entry as the main
				// table, so it must be put in before the children.
				Map<String, List<Map<String, Object>>> map = new LinkedHashMap<String, List<Map<String, Object>>>();
				map.put(tableName, columns);
				for(int i = 0 ; i< childTables.size() ; i++){
					param.put("TABLENAME", childTables.get(i));
					List<Map<String, Object>> columnInfo = dataBaseInfoService.getCloumns(param);
					map.put(childTables.get(i), columnInfo);
				}
				resultMap = getAllSelectStr(map, form);
				resultMap.put("tableName", tableName);
				resultMap.put("childTables", childTables);
			}
			resultMap.put("dataSource", form.getDataSource());
			return resultMap;
		}catch (DynamicQueryException e) {
			SysLog.alert(this.getClass(), "获取查询的SQL出错{}", new Object[] { param,e });
			return null;
		}
	}

    /**
     * 功能描述：组装表单不包括子表部分的查询sql
     */
	private Map<String, Object> getSelectStr(List<Map<String, Object>> param, String tableName) throws DynamicQueryException {
		// Appends each FIELDNAME followed by ", " and then drops the last two characters, so
		// columns A and B on table T give "A, B FROM T"; the list must hold at least one column
		// for that cut to work.
		StringBuffer selectSql = new StringBuffer();
		//拼接字段
		for (Map<String, Object> map : param) {
			selectSql.append(MapUtils.getString(map, "FIELDNAME"));
			selectSql.append(", ");
		}
		//拼接主表名
		selectSql = new StringBuffer(selectSql.substring(0, selectSql.length() - 2));
		selectSql.append(" FROM ");
		selectSql.append(tableName);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("selectSql", selectSql);
		return map;
	}

    /**
     * 功能描述：组装含有子表的sql
     */
	private Map<String, Object> getAllSelectStr(Map<String, List<Map<String, Object>>> param, Form form) throws DynamicQueryException {
		StringBuffer selectSql = new StringBuffer();  //select语句
		StringBuffer joinSql = new StringBuffer(); //from语句
		// i counts map entries, so entry 0 becomes the FROM table and every later entry a LEFT
		// JOIN matching the main table's primary key against that child's foreign key taken from
		// the form.
		int i = 0;
		//主表名
		String mainTable = "";
		//主表主键
		String primaryKey = form.getFormTablePrimaryKey();
		//遍历个表的字段名
		for(Map.Entry<String, List<Map<String, Object>>> entry : param.entrySet()){
			String key = entry.getKey();
			selectSql.append(getSingleSeleCol(entry.getValue(), key, i));
			//拼接主表的 from
            if(i==0){
                joinSql.append(" FROM ");
                joinSql.append(key);
                joinSql.append(" ");
                joinSql.append(key);
                mainTable = key;
                //右子表的 left join 及 on
            }else{
            	//子表外键
                String foreignerKey = form.getChildTableForeignKey(key);
                // For main table T with key ID and child C with foreign key TID this appends "
                // LEFT JOIN C C ON T.ID = C.TID"; each table name doubles as its own alias,
                // matching the prefixes written by getSingleSeleCol.
                joinSql.append(" LEFT JOIN ");
                joinSql.append(key);
                joinSql.append(" ");
                joinSql.append(key);
                joinSql.append(" ON ");
                joinSql.append(mainTable);
                joinSql.append(".");
                joinSql.append(primaryKey).append(" = ");
                joinSql.append(key);
                joinSql.append(".");
                joinSql.append(foreignerKey);
            }
            i++;
		}
		// Cuts the trailing ", " left after the last table's columns.
		selectSql = new StringBuffer(selectSql.substring(0, selectSql.length() - 2));
		Map<String, Object> map = new HashMap<String, Object>();
		//多表联合查询中，获取有重复字段的集合
		map.putAll(getRepeatFields(selectSql.toString()));
		// Duplicates are searched in the column list only, before the FROM and JOIN text is
		// appended to it; the stored value is the StringBuffer itself.
		map.put("selectSql", selectSql.append(joinSql));
		return map;
	}

    /**
     * 用来组装查询的字段名
     */
    private String getSingleSeleCol(List<Map<String, Object>> list, String key, int tableIndex) {
        StringBuffer selectSql = new StringBuffer();
        // Internal columns left out of the list; FIELDNAME is upper-cased before comparing, so
        // letter case does not matter.
        String[] columnNames = new String[]{"CJSJ", "CJR", "XGSJ", "XGR", "ORGID", "RECORDERID","XH"};
        boolean flag = true;
        for (Map<String, Object> map : list) {
        	for(int i = 0; i< columnNames.length; i++){
        		//内部字段不组装，主表的XH除外
        		if(columnNames[i].equals(MapUtils.getString(map, "FIELDNAME").toUpperCase()) && !(tableIndex == 0 && "XH".equals(MapUtils.getString(map, "FIELDNAME").toUpperCase()))){
            		// A match drops the column unless it is XH on table index 0, so the main table
            		// keeps XH and children lose theirs. Example: main T with XH, NAME, CJR gives
            		// "T.XH, T.NAME, "; child C with XH, TID gives "C.TID, ".
            		flag = false ;
            		break;
            	}
        	}
        	if(flag){
                selectSql.append(key);
                selectSql.append(".");
                selectSql.append(MapUtils.getString(map, "FIELDNAME"));
                selectSql.append(", ");
        	}
        	// Reset so the next column starts out as kept.
        	flag = true;
        }
        return selectSql.toString();
    }
    
    /***
     * 功能描述：找出连表时重复字段
     */
    private Map<String, Object> getRepeatFields(String selectSql) throws DynamicQueryException{
    	List<String> tempList = new ArrayList<String>();
    	List<String> repeatList = new ArrayList<String>();
    	Map<String, Object> map = new HashMap<String, Object>();
    	
    	List<String> list = new ArrayList<String>();
    	//将每个字段的别名去掉，获得字段名称集合
    	String[] parts = selectSql.split(",");
    	// Keeping the text after the first dot strips the table prefix from each comma-separated
    	// part: "T.XH, T.NAME, C.NAME" becomes XH, NAME and NAME.
    	for (String string : parts) {
    		int wz = string.indexOf('.');
    		list.add(string.substring(wz+1, string.length()));
		}
    	//寻找重复的字段名称
    	for(int i =0;i<list.size();i++){
    		// The first occurrence goes to tempList and each later one to repeatList, so a name
    		// found in three tables is listed twice; the HashSet below collapses that.
    		if(!tempList.contains(list.get(i))){
    			tempList.add(list.get(i));
    		}else{
    			repeatList.add(list.get(i));
    		}
    	}
    	// repeatCols is set only when a duplicate exists, so otherwise the key is absent from the
    	// result.
    	if(CollectionUtils.isNotEmpty(repeatList)){
    		map.put("repeatCols", new HashSet<String>(repeatList));
    	}
    	return map;

    }

    private DynamicQueryDAO getDynamicQueryDAO(Map<String, Object> param) {
        
        DynamicQueryDAO dynamicQueryDAO = null;
        String basePackage = "com.fenrito.platform.common.component.queryservice.design.dao.DynamicQueryDAO/";
        
        if(param != null) {
            String realDataSourceName = MapUtils.getString(param, "dataSource");
            if(StringUtils.isNotEmpty(realDataSourceName)) {
                dynamicQueryDAO = (DynamicQueryDAO) Toolkit.getSpringBean(basePackage + realDataSourceName);
            }
        }
        
        if(dynamicQueryDAO == null) {
            dynamicQueryDAO = (DynamicQueryDAO) Toolkit.getSpringBean(basePackage + "jdbc/default");
        }
        return dynamicQueryDAO;
    }

}
