/*
 * Declares the storage calls for department-role authority records: list, fetch one, add, update,
 * delete and a delete by foreign key. Inputs travel in a single string-keyed context map, results
 * come back as maps or an int, and every call declares AuthorityDeptRoleException, including the
 * foreign-key delete.
 */
package com.fenrito.pacp.authoritycontrol.dao;

import com.fenrito.pacp.authoritycontrol.exception.AuthorityDeptRoleException;
import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface AuthorityDeptRoleDAO extends BaseDAO {

    List<Map<String, Object>> queryAuthorityDeptRoles(Map<String, Object> context)
            throws AuthorityDeptRoleException;

    Map<String, Object> getAuthorityDeptRoleById(Map<String, Object> context)
            throws AuthorityDeptRoleException;

    int addAuthorityDeptRole(Map<String, Object> context)
            throws AuthorityDeptRoleException;

    int updateAuthorityDeptRole(Map<String, Object> context)
            throws AuthorityDeptRoleException;

    int deleteAuthorityDeptRole(Map<String, Object> context)
            throws AuthorityDeptRoleException;

    int deleteAuthorityDeptRoleByFK(Map<String, Object> context)
            throws AuthorityDeptRoleException;
}
