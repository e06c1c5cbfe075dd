/*
 * Declares paged listing, fetch by id, save and delete for authority data sets. All of them take a
 * string-keyed map and declare AuthorityDataSetException.
 */
package com.fenrito.pacp.authoritycontrol.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.authoritycontrol.exception.AuthorityDataSetException;

import java.util.Map;

public interface IAuthorityDataSetService {

    /**
     * Returns only the requested page, wrapped in PageHelper's PageInfo with its paging totals.
     */
    PageInfo<Map<String, Object>> queryAuthorityDataSets(int pageNum, int pageSize, Map<String, Object> map)
            throws AuthorityDataSetException;

    Map<String, Object> getAuthorityDataSetById(Map<String, Object> map)
            throws AuthorityDataSetException;

    /**
     * A single save where the DAO offers separate add and update.
     */
    int saveAuthorityDataSet(Map<String, Object> map)
            throws AuthorityDataSetException;

    int deleteAuthorityDataSet(Map<String, Object> map)
            throws AuthorityDataSetException;
}
