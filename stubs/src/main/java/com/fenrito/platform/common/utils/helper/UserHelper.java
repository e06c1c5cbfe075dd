// Stand-in for the maker's platform: a user's department (data scope SJQX, level BMJB) from the user and department tables.
package com.fenrito.platform.common.utils.helper;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;

public class UserHelper {

	public static UserDept getUserDept(String yhid) {
		List<UserDept> depts = new JdbcTemplate(DataSourceHelper.getDataSource()).query(
				"SELECT d.SJQX, d.BMJB FROM T_RMS_USER u JOIN T_RMS_DEPT d ON d.BMBH = u.BMBH WHERE u.YHID = ?",
				(rs, i) -> new UserDept(rs.getString("SJQX"), rs.getString("BMJB")), yhid);
		return depts.isEmpty() ? new UserDept(null, null) : depts.get(0);
	}

	public static class UserDept {
		private final String sjqx;
		private final String bmjb;

		UserDept(String sjqx, String bmjb) {
			this.sjqx = sjqx;
			this.bmjb = bmjb;
		}

		public String getSjqx() {
			return sjqx;
		}

		public String getBmjb() {
			return bmjb;
		}
	}
}
