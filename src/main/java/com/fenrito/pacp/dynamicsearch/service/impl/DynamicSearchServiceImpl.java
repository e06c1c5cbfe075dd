/*
 * Carries out add and update requests for dynamic forms, dynamic queries and common codes through
 * the module DAO, filling in generated keys and audit fields before each write. addDynamicForm
 * branches on the TYPE entry of the posted map, and updateCommonCodeByDm stamps the modifier and
 * time, updates, then re-reads the changed code to broadcast a save notice.
 */
package com.fenrito.pacp.dynamicsearch.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.pacp.dynamicsearch.dao.DynamicSearchDAO;
import com.fenrito.pacp.dynamicsearch.exception.DynamicSearchException;
import com.fenrito.pacp.dynamicsearch.service.IDynamicSearchService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.commoncode.dao.CommonCodeDAO;
import com.fenrito.platform.system.commoncode.service.impl.CodeNoticeServiceImpl;

import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DynamicSearchServiceImpl extends BaseService implements IDynamicSearchService {
	
	@Autowired
	private DynamicSearchDAO dynamicSearchDAO;
	@Autowired
	private CommonCodeDAO commonCodeDAO;

	@Resource(name = "CodeNoticeServiceImpl")
	private CodeNoticeServiceImpl noticeService;
	
	@Override
	public int addDynamicForm(Map<String, Object> param) throws DynamicSearchException{
		try{
			// dtbd inserts a form with fresh MBBH and BBXH ids, dtcx inserts a query with a fresh
			// XH and SFYX set to 1, and any other TYPE writes nothing yet reports 1.
			if(MapUtils.getString(param, "TYPE").equals("dtbd")){
				param.put("MBBH", Toolkit.getID());
				param.put("BBXH", Toolkit.getID());
				return dynamicSearchDAO.addDynamicForm(param);
			}else if(MapUtils.getString(param, "TYPE").equals("dtcx")){
				param.put("XH", Toolkit.getID());
				param.put("SFYX", 1);
				return dynamicSearchDAO.addDynamicQuery(param);
			}else{
				return 1;
			}
			
		}catch(DynamicSearchException e){
			SysLog.alert(this.getClass(), "添加动态表单异常", e);
			throw new DynamicSearchException();
		}
	}

	@Override
	public int updateCommonCodeByDm(Map<String, Object> params) {
		try {
			int count = 0;
			if (getCurrUser() != null) {
				params.put("XGR", getCurrUser().getYhid());
			} else {
				params.put("XGR", "");
			}
			params.put("XGSJ", new Date());
			count = dynamicSearchDAO.updateCommonCodeByDm(params);
			// Only a nonzero update triggers the notice, which sends the first code the common
			// code DAO returns for the same params; any exception from the update or the notice is
			// logged and reported as 0.
			if (count > 0) {
				noticeService.notice("NOTICE_CODE_SAVE",commonCodeDAO.getCommonCodes(params).get(0));
			}
			return count;
		} catch (Exception ex) {
			SysLog.error(this.getClass(), "更新公共代码值异常：" + params, ex);
			return 0;
		}
	}

}
