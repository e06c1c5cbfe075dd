/*
 * Declares paged listing, fetch by id, save and delete for department-role authority records. Each
 * takes a string-keyed map and declares AuthorityDeptRoleException.
 */
package com.fenrito.pacp.authoritycontrol.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.authoritycontrol.exception.AuthorityDeptRoleException;

import java.util.Map;

public interface IAuthorityDeptRoleService {

    /**
     * pageNum and pageSize choose the page, and PageInfo wraps its rows with totals.
     */
    PageInfo<Map<String, Object>> queryAuthorityDeptRoles(int pageNum, int pageSize, Map<String, Object> maps)
            throws AuthorityDeptRoleException;

    Map<String, Object> getAuthorityDeptRoleById(Map<String, Object> maps)
            throws AuthorityDeptRoleException;

    /**
     * Covers both the DAO's add and update under one call.
     */
    int saveAuthorityDeptRole(Map<String, Object> map)
            throws AuthorityDeptRoleException;

    int deleteAuthorityDeptRole(Map<String, Object> map)
            throws AuthorityDeptRoleException;
}
