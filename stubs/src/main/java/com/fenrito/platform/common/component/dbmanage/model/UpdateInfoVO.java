// Stand-in for the maker's platform: the versions of one system type to bring up to date.
package com.fenrito.platform.common.component.dbmanage.model;

import java.util.Map;

import org.springframework.core.io.Resource;

public class UpdateInfoVO {
	private int appLatestVersion;
	private int dbLatestVersion;
	private String systemType;
	private Map<Integer, Resource> sqlResource;

	public int getAppLatestVersion() {
		return appLatestVersion;
	}

	public void setAppLatestVersion(int appLatestVersion) {
		this.appLatestVersion = appLatestVersion;
	}

	public int getDbLatestVersion() {
		return dbLatestVersion;
	}

	public void setDbLatestVersion(int dbLatestVersion) {
		this.dbLatestVersion = dbLatestVersion;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public Map<Integer, Resource> getSqlResource() {
		return sqlResource;
	}

	public void setSqlResource(Map<Integer, Resource> sqlResource) {
		this.sqlResource = sqlResource;
	}
}
