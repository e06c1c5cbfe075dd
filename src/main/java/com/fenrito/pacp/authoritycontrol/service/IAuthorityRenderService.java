/*
 * Declares render-time authority lookups. Two methods fetch form and data authority settings from
 * a parameter map; the other two take such a list, the parameters and an extra data object, and
 * return the current user's entries. None of them declares a checked exception.
 */
package com.fenrito.pacp.authoritycontrol.service;

import java.util.List;
import java.util.Map;

public interface IAuthorityRenderService {
    /**
     * 获取表单权限设置
     */
    List<Map<String, Object>> getAuthoritySetting(Map<String, Object> params);

    /**
     * 获取数据权限设置
     */
    List<Map<String, Object>> getDataAuthoritySetting(Map<String, Object> params);

    /**
     * 返回当前用户表单权限
     */
    List<Map<String, Object>> currentUserAuthority(List<Map<String, Object>> list, Map<String, Object> params, Object data);

    /**
     * 返回当前用户数据权限
     */
    List<Map<String, Object>> currentUserDataAuthority(List<Map<String, Object>> list, Map<String, Object> params, Object data);
}
