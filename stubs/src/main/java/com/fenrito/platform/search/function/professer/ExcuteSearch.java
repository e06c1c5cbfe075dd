// Stand-in for the maker's platform: a small search server: the index settings (T_FULLSEARCH_INDEX, by RECORDID) name the ISearchIndexService bean
// that gives a form's entries, which are kept in T_SEARCH_INDEXDATA.
package com.fenrito.platform.search.function.professer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.search.function.entity.SearchType;
import com.fenrito.platform.search.function.model.ExcuteSearchVO;
import com.fenrito.platform.search.function.services.ISearchIndexService;

@Component("ExcuteSearch")
public class ExcuteSearch {

	private static final ThreadLocal<Map<String, Object>> PARAM = new ThreadLocal<Map<String, Object>>();

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	/**
	 * The parameters of the record being indexed (primaryKey, tableName, recordInfo), or null outside an index call.
	 */
	public static <T> T getThreadLocalParam(Class<T> type) {
		return type.cast(PARAM.get());
	}

	/**
	 * Indexes the record named by the saving call's "recordInfo" with the service its form's index settings name,
	 * or drops its entry when the record was deleted.
	 */
	@SuppressWarnings("unchecked")
	public void excute(ExcuteSearchVO<?> vo) {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		if (SearchType.OP_DELETE.getValue().equals(vo.getOptionType())) {
			String recordInfo = MapUtils.getString((Map<String, Object>) vo.getExtendParams(), "recordInfo");
			jdbc.update("DELETE FROM T_SEARCH_INDEXDATA WHERE ID = ? AND INDEXTYPE = ?",
					JsonHelper.jsonString2Map(recordInfo).get("record_id"), vo.getIndexType());
			return;
		}
		List<String> services = jdbc.queryForList("SELECT SERVICENAME FROM T_FULLSEARCH_INDEX WHERE RECORDID = ?",
				String.class, vo.getIndexType());
		Object service = services.isEmpty() ? null : Toolkit.getSpringBean(services.get(0));
		Form form = FormFactory.getInstance().getForm(vo.getId());
		if (!(service instanceof ISearchIndexService) || form == null) {
			return;
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("primaryKey", form.getFormTablePrimaryKey());
		param.put("tableName", form.getFormTable());
		param.put("recordInfo", MapUtils.getString((Map<String, Object>) vo.getExtendParams(), "recordInfo"));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ID", vo.getId());
		List<Map<String, Object>> entries;
		PARAM.set(param);
		try {
			entries = ((ISearchIndexService) service).getDataList(params);
		} finally {
			PARAM.remove();
		}
		if (entries == null) {
			return;
		}
		for (Map<String, Object> entry : entries) {
			jdbc.update("DELETE FROM T_SEARCH_INDEXDATA WHERE ID = ? AND INDEXTYPE = ?", entry.get("ID"), vo.getIndexType());
			jdbc.update("INSERT INTO T_SEARCH_INDEXDATA (ID, INDEXTYPE, TITLE, SUMMARY, LINKURL, CREATEDATE, DATARANGE)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?)", entry.get("ID"), vo.getIndexType(), entry.get("TITLE"),
					entry.get("SUMMARY"), entry.get("LINKURL"), entry.get("CREATEDATE"), entry.get("DATARANGE"));
		}
	}
}
