/*
 * Declares the storage calls for form authority settings: list, fetch one, add, update, delete and
 * delete by foreign key, plus lookups for dynamic form and dynamic query configuration. Each takes
 * one string-keyed context map and declares AuthorityFormSettingException, the same type
 * AuthorityDataQueryDAO declares for its own foreign-key delete.
 */
package com.fenrito.pacp.authoritycontrol.dao;

import com.fenrito.pacp.authoritycontrol.exception.AuthorityFormSettingException;
import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface AuthorityFormSettingDAO extends BaseDAO {

    List<Map<String, Object>> queryAuthorityFormSettings(Map<String, Object> context)
            throws AuthorityFormSettingException;

    Map<String, Object> getAuthorityFormSettingById(Map<String, Object> context)
            throws AuthorityFormSettingException;

    /**
     * IAuthorityFormSettingService.getDynamicformConfig has the same name but returns a list of
     * maps, where this returns a single map.
     */
    Map<String, Object> getDynamicformConfig(Map<String, Object> context)
            throws AuthorityFormSettingException;

    Map<String, Object> getDynamicQueryConfig(Map<String, Object> context)
            throws AuthorityFormSettingException;

    int addAuthorityFormSetting(Map<String, Object> context)
            throws AuthorityFormSettingException;

    int updateAuthorityFormSetting(Map<String, Object> context)
            throws AuthorityFormSettingException;

    int deleteAuthorityFormSetting(Map<String, Object> context)
            throws AuthorityFormSettingException;

    int deleteAuthorityFormSettingByFK(Map<String, Object> context)
            throws AuthorityFormSettingException;
}
