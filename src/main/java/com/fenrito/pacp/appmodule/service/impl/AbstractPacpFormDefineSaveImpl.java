/*
 * Hooks that run around form-definition saves so that a saved business table gets registered for
 * data monitoring. insertAfter and updateAfter take the same steps. They skip the call when param
 * lacks GTB, count the existing monitor entries for the table through the default AppModuleDAO,
 * and make sure the data source is registered as a system through SystemDAO. They then add a
 * monitor record only when that count is zero. Errors in these steps are logged and swallowed so
 * the form save itself goes on. insertBefor and updateBefor hand param to abstract hooks that
 * subclasses fill in.
 */
package com.fenrito.pacp.appmodule.service.impl;

import com.alibaba.druid.pool.DruidAbstractDataSourceMBean;
import com.github.pagehelper.Dialect;
import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicform.helper.IFormDefineSave;
import com.fenrito.pacp.appmodule.dao.AppModuleDAO;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.datamonitor.systemmanage.dao.SystemDAO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Subclasses supply the four Business hooks. insertBefor and updateBefor call the matching Befor
 * hook, while the After hooks are not called from this class.
 */
public abstract class AbstractPacpFormDefineSaveImpl extends BaseService implements IFormDefineSave {

	/**
	 * Used by addSystemConfig to look up, and if needed add, the system record for a data source.
	 */
	@Autowired
	private SystemDAO systemDAO;

	/**
	 * 功能描述：add表业务时添加到数据监控
	 * @param param
	 */
	public int insertAfter(Map<String,Object> param) throws Exception {
		// 加入到数据监控中
		try {
			// -1 is the only non-zero result, and it comes back before any DAO is touched when no
			// table name is given.
			if (!param.containsKey("GTB")) {
				return -1;
			}
            // 数据监控不允许表重复加入，以下保证表只被加入一次
            Object queryGTBCount = this.getAppModuleDAO(null).queryGTBCount(param).get("NUM");
            // A missing NUM becomes the text "null", parseInt throws, and the catch below logs it,
            // so nothing is added.
            int gtbNUM = Integer.parseInt(String.valueOf(queryGTBCount));
            // 获取配置信息
            this.addSystemConfig(param);
            // Example: NUM 0 adds a monitor record, while NUM 1 leaves the existing entry alone.
            if (gtbNUM == 0) {
                this.addDataMonitor(param);
            }
        } catch (Exception e) {
            // 加入数据监控失败，不影响表单设计
            SysLog.alert(this.getClass(), "调用表单版本发布后添加到数据监控出错", e);
        }
		// Returns 0 both on success and after a failure that the catch absorbed.
		return 0;
	}

	/**
	 * 功能描述：update表业务时添加到数据监控
	 * @param param
	 */
	public int updateAfter(Map<String,Object> param) throws Exception {
        // 加入到数据监控中
        try {
            if (!param.containsKey("GTB")) {
                return -1;
            }
            //修改时若表已被加入数据监控，则不在重复加入 
            Object queryGTBCount = this.getAppModuleDAO(null).queryGTBCount(param).get("NUM");
            int gtbNUM = Integer.parseInt(String.valueOf(queryGTBCount));

            // 获取配置信息
            this.addSystemConfig(param);
            if (gtbNUM == 0) {
                this.addDataMonitor(param);
            }
        } catch (Exception e) {
            // 加入数据监控失败，不影响表单设计
            SysLog.alert(this.getClass(), "调用表单版本发布后添加到数据监控出错", e);
        }
		return 0;
	}
	
	/**
	 * 功能描述：add/update表业务时添加到数据监控
	 * @param param
	 */
	public int addDataMonitor(Map<String,Object> param) {
		// A try of its own keeps failures logged even when this public method is called directly,
		// and the result is 0 either way.
		try {
			// 数据监控
			Map<String,Object> templateMap = new HashMap<String,Object>();
			
			// 业务数据表
			String tableName = MapUtils.getString(param, "GTB");

			// An empty dataSource falls back to "jdbc/default" the same way as in addSystemConfig,
			// so XTXH here matches the XH of the system registered there.
			String realDataSourceName = MapUtils.getString(param, "dataSource");
			if (StringUtils.isEmpty(realDataSourceName)) {
				realDataSourceName = "jdbc/default";
			}
			// containsKey is used, so a present MBMC is taken even when its value is null.
			// Otherwise a GTB of "T_A" gives "动态表单-T_A".
			String desName = param.containsKey("MBMC")? MapUtils.getString(param, "MBMC") : "动态表单-" + tableName;
			// Each monitor record gets a fresh key from Toolkit.getID.
			templateMap.put("BH", Toolkit.getID());
			templateMap.put("DXMC", tableName);
			templateMap.put("DXBM", desName);
			templateMap.put("DXLX", "TABLE");
			templateMap.put("ZT", "1");
			templateMap.put("XTXH", realDataSourceName);
			templateMap.put("SJLX", "GXXSJ");
			templateMap.put("JKSC", 0);
			templateMap.put("CJSJ", new Date(System.currentTimeMillis()));
			templateMap.put("CJR", "应用定制平台");
			// The insert always goes through the default DAO, not one chosen by dataSource.
			getAppModuleDAO(null).addToDataMonitor(templateMap);
		} catch (Exception e) {
            // 加入数据监控失败，不影响表单设计
            SysLog.alert(this.getClass(), "调用表单版本发布后添加到数据监控出错", e);
        }
		return 0;
	}
	
	/**
	 * Registers the data source as a system when no system row has an XH equal to its name.
	 */
	private void addSystemConfig(Map<String, Object> param) {
		Map<String,Object> dataSourceMap = new HashMap<String,Object>();// 查询条件
		
		String realDataSourceName = MapUtils.getString(param, "dataSource");
		if (StringUtils.isEmpty(realDataSourceName)) {
			realDataSourceName = "jdbc/default";
		}
		// 查询数据源是否已注册
		dataSourceMap.put("XH", realDataSourceName);
		// The lookup matches on XH alone, so a data source already registered is left as it is.
		List<Map<String, Object>> results = systemDAO.query(dataSourceMap);
		if(CollectionUtils.isEmpty(results)){
			// The bean is looked up under the data source name itself, for example "jdbc/default".
			// If no such bean exists, getBean throws, and the exception reaches the caller's
			// catch.
			WebApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
			DruidAbstractDataSourceMBean databaseConfig = (DruidAbstractDataSourceMBean) context.getBean(realDataSourceName);
			
			Map<String,Object> system = new HashMap<String,Object>(); 
			// If the bean is null, the map stays empty and is still passed to addSystem below.
			if (databaseConfig != null) {
				system.put("XTMC", "当前系统" + realDataSourceName);
				system.put("XH",realDataSourceName);
				system.put("SJKYHM", databaseConfig.getUsername());
				system.put("SJKMM", realDataSourceName);
				system.put("URI", databaseConfig.getUrl());
				system.put("SFYX", "1");
				
				
				// 数据库类型由pagehelper的Dialect根据JDBC URL判断
				String strDBType = Dialect.fromJdbcUrl(databaseConfig.getUrl());
				// The dialect name is upper-cased before it is stored as the database type.
				system.put("SJKLX", strDBType.toUpperCase());
				
				system.put("CJSJ", new Date());
				system.put("CJR", "应用定制平台");
				system.put("XGSJ", new Date());
				system.put("XGR", "应用定制平台");
			}
			systemDAO.addSystem(system);
		}
	}

	/**
	 * 功能描述：新增表单前实现此方法来做业务实现
	 * @param param
	 */
	@Override
	public int insertBefor(Map<String, Object> param) throws Exception {
		// Any exception from the hook propagates to the caller. Otherwise the result is 0.
		this.insertBeforBusiness(param);
		return 0;
	}

	/**
	 * 功能描述：更新表单前实现此方法来做业务实现
	 * @param param
	 */
	@Override
	public int updateBefor(Map<String, Object> param) throws Exception{
		this.updateBeforBusiness(param);
		return 0;
	}

	public abstract void insertAfterBusiness(Map<String,Object> param);

	public abstract void insertBeforBusiness(Map<String,Object> param);

	public abstract void updateAfterBusiness(Map<String,Object> param);

	public abstract void updateBeforBusiness(Map<String,Object> param);

	/**
	 * Looks up the DAO bean named "com.fenrito.pacp.appmodule.dao.AppModuleDAO/" plus the data
	 * source, e.g. ".../jdbc/default". It falls back to the default bean when the map or
	 * dataSource is empty or the lookup yields null.
	 */
	private AppModuleDAO getAppModuleDAO(Map<String,Object> param){
		// The trailing slash lets the data source name be appended directly to form the bean name.
		String basePackage = "com.fenrito.pacp.appmodule.dao.AppModuleDAO/";
		AppModuleDAO appModuleDAO = null;
		if (param != null) {
			String realDataSourceName = MapUtils.getString(param, "dataSource");
			if (StringUtils.isNotEmpty(realDataSourceName)) {
				appModuleDAO = (AppModuleDAO)Toolkit.getSpringBean(basePackage + realDataSourceName);
			}
		}
		// The default bean is used both when no name was given and when the named lookup returned
		// null.
		if (appModuleDAO == null) {
			appModuleDAO = (AppModuleDAO)Toolkit.getSpringBean(basePackage + "jdbc/default");
		}
		return appModuleDAO;
	}
}
