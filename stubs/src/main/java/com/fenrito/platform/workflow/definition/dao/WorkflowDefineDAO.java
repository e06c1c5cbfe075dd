// Stand-in for the maker's platform: the workflow definition table T_WORKFLOW_YWLCDY.
package com.fenrito.platform.workflow.definition.dao;

import java.util.List;
import java.util.Map;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

@AutoLoadDAO
public interface WorkflowDefineDAO extends BaseDAO {

	List<Map<String, Object>> queryYWLCDYEntity(String lcbh);
}
