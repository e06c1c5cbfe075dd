// Stand-in for the maker's platform: one row of the version table (system type, version, name, time, result).
package com.fenrito.platform.common.component.dbmanage.model;

import java.util.Date;

public class VersionInfoVO {
	private int bbh;
	private String xtlx;
	private String mc;
	private Date sjsj;
	private int jbzxjg;

	public int getBbh() {
		return bbh;
	}

	public void setBbh(int bbh) {
		this.bbh = bbh;
	}

	public String getXtlx() {
		return xtlx;
	}

	public void setXtlx(String xtlx) {
		this.xtlx = xtlx;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public Date getSjsj() {
		return sjsj;
	}

	public void setSjsj(Date sjsj) {
		this.sjsj = sjsj;
	}

	public int getJbzxjg() {
		return jbzxjg;
	}

	public void setJbzxjg(int jbzxjg) {
		this.jbzxjg = jbzxjg;
	}
}
