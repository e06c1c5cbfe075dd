/*
 * Declares the service operations for form authority settings: paged and unpaged listing, fetch by
 * id, dynamic form configuration, a column list, save and delete. Every method takes a
 * string-keyed map and declares AuthorityFormSettingException.
 */
package com.fenrito.pacp.authoritycontrol.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.authoritycontrol.exception.AuthorityFormSettingException;

import java.util.List;
import java.util.Map;

public interface IAuthorityFormSettingService {

    /**
     * Paged variant that returns one page in PageHelper's PageInfo, with its paging totals.
     */
    PageInfo<Map<String, Object>> queryAuthorityFormSettings(int pageNum, int pageSize, Map<String, Object> map)
            throws AuthorityFormSettingException;

    /**
     * Unpaged variant that returns every matching row as a plain list.
     */
    List<Map<String, Object>> query(Map<String, Object> map)
            throws AuthorityFormSettingException;

    Map<String, Object> getAuthorityFormSettingById(Map<String, Object> maps)
            throws AuthorityFormSettingException;

    /**
     * Returns a list, though the DAO method of the same name returns a single map.
     */
    List<Map<String, Object>> getDynamicformConfig(Map<String, Object> map)
            throws AuthorityFormSettingException;

    /**
     * The DAO declares no call with this name.
     */
    List<Map<String, Object>> getColumnlist(Map<String, Object> map)
            throws AuthorityFormSettingException;

    /**
     * One save call replaces the DAO's separate add and update.
     */
    int saveAuthorityFormSetting(Map<String, Object> map)
            throws AuthorityFormSettingException;

    int  deleteAuthorityFormSetting(Map<String, Object> maps)
            throws AuthorityFormSettingException;
}
