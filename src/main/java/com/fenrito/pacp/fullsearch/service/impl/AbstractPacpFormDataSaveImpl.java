/*
 * Hooks into dynamic form saving and deleting so that each insert, update or delete also refreshes
 * the search index for that record, then runs a subclass business hook. The after-insert,
 * after-update and after-delete paths build an ExcuteSearchVO from the record's template_id and
 * pass it to the ExcuteSearch bean. The before-hooks only delegate. Index failures are logged and
 * never stop the business hook from running.
 */
package com.fenrito.pacp.fullsearch.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicform.helper.IFormDataDelete;
import com.fenrito.dynamicform.helper.IFormDataSave;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.search.function.entity.SearchType;
import com.fenrito.platform.search.function.model.ExcuteSearchVO;
import com.fenrito.platform.search.function.professer.ExcuteSearch;

import java.util.Map;

public abstract class AbstractPacpFormDataSaveImpl extends BaseService implements IFormDataSave, IFormDataDelete {

	@Override
	public int insertAfter(Map<String, Object> param) throws Exception {
		try {
			buildSolrIndex(param, SearchType.OP_INSERTE.getValue());
		}
		catch (Exception e) {
			SysLog.alert(this.getClass(), "调用插入后的方法出错", e);
		}
		return insertAfterBusiness(param);
	}

	@Override
	public int updateAfter(Map<String, Object> param) throws Exception {
		try {
			buildSolrIndex(param, SearchType.OP_UPDATE.getValue());
		}
		catch (Exception e) {
			SysLog.alert(this.getClass(), "调用更新后方法出错", e);
		}
		return updateAfterBusiness(param);
	}


	/**
	 * The recordInfo entry must be JSON holding template_id, which becomes both the index id and
	 * the index type; the whole save parameter map travels along as extend params. Any exception,
	 * such as bad JSON or a missing bean, is logged here and not rethrown.
	 */
	private void buildSolrIndex(Map<String, Object> param, String operateType) {
		ExcuteSearchVO<Map<String, Object>> vo = new ExcuteSearchVO<>();
		try {
			String recordInfo = MapUtils.getString(param, "recordInfo");
			Map<String, Object> recordInfoMap = JsonHelper.jsonString2Map(recordInfo);
			ExcuteSearch excuteSearch = Toolkit.getBean("ExcuteSearch", ExcuteSearch.class);
			vo.setId(MapUtils.getString(recordInfoMap, "template_id"));
			vo.setIndexType(MapUtils.getString(recordInfoMap, "template_id"));
			vo.setOptionType(operateType);
			vo.setExtendParams(param);
			excuteSearch.excute(vo);
		}
		catch (Exception e) {
			SysLog.alert(this.getClass(), "调用默认的更新的业务方法出错", e);
		}
		
	}
	
	@Override
	public int deleteBefor(Map<String, Object> param) throws Exception {
		return deleteBeforBusiness(param);
	}
	@Override
	public int deletetAfter(Map<String, Object> param) throws Exception {
		// No outer try is needed here because buildSolrIndex already catches every exception
		// itself.
		buildSolrIndex(param, SearchType.OP_DELETE.getValue());
		return deletetAfterBusiness(param);
	}
	
	@Override
	public int insertBefor(Map<String, Object> param) throws Exception {
		return insertBeforBusiness(param);
	}

	@Override
	public int updateBefor(Map<String, Object> param) throws Exception {
		return updateBeforBusiness(param);
	}

	public abstract int insertAfterBusiness(Map<String, Object> param) throws Exception;

	public abstract int insertBeforBusiness(Map<String, Object> param) throws Exception;

	public abstract int updateAfterBusiness(Map<String, Object> param) throws Exception;

	public abstract int updateBeforBusiness(Map<String, Object> param) throws Exception;

	public abstract int deleteBeforBusiness(Map<String, Object> param) throws Exception;
	
	public abstract int deletetAfterBusiness(Map<String, Object> param) throws Exception;


}
