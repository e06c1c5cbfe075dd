/*
 * Imports module data from gzip files named v<number>_desc.rar and records each applied version in
 * a version table, all over one thread-bound JDBC connection with auto-commit off. moduleImport
 * opens the connection and groups the resources through loadSystemType. For each group it reads
 * the database's latest version and passes it, with the app version, to executeImport.
 * executeImport calls importData for each pending version, writes a version row with the outcome,
 * and commits or rolls back per group. Per-file outcomes gather in moduleFileStatus and are
 * printed at the end, and closeConnection commits and releases any opened connection.
 */
package com.fenrito.pacp.moduleImport.service.impl;

import cn.hutool.core.lang.Console;

import com.fenrito.pacp.appmodule.service.IAppModuleService;
import com.fenrito.pacp.appmodule.service.impl.AppModuleServiceImpl;
import com.fenrito.pacp.moduleImport.exception.ModuleImportManageException;
import com.fenrito.pacp.moduleImport.service.IModuleImportManageService;
import com.fenrito.platform.common.component.dbmanage.dao.DBManageDAO;
import com.fenrito.platform.common.component.dbmanage.model.UpdateInfoVO;
import com.fenrito.platform.common.component.dbmanage.model.VersionInfoVO;
import com.fenrito.platform.common.component.dbmanage.utils.DBManageHelper;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.workflow.tools.ConnectionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.springframework.core.io.Resource;

/**
 * <p>Title: 模块导入跟系统版本相关</p> 
 */
public class ModuleImportManageServiceImpl implements IModuleImportManageService
{

    /**
     * Outcome codes stored in a version row's execution result: 1 when importData reported
     * success, 2 otherwise.
     */
    private static final int UPDATE_STATUS_SUCCESS = 1;

    private static final int UPDATE_STATUS_ERROR = 2;

    /**
     * Holds the connection shared by every DAO call in one run; DAO methods read it through
     * pool.get(), so createConnectionPool must run first on the same thread.
     */
    private ThreadLocal<Connection> pool = new ThreadLocal<Connection>();

    /**
     * Maps each module file URL to its outcome text in processing order; it lives as long as the
     * instance, so a reused instance would accumulate entries across runs.
     */
    private Map<String, String> moduleFileStatus = new LinkedHashMap<>();

    private DBManageDAO dao = new DBManageDAO();

    /** 
     * 模块导入
     * @param moduleResources 模块列表
     * @return
     * @exception ModuleImportManageException
     */
    @Override
    public boolean moduleImport(Resource[] moduleResources)
        throws ModuleImportManageException
    {
        // Any failure, including one from createConnectionPool, is logged twice, rethrown with
        // only its message, and skips the result report below, while the finally block still
        // releases the connection.
        try
        {
            // 获取数据库链接
            createConnectionPool();

            // 系统类型清单
            Map<String, Map<Integer, Resource>> systemTypes = loadSystemType(moduleResources);

            // 处理所有系统模块循环导入
            for (Map.Entry<String, Map<Integer, Resource>> entry : systemTypes
                .entrySet())
            {
                // 系统类型
                String systemType = entry.getKey();

                // 当前模块应用新版本号
                int appLatestVersion = DBManageHelper.getSystemLatestVersioin(systemTypes.get(systemType));

                // 当前模块导入信息
                UpdateInfoVO info = new UpdateInfoVO();
                // Each key from loadSystemType maps to exactly one resource, so the version map
                // stored here has a single entry.
                info.setAppLatestVersion(appLatestVersion);
                info.setSystemType(systemType);
                info.setSqlResource(entry.getValue());

                // 查询数据库版本
                VersionInfoVO dbLatestInfo = getLatestDBVersion(systemType);
                // The lookup uses the whole key, version included, as the system type; a key never
                // recorded comes back as version 0.
                info.setDbLatestVersion(dbLatestInfo.getBbh());

                // Each key is imported and committed on its own, so a failure here leaves earlier
                // keys committed and skips the later ones.
                executeImport(info);
            }
        }
        catch (Exception ex)
        {
            LoggerUtil.error(this.getClass(), "升级数据库失败\n", ex);
            DBManageHelper.getErrorLog().error("升级数据库失败\n", ex);
            throw new ModuleImportManageException(ex.getMessage());
        }
        finally
        {
            // Runs on success and failure alike, releasing the thread-bound connection.
            closeConnection();
        }

        // 输出模块导入结果
        if (!moduleFileStatus.isEmpty())
        {
            // Each report line gives the status text, a separator, then the file URL.
            StringBuilder message = new StringBuilder();
            message.append("自动升级数据库结束，请查看执行结果：\r\n");
            for (Map.Entry<String, String> entry : moduleFileStatus.entrySet())
            {
                message.append(entry.getValue());
                message.append(" ： ");
                message.append(entry.getKey());
                message.append("\r\n");
            }
            DBManageHelper.getInfoLog().info(message);
            Console.log(message);
        }
        return false;
    }

    /**
     * 导入指定模块列表
     * @param info 模块信息
     * @throws Exception
     */
    @SuppressWarnings("unused")
    private boolean executeImport(UpdateInfoVO info)
         throws Exception
    {
        boolean isSuccess = false;
        try
        {
            // The versions to apply come from DBManageHelper, given the resource map and these two
            // numbers; each returned version is then used as a key into that map.
            int dbLatestVersion = info.getDbLatestVersion();
            int appLatestVersion = info.getAppLatestVersion();

            // 查找我们系统版本系统的升级版本
            List<Integer> lstUpdateVersions =
                DBManageHelper.getSystemUpdateVersioin(info.getSqlResource(),
                    dbLatestVersion, appLatestVersion);

            // 循环版本，得到要导入的模块资源
            for (int version : lstUpdateVersions)
            {
                // 新增更新日志
                VersionInfoVO vinfo = new VersionInfoVO();
                vinfo.setBbh(version);
                vinfo.setXtlx(info.getSystemType());
                // The record name is the file name without its .rar extension, e.g.
                // v2019070511_desc.rar gives v2019070511_desc.
                vinfo.setMc(info.getSqlResource().get(version).getFilename().replace(".rar", ""));
                vinfo.setSjsj(new Date());
                DBManageHelper.getInfoLog().info("开始升级数据库，导入模块："
                    + info.getSystemType() + "；版本号：" + version);

                // 导入模块数据
                boolean isPass = importData(info.getSqlResource().get(version));
                // A failed importData does not stop the loop: the version row is still written
                // with the error status and committed with the rest.
                if (isPass)
                {
                    // 模块导入完成，并且没有出现错误，则可认为升级成功
                    vinfo.setJbzxjg(UPDATE_STATUS_SUCCESS);
                    moduleFileStatus.put(info.getSqlResource().get(version)
                        .getURL().toString(), "正确执行");
                }
                else
                {
                    // 模块导入失败，记录错误
                    vinfo.setJbzxjg(UPDATE_STATUS_ERROR);
                    moduleFileStatus.put(info.getSqlResource().get(version)
                        .getURL().toString(), "存在错误");
                }
                // 更新数据版本
                addSystemVersion(vinfo);
                DBManageHelper.getInfoLog().info("升级数据库完成，导入模块："
                    + info.getSystemType() + "；版本号：" + version);
            }

            // 提交事务
            pool.get().commit();

            // Reached only after the commit succeeds; otherwise the method throws.
            isSuccess = true;
        }
        catch (Exception ex)
        {
            // 事务回滚
            pool.get().rollback();
            // After the rollback, the original exception propagates to moduleImport, which stops
            // processing the remaining keys.
            throw ex;
        }

        return isSuccess;
    }

    /**
     * 导入模块资源
     * @param moduleResource 模块资源
     * @return 导入是否成功
     */
    @SuppressWarnings("unchecked")
    private boolean importData(Resource moduleResource)
    {
        // Returns true only when the file deserializes to a non-empty map and saveImports answers
        // with a map containing the key "success"; any other outcome, including any exception,
        // returns false.
        boolean flag = false;
        GZIPInputStream gis = null;
        ObjectInputStream ois = null;
        InputStream is = null;
        Map<String, Object> dataList = null;
        // The import service is looked up from the Spring context on each call, since this class
        // is created with new and receives no injection.
        IAppModuleService appModuleService = (IAppModuleService)Toolkit.getSpringBean(AppModuleServiceImpl.class);
        try
        {
            is = moduleResource.getInputStream();
            // The .rar file is read as a gzip stream wrapping one Java-serialized object.
            gis = new GZIPInputStream(is);
            ois = new ObjectInputStream(gis);

            Object objects = ois.readObject();
            if (objects != null)
            {
                // A non-map object fails this cast with ClassCastException, which is caught below
                // and counted as an import failure.
                dataList = (Map<String, Object>)objects;
                if (CollectionUtils.isNotEmpty(dataList))
                {
                    System.out.println("开始导入模块数据"
                        + moduleResource.getFilename() + "...");
                    Map<String, Object> map =
                        appModuleService.saveImports(dataList);
                    if (map.containsKey("success"))
                    {
                        flag = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            LoggerUtil.error(getClass(), "导入异常：" + e.getMessage(), e);
        }
        finally
        {
            try
            {
                // The streams are closed one after another; an IOException from one skips closing
                // the rest and is only logged.
                if (is != null)
                {
                    is.close();
                }
                if (ois != null)
                {
                    ois.close();
                }
                if (gis != null)
                {
                    gis.close();
                }
            }
            catch (IOException e)
            {
                LoggerUtil.error(getClass(), "导入异常,资源关闭异常：" + e.getMessage(), e);
            }
        }
        return flag;
    }

    /**
     * 从资源名获取模块版本号
     * 模块规范：v版本号_描述.rar，版本号须为数字
     * @param path 模块资源路径
     * @return 模块版本号
     * @throws ModuleImportManageException
     */
    private static int getVersion(String path)
        throws ModuleImportManageException
    {
        // This default is never returned as-is: the method either parses a number or throws.
        int version = 1;

        // Example: ".../classes/module/v2019070511_desc.rar" becomes "v2019070511_desc", then
        // "v2019070511", then 2019070511. The last "/module/" in the URL is used; a path without
        // it throws StringIndexOutOfBoundsException, which is not caught here.
        String baseDir = "/module/";

        // 从版本号处进行截取
        String strVersion =
            path.substring(path.lastIndexOf(baseDir), path.length());
        // replaceFirst takes a regex, but "/module/" holds no special characters, so only the
        // leading directory is stripped.
        strVersion = strVersion.replaceFirst(baseDir, "");
        // This removes every ".rar" occurrence, not only the suffix.
        strVersion = strVersion.replace(".rar", "");

        try
        {
            // 取下划线前的部分，去掉首字符v后解析版本号
            strVersion = strVersion.split("_")[0];
            // substring(1) drops the first character whatever it is, so "x123_a" also yields 123;
            // a name starting with "_" leaves an empty string, and the
            // StringIndexOutOfBoundsException it causes escapes the catch below.
            version =
                Integer.parseInt(strVersion.substring(1, strVersion.length()));
        }
        catch (NumberFormatException ex)
        {
            // A non-numeric or out-of-int-range version, e.g. "vabc" or "v99999999999", aborts the
            // whole load, because the exception propagates through loadSystemType.
            DBManageHelper.getErrorLog()
                .error("模块导入文件不符合格式要求。命名规则：v版本号.rar。如：v2019070511.rar注意：版本号一定要是数字，请按要求修改，模块："
                    + path, ex);
            throw new ModuleImportManageException("模块导入文件不符合格式要求。命名规则：v版本号.rar。如：v2019070511.rar注意：版本号一定要是数字，请按要求修改，模块："
                + path,
                ex);
        }

        return version;
    }

    /**
     * 获取所有待更新的模块版本信息
     * @param moduleResources 模块资源
     * @return 所有待更新的模块版本信息
     * @throws ModuleImportManageException
     */
    public Map<String, Map<Integer, Resource>> loadSystemType(
        Resource[] moduleResources)
            throws ModuleImportManageException
    {

        // Keys keep resource order; v2019070511_desc.rar becomes key module_2019070511, mapping
        // 2019070511 to that file.
        Map<String, Map<Integer, Resource>> modulesMap =
        		new LinkedHashMap<String, Map<Integer, Resource>>();

        // An empty array yields an empty map, so nothing is imported.
        for (int i = 0; i < moduleResources.length; i++)
        {
            // 当前升级模块信息
            Resource moduleResource = moduleResources[i];
            String path = null;
            String systemType = null;
            int version = 0;
            // 获取模块路径
            try
            {
                path = moduleResource.getURL().toString();
                // Every resource gets the same system type, so keys differ only by version.
                systemType = "module";
                // 获取模块版本号
                version = getVersion(path);
            }
            catch (IOException ex)
            {
                // Only an IOException from getURL skips a file; a badly named file throws from
                // getVersion and stops the whole load.
                LoggerUtil.error(getClass(), "模块目录不符合规范，不自动执行，模块：" + path, ex);
                DBManageHelper.getErrorLog().error("模块目录不符合规范，不自动执行，模块：" + path, ex);
                continue;
            }

            // 新增当前升级模块到队列
            Map<Integer, Resource> module = new LinkedHashMap<Integer, Resource>();
            module.put(version, moduleResource);

            // 以模块类型和版本号作为键
            modulesMap.put(systemType + "_" + version, module);
        }

        return modulesMap;
    }

    /** 
     * 获取最新版本信息
     * @param moduleName 系统模块名称
     * @exception ModuleImportManageException
     */
    @Override
    public VersionInfoVO getLatestDBVersion(String moduleName)
        throws ModuleImportManageException
    {
        VersionInfoVO info = null;
        try
        {
            // Reads through the thread-bound connection, so it works only between
            // createConnectionPool and closeConnection on the same thread.
            info = dao.getLatestDBVersion(pool.get(), moduleName);
            // A system type with no recorded version becomes version 0 rather than null, so
            // callers can read getBbh directly.
            if (null == info)
            {
                info = new VersionInfoVO();
                info.setBbh(0);
                info.setXtlx(moduleName);
            }
        }
        catch (Exception ex)
        {
            LoggerUtil.error(this.getClass(), "读取数据库最新版本号出错。", ex);
            throw new ModuleImportManageException(ex.getMessage());
        }
        return info;
    }

    /**
     * 将系统新版本号记录到版本信息
     * @param info 版本信息
     * @exception ModuleImportManageException
     */
    @Override
    public boolean addSystemVersion(VersionInfoVO info)
        throws ModuleImportManageException
    {
        // 是否处理成功
        boolean isPass = false;
        try
        {
            // The insert joins the open transaction and becomes permanent only at the next commit.
            dao.addSystemVersion(pool.get(), info);
        }
        catch (Exception ex)
        {
            LoggerUtil.error(this.getClass(), "数据版升级失败：插入系统版本号失败["
                + info.getXtlx() + "," + info.getBbh() + "]", ex);
            // This exception aborts executeImport, which rolls back every row written for the
            // current key.
            throw new ModuleImportManageException("数据版升级失败：插入系统版本号失败["
                + info.getXtlx() + "," + info.getBbh() + "]" + ex.getMessage());
        }
        return isPass;
    }

    private void createConnectionPool()
        throws ModuleImportManageException
    {
        Connection conn = null;
        // An existing connection on this thread is reused, so a repeated call does not open a
        // second one.
        if (pool.get() == null)
        {
            try
            {
                conn = ConnectionHelper.getConnection();
                // With auto-commit off, the version rows for a key stay uncommitted until
                // executeImport commits.
                conn.setAutoCommit(false);
                pool.set(conn);
            }
            catch (Exception ex)
            {
                LoggerUtil.error(this.getClass(), "无法创建数据库连接，请检查spring-mybatis.xml配置", ex);
                DBManageHelper.getErrorLog()
                    .error("无法创建数据库连接，请检查spring-mybatis.xml配置：\n"
                        + ex.getMessage());
                throw new ModuleImportManageException("无法创建数据库连接，请检查spring-mybatis.xml配置：\n"
                    + ex.getMessage());
            }
        }
    }

    private void closeConnection()
        throws ModuleImportManageException
    {
        // 连接创建失败时无需关闭
        if (pool.get() == null)
        {
            return;
        }
        try
        {
            // Commits anything still pending before closing; a commit failure is rethrown with
            // only its message.
            pool.get().commit();
        }
        catch (SQLException ex)
        {
            throw new ModuleImportManageException(ex.getMessage());
        }
        finally
        {
            // Closed and unbound from the thread even when the commit fails.
            CloseUtils.close(pool.get());
            pool.remove();
        }
    }
}
