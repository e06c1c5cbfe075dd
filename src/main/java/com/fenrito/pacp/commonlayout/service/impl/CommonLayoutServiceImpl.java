/*
 * Implements the layout page service over CommonLayoutDAO. A normal save picks insert or update by
 * whether XH is blank, an import save by whether a lookup finds rows, and both report success when
 * the DAO count is above zero. Lookups run the DAO query and then, for Oracle, DM, SQL Server or
 * MySql connections, rewrite the YMPZ, JB, YS, TBXX and WBXX columns through MapUtils.getClob or
 * getString. A separate JDBC connection is opened only to read the database product name. Failures
 * are logged and rethrown as CommonLayoutException.
 */
package com.fenrito.pacp.commonlayout.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.fenrito.pacp.commonlayout.dao.CommonLayoutDAO;
import com.fenrito.pacp.commonlayout.exception.CommonLayoutException;
import com.fenrito.pacp.commonlayout.service.ICommonLayoutService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("CommonLayoutService")
public class CommonLayoutServiceImpl extends BaseService implements ICommonLayoutService {

	/**
	 * Result keys: a successful save puts its message under success and a failed one under fail,
	 * so callers test which key is present.
	 */
	protected static final String SUCCESS = "success";
	protected static final String FAIL = "fail";

	@Autowired
	private CommonLayoutDAO commonLayoutDAO;

	@Override
	public Map<String,Object> savelayoutpage(Map<String,Object> param) {
		Map<String,Object> result = new HashMap<String, Object>();
		try {
			createBaseInfo(param);
			int count = 0;
			// A non-blank XH means an existing record to update; a blank or missing XH means
			// insert.
			if(StringUtils.isNotBlank(MapUtils.getString(param, "XH"))){//修改
				count = commonLayoutDAO.updateLayoutPage(param);
			}else{//新增
				// A fresh key from Toolkit.getID is written back into param so the insert uses it
				// and the result can return it.
				String XH = Toolkit.getID();
				param.put("XH",XH);
				// New records start with SFYX set to 1.
				param.put("SFYX",1);
				count = commonLayoutDAO.addLayoutPage(param);
			}
			// A count of 0, e.g. an update whose XH matches nothing, yields the fail entry rather
			// than an exception.
			if(count > 0){
				result.put(SUCCESS, "操作成功");
				result.put("XH", MapUtils.getString(param, "XH"));
			}else{
				result.put(FAIL, "操作失败");
			}
			return result;
		}catch (CommonLayoutException e) {
			LoggerUtil.error(this.getClass(),"新增布局页面异常:"+param);
			throw new CommonLayoutException();
		}
	}

	@Override
	public Map<String,Object> savelayoutpageforimport(Map<String,Object> param) {
		Map<String,Object> result = new HashMap<String, Object>();
		try {
			int count = 0;
			// The same param map drives the existence check and the write, so an imported record
			// keeps the XH it carries; no key is generated and SFYX is not set here.
			List<Map<String,Object>> dataList = commonLayoutDAO.getLayoutPageInfo(param);
			if(CollectionUtils.isNotEmpty(dataList)){//修改
				count = commonLayoutDAO.updateLayoutPage(param);
			}else{//新增
				count = commonLayoutDAO.addLayoutPage(param);
			}
			if(count > 0){
				result.put(SUCCESS, "操作成功");
			}else{
				result.put(FAIL, "操作失败");
			}
			return result;
		}catch (CommonLayoutException e) {
			LoggerUtil.error(this.getClass(),"新增布局页面异常:"+param);
			throw new CommonLayoutException();
		}
	}
	@Override
	public Map<String,Object>  getLayoutPageInfo(Map<String, Object> param) {
		try {
			List<Map<String,Object>> list = this.getLayoutPageInfoList(param);
			// Null and empty lists both return null, so callers must check for null rather than an
			// empty map.
			if(!CollectionUtils.isNotEmpty(list)){
				return null;
			}
			return list.get(0);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(),"查询布局页面信息异常:" + param,e);
			throw new CommonLayoutException("查询布局页面信息异常:" + param, e);
		}
	}

	@Override
	public List<Map<String,Object>> getLayoutPageInfoList(Map<String, Object> param) {
		
		Connection con=null;
		try {
			List<Map<String,Object>> dataList = commonLayoutDAO.getLayoutPageInfo(param);
			// Returns null, not an empty list, when nothing matches, and no connection is opened
			// in that case.
			if (!CollectionUtil.isNotEmpty(dataList)) {
				return null;
			}
			// The connection is used only to read the metadata product name.
			con=this.getConnection();
			DatabaseMetaData dbmd = con.getMetaData();
			String databaseName=dbmd.getDatabaseProductName();
			//字符串转大字段
			for (Map<String, Object> map : dataList) {
				// Names are matched exactly; any other product leaves the five columns as the DAO
				// returned them.
				if("Oracle".equals(databaseName)||"DM DBMS".equals(databaseName)){
					map.put("YMPZ", MapUtils.getClob(map,"YMPZ"));
					map.put("JB", MapUtils.getClob(map,"JB"));
					map.put("YS", MapUtils.getClob(map,"YS"));
					map.put("TBXX", MapUtils.getClob(map,"TBXX"));
					map.put("WBXX", MapUtils.getClob(map,"WBXX"));
				}else if("Microsoft SQL Server".equals(databaseName)){
					map.put("YMPZ", MapUtils.getString(map,"YMPZ"));
					map.put("JB", MapUtils.getString(map,"JB"));
					map.put("YS", MapUtils.getString(map,"YS"));
					map.put("TBXX", MapUtils.getString(map,"TBXX"));
					map.put("WBXX", MapUtils.getString(map,"WBXX"));
				}else if("MySql".equals(databaseName)){
					map.put("YMPZ", MapUtils.getString(map,"YMPZ"));
					map.put("JB", MapUtils.getString(map,"JB"));
					map.put("YS", MapUtils.getString(map,"YS"));
					map.put("TBXX", MapUtils.getString(map,"TBXX"));
					map.put("WBXX", MapUtils.getString(map,"WBXX"));
				}
			}
			return dataList;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(),"查询布局页面信息异常:" + param,e);
			throw new CommonLayoutException("查询布局页面信息异常:" + param, e);
		}finally{
			try {
				// con is still null if the query failed or returned nothing, so close is skipped;
				// a close failure is only logged and does not replace the result.
				if(con!=null){
					con.close();
				}
			} catch (SQLException e) {
				LoggerUtil.error(this.getClass(),"查询布局页面信息异常:" + param,e);
			}
		}
	}

	@Override
	public PlatformPageInfo<Map<String, Object>> queryPageInfolist(Map<String, Object> param) throws CommonLayoutException {
		try {
			// pageNum and pageSize are read as ints from the request map.
			int pageNum = MapUtils.getInt(param, "pageNum");
			int pageSize = MapUtils.getInt(param, "pageSize");
			// startPage comes directly before the list query whose results are paged.
			DataHelper.startPage(pageNum, pageSize);
			SQLUtils.fillLike(param, "YMMC");
			List<Map<String,Object>> results = commonLayoutDAO.getLayoutPageInfo(param);
			// The rows are wrapped along with a yyyy-MM-dd HH:mm:ss pattern.
			return new PlatformPageInfo<Map<String,Object>>(results,"yyyy-MM-dd HH:mm:ss");
		}catch (Exception e) {
			LoggerUtil.error(this.getClass(),"查询常用局部页面列表信息异常", e);
			throw new CommonLayoutException("查询常用局部页面列表信息异常", e);
		}
	}

	/**
	 * 方法描述: 获取数据库连接
	 * 
	 * @return
	 * @throws SQLException
	 */
	private Connection getConnection() throws SQLException {
		// Looks up the jdbc/default Spring bean as a DataSource and gets a connection from it,
		// which the caller must close, as getLayoutPageInfoList does in its finally block.
		return ((DataSource) Toolkit.getSpringBean("jdbc/default")).getConnection();
	}

	@Override
	public int delPageInfo(Map<String, Object> info) {
		try {
			// Returns the DAO's count unchanged; the controller turns it into its response map.
			return commonLayoutDAO.delPageInfo(info);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "删除异常", e);
			throw new CommonLayoutException("删除异常", e);
		}
	}
}
