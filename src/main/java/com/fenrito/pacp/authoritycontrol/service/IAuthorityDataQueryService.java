/*
 * Declares the service operations for authority data-query records: a full list, a paged list,
 * fetch by id, save and delete. Each takes a string-keyed parameter map and declares
 * AuthorityDataQueryException.
 */
package com.fenrito.pacp.authoritycontrol.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.authoritycontrol.exception.AuthorityDataQueryException;

import java.util.List;
import java.util.Map;

public interface IAuthorityDataQueryService {
    List<Map<String, Object>> queryAuthorityDataQuerys(Map<String, Object> maps)
            throws AuthorityDataQueryException;

    /**
     * pageNum and pageSize select one page, and the PageHelper PageInfo carries that page's rows
     * with totals such as row and page counts.
     */
    PageInfo<Map<String, Object>> queryAuthorityDataQuerys(int pageNum, int pageSize, Map<String, Object> map)
            throws AuthorityDataQueryException;

    Map<String, Object> getAuthorityDataQueryById(Map<String, Object> maps)
            throws AuthorityDataQueryException;

    /**
     * One save call stands where the DAO has separate add and update calls.
     */
    int saveAuthorityDataQuery(Map<String, Object> map)
            throws AuthorityDataQueryException;

    int deleteAuthorityDataQuery(Map<String, Object> map)
            throws AuthorityDataQueryException;
}
