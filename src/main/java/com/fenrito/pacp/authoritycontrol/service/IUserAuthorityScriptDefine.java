package com.fenrito.pacp.authoritycontrol.service;

import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.Map;

/**
 * 自定义脚本接口
 */

public interface IUserAuthorityScriptDefine {
    /**
     *  自定义脚本执行
     * @param userVO     当前用户
     * @param attributes 表单数据
     * @param params     附加参数
     */
    boolean execute(UserVO userVO, Map<String, Object> attributes, Map<String, Object> params);
}
