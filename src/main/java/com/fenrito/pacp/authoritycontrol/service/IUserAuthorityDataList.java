/*
 * Implementations return a list of UserVO derived from a parameter map and an extra object.
 */
package com.fenrito.pacp.authoritycontrol.service;

import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.List;
import java.util.Map;

/**
 * 获取用户的接口
 */
public interface IUserAuthorityDataList {
    List<UserVO> getUserList(Map<String, Object> params, Object extra);
}
