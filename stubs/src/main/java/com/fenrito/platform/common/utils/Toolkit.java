// Stand-in for the maker's platform: the Spring context, the settings file (bean "config") and new ids.
package com.fenrito.platform.common.utils;

import java.io.File;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

@Component
public class Toolkit implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static String getID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Answers null for a name the context does not know.
	 */
	public static Object getSpringBean(String name) {
		return context.containsBean(name) ? context.getBean(name) : null;
	}

	public static <T> T getSpringBean(Class<T> type) {
		return context.getBean(type);
	}

	public static <T> T getBean(String name, Class<T> type) {
		return context.getBean(name, type);
	}

	public static String getConfigValue(String key) {
		return getConfigValue(key, null);
	}

	public static String getConfigValue(String key, String defaultValue) {
		return context.getBean("config", Properties.class).getProperty(key, defaultValue);
	}

	/**
	 * The web root's folder, ending in a separator, as callers append their path to it.
	 */
	public static String getWebRootPath() {
		ServletContext servletContext = context instanceof WebApplicationContext
				? ((WebApplicationContext) context).getServletContext() : null;
		String path = servletContext == null ? null : servletContext.getRealPath("/");
		return path == null ? "" : path.endsWith(File.separator) ? path : path + File.separator;
	}
}
