/*
 * Declares list, fetch-by-id, add, update and delete calls for authority data-set records, each
 * taking its inputs through one string-keyed context map. Every call declares only
 * AuthorityDataSetException, and unlike its sibling DAOs this one has no foreign-key delete.
 */
package com.fenrito.pacp.authoritycontrol.dao;

import com.fenrito.pacp.authoritycontrol.exception.AuthorityDataSetException;
import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface AuthorityDataSetDAO extends BaseDAO {

    List<Map<String, Object>> queryAuthorityDataSets(Map<String, Object> context)
            throws AuthorityDataSetException;

    Map<String, Object> getAuthorityDataSetById(Map<String, Object> context)
            throws AuthorityDataSetException;

    int addAuthorityDataSet(Map<String, Object> context)
            throws AuthorityDataSetException;

    int updateAuthorityDataSet(Map<String, Object> context)
            throws AuthorityDataSetException;

    int deleteAuthorityDataSet(Map<String, Object> context)
            throws AuthorityDataSetException;

}
