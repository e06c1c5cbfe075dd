// Stand-in for the maker's platform: the version table T_SYS_DBVERSION, on the connection it is given.
package com.fenrito.platform.common.component.dbmanage.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import com.fenrito.platform.common.component.dbmanage.model.VersionInfoVO;

public class DBManageDAO {

	/**
	 * The highest version recorded for a system type, or null.
	 */
	public VersionInfoVO getLatestDBVersion(Connection conn, String xtlx) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT XTLX, BBH, MC, SJSJ, JBZXJG FROM T_SYS_DBVERSION WHERE XTLX = ? ORDER BY BBH DESC")) {
			ps.setString(1, xtlx);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				VersionInfoVO info = new VersionInfoVO();
				info.setXtlx(rs.getString("XTLX"));
				info.setBbh(rs.getInt("BBH"));
				info.setMc(rs.getString("MC"));
				info.setSjsj(rs.getTimestamp("SJSJ"));
				info.setJbzxjg(rs.getInt("JBZXJG"));
				return info;
			}
		}
	}

	public void addSystemVersion(Connection conn, VersionInfoVO info) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO T_SYS_DBVERSION (XTLX, BBH, MC, SJSJ, JBZXJG) VALUES (?, ?, ?, ?, ?)")) {
			ps.setString(1, info.getXtlx());
			ps.setInt(2, info.getBbh());
			ps.setString(3, info.getMc());
			ps.setTimestamp(4, info.getSjsj() == null ? null : new Timestamp(info.getSjsj().getTime()));
			ps.setInt(5, info.getJbzxjg());
			ps.executeUpdate();
		}
	}
}
