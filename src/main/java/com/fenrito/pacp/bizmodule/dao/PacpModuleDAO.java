/*
 * Declares data access for business modules, their main-form and action-form relations,
 * flow-to-field relations, form templates and flow definitions. Every method takes a map of
 * column-keyed parameters; the query methods return rows as maps, and the write methods return
 * counts that the service adds together.
 */
package com.fenrito.pacp.bizmodule.dao;

import com.fenrito.pacp.bizmodule.exception.PacpModuleException;
import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface PacpModuleDAO extends BaseDAO {
	List<Map<String, Object>> queryPacpModules(Map<String, Object> modelInfo) throws PacpModuleException;
	Map<String, Object> getPacpModuleById(Map<String, Object> modelInfo) throws PacpModuleException;
	int addPacpModule(Map<String, Object> model) throws PacpModuleException;
	int updatePacpModule(Map<String, Object> model) throws PacpModuleException;
	/**
	 * The service passes every XH to delete as one list under delXHs.
	 */
	int deletePacpModule(Map<String, Object> modelInfo) throws PacpModuleException;

	int addFormRelation(Map<String, Object> model) throws PacpModuleException;
	/**
	 * The service keys this delete by MKBXH, which holds the module's XH.
	 */
	int deleteFormRelation(Map<String, Object> modelInfo) throws PacpModuleException;
	List<Map<String, Object>> queryFormRelations(Map<String, Object> searchInfo) throws PacpModuleException;
	
	int addFlowBizRelation(Map<String, Object> model) throws  PacpModuleException;
	/**
	 * The service keys this delete by LCBH, which removes all field relations of one flow.
	 */
	int deleteFlowBizRelation(Map<String, Object> modelInfo) throws PacpModuleException;
	List<Map<String, Object>> queryFlowBizRelations(Map<String, Object> searchInfo) throws  PacpModuleException;
	
	List<Map<String, Object>> queryDtbds(Map<String, Object> searchInfo) throws PacpModuleException;

	List<Map<String, Object>> queryAllFlow(Map<String, Object> searchInfo) throws PacpModuleException;
	
}
