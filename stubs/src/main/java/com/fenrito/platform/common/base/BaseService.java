// Stand-in for the maker's platform: the current user and the audit columns of every service.
package com.fenrito.platform.common.base;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.mode.UserVO;

public class BaseService {

	/**
	 * Sign-in is not rebuilt: the user kept in the HTTP session as "user", else the default user of
	 * the settings file, read from the user table.
	 */
	protected UserVO getCurrUser() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes instanceof ServletRequestAttributes) {
			HttpSession session = ((ServletRequestAttributes) attributes).getRequest().getSession(false);
			if (session != null && session.getAttribute("user") instanceof UserVO) {
				return (UserVO) session.getAttribute("user");
			}
		}
		List<UserVO> users = new JdbcTemplate(DataSourceHelper.getDataSource()).query(
				"SELECT ID, YHID, BMBH, SFLD FROM T_RMS_USER WHERE YHID = ?", (rs, i) -> {
					UserVO user = new UserVO();
					user.setId(rs.getString("ID"));
					user.setYhid(rs.getString("YHID"));
					user.setBmbh(rs.getString("BMBH"));
					user.setSfld(rs.getString("SFLD"));
					return user;
				}, Toolkit.getConfigValue("default.user"));
		return users.isEmpty() ? null : users.get(0);
	}

	protected void createBaseInfo(Map<String, Object> model) {
		updateBaseInfo(model);
		model.put("CJR", model.get("XGR"));
		model.put("CJSJ", model.get("XGSJ"));
	}

	protected void updateBaseInfo(Map<String, Object> model) {
		UserVO user = getCurrUser();
		model.put("XGR", user == null ? null : user.getYhid());
		model.put("XGSJ", new Date());
	}
}
