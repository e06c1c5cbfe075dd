// Stand-in for the maker's platform: the versions a system type still needs, and the update logs (commons-logging).
package com.fenrito.platform.common.component.dbmanage.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.Resource;

public class DBManageHelper {

	public static int getSystemLatestVersioin(Map<Integer, Resource> resources) {
		return resources.isEmpty() ? 0 : new TreeSet<Integer>(resources.keySet()).last();
	}

	/**
	 * The versions after the database's, up to the application's, in order.
	 */
	public static List<Integer> getSystemUpdateVersioin(Map<Integer, Resource> resources, int dbVersion, int appVersion) {
		return new ArrayList<Integer>(new TreeSet<Integer>(resources.keySet()).subSet(dbVersion, false, appVersion, true));
	}

	public static Log getErrorLog() {
		return LogFactory.getLog("dbmanage.error");
	}

	public static Log getInfoLog() {
		return LogFactory.getLog("dbmanage.info");
	}
}
