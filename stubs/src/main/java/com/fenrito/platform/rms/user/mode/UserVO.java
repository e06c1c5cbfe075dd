// Stand-in for the maker's platform: a user (ID, login YHID, department BMBH, department roles SFLD joined by '#').
package com.fenrito.platform.rms.user.mode;

import java.io.Serializable;

public class UserVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String yhid;
	private String bmbh;
	private String sfld;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getYhid() {
		return yhid;
	}

	public void setYhid(String yhid) {
		this.yhid = yhid;
	}

	public String getBmbh() {
		return bmbh;
	}

	public void setBmbh(String bmbh) {
		this.bmbh = bmbh;
	}

	public String getSfld() {
		return sfld;
	}

	public void setSfld(String sfld) {
		this.sfld = sfld;
	}
}
