/*
 * Runs the module import on a schedule. It collects every .rar file under a module directory on
 * the classpath, including inside jars, and hands them to a fresh import service when at least one
 * is found.
 */
package com.fenrito.pacp.moduleImport.listener;

import com.fenrito.pacp.moduleImport.service.IModuleImportManageService;
import com.fenrito.pacp.moduleImport.service.impl.ModuleImportManageServiceImpl;
import com.fenrito.platform.common.utils.LoggerUtil;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ModuleImportInitManageListener
{
    /**
     * Fires 5 seconds after startup, then every 30 days (2,592,000,000 ms); the leading long
     * literal keeps the product from overflowing int.
     */
    @Scheduled(initialDelay = 5 * 1000L, fixedRate = 30L * 24 * 60 * 60 * 1000)
    public void  onApplicationEvent() {
        // A new instance is made on each run, so its per-file status map starts empty.
        IModuleImportManageService moduleImportManageService = new ModuleImportManageServiceImpl();
        // 聚合所有模块待更新资源
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        Resource[] moduleResources = null;
        try {
            // 模块列表：/module/**/*.rar
            moduleResources = resolver.getResources("classpath*:/module/**/*.rar");
        } catch (IOException e) {
            LoggerUtil.error(e.getClass(), "数据库信息配置启动IO异常！");
        }

        if (moduleResources != null && moduleResources.length > 0)
        {
            moduleImportManageService.moduleImport(moduleResources);
        }
    }
}
