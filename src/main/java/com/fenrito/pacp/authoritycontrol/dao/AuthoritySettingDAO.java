/*
 * Declares the storage calls for authority settings: list, fetch one, add, update and delete, plus
 * a workflow action lookup. Inputs arrive in one string-keyed context map and every call declares
 * AuthoritySettingException.
 */
package com.fenrito.pacp.authoritycontrol.dao;

import com.fenrito.pacp.authoritycontrol.exception.AuthoritySettingException;
import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface AuthoritySettingDAO extends BaseDAO {

    List<Map<String, Object>> queryAuthoritySettings(Map<String, Object> context)
            throws AuthoritySettingException;

    Map<String, Object> getAuthoritySettingById(Map<String, Object> context)
            throws AuthoritySettingException;

    int addAuthoritySetting(Map<String, Object> context)
            throws AuthoritySettingException;

    int updateAuthoritySetting(Map<String, Object> context)
            throws AuthoritySettingException;

    int deleteAuthoritySetting(Map<String, Object> context)
            throws AuthoritySettingException;

    /**
     * Returns one map of workflow action data, whereas IAuthoritySettingService handles workflows
     * through a ModelMap-based method and a flow-id lookup.
     */
    Map<String, Object> getWorkflowActionInfo(Map<String, Object> context)
            throws AuthoritySettingException;
}
