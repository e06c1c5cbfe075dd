/*
 * Declares paged and conditional listing, fetch by id, save and delete for authority settings,
 * plus two workflow methods. The CRUD methods take string-keyed maps and declare
 * AuthoritySettingException, while the workflow methods declare none.
 */
package com.fenrito.pacp.authoritycontrol.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.authoritycontrol.exception.AuthoritySettingException;

import java.util.List;
import java.util.Map;

import org.springframework.ui.ModelMap;

public interface IAuthoritySettingService {

    /**
     * Paged listing: pageNum and pageSize pick the page, and PageInfo carries its rows and totals.
     */
    PageInfo<Map<String, Object>> queryAuthoritySettings(int pageNum, int pageSize, Map<String, Object> map)
            throws AuthoritySettingException;

    /**
     * Unpaged alternative that returns every row for the conditions in the map.
     */
    List<Map<String, Object>> queryAuthoritySettingsByCondition(Map<String, Object> map)
            throws AuthoritySettingException;

    Map<String, Object> getAuthoritySettingById(Map<String, Object> maps)
            throws AuthoritySettingException;

    int saveAuthoritySetting(Map<String, Object> map)
            throws AuthoritySettingException;

    int deleteAuthoritySetting(Map<String, Object> map)
            throws AuthoritySettingException;

    /**
     * Takes a Spring ModelMap and returns a ModelMap, so the result travels as model attributes
     * rather than a typed value.
     */
    ModelMap workflowActionHandle(ModelMap mm);

    /**
     * Takes a bare flow id string rather than a parameter map.
     */
    List<Map<String, Object>> getWorkflowDefineInfo(String flowId);

}
