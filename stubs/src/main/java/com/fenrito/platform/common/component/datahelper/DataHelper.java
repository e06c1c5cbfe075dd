// Stand-in for the maker's platform: paging by PageHelper, and the JDBC URL of a data source.
package com.fenrito.platform.common.component.datahelper;

import java.sql.Connection;

import javax.sql.DataSource;

import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.utils.StringUtils;
import com.github.pagehelper.PageHelper;

public class DataHelper {

	public static void startPage(int pageNum, int pageSize) {
		PageHelper.startPage(pageNum, pageSize);
	}

	/**
	 * An empty ORDER BY text pages without ordering.
	 */
	public static void startPage(int pageNum, int pageSize, String orderBy) {
		PageHelper.startPage(pageNum, pageSize, StringUtils.isEmpty(orderBy) ? null : orderBy);
	}

	public String getUrl(DataSource dataSource) {
		try (Connection connection = dataSource.getConnection()) {
			return connection.getMetaData().getURL();
		} catch (Exception e) {
			throw new BaseException("获取数据库地址异常", e);
		}
	}
}
