/*
 * Declares the storage calls for authority data-query records: list, fetch one, add, update,
 * delete and a delete by foreign key. Each call takes all its inputs in one string-keyed context
 * map and returns string-keyed maps or an int.
 */
package com.fenrito.pacp.authoritycontrol.dao;

import com.fenrito.pacp.authoritycontrol.exception.AuthorityDataQueryException;
import com.fenrito.pacp.authoritycontrol.exception.AuthorityFormSettingException;
import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface AuthorityDataQueryDAO extends BaseDAO {

    List<Map<String, Object>> queryAuthorityDataQuerys(Map<String, Object> context)
            throws AuthorityDataQueryException;

    Map<String, Object> getAuthorityDataQueryById(Map<String, Object> context)
            throws AuthorityDataQueryException;

    int addAuthorityDataQuery(Map<String, Object> context)
            throws AuthorityDataQueryException;

    int updateAuthorityDataQuery(Map<String, Object> context)
            throws AuthorityDataQueryException;

    int deleteAuthorityDataQuery(Map<String, Object> context)
            throws AuthorityDataQueryException;

    /**
     * Unlike the other calls here, this one declares AuthorityFormSettingException, so callers of
     * this DAO must handle that type as well as AuthorityDataQueryException.
     */
    int deleteAuthorityDataQuerySettingByFK(Map<String, Object> context)
            throws AuthorityFormSettingException;

}
