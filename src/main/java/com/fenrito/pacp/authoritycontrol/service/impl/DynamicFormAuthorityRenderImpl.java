/*
 * Applies the current user's field and button permissions to a dynamic form's model JSON before it
 * is rendered. It fetches the authority settings, narrows them to the current user, parses
 * MODELJSON, and matches each authority's YSID against the ids of buttons, top-level children, and
 * the elements inside dynatable children. Each match is rewritten by configTransform according to
 * CZQX, and the model is serialized back into formData. When the user has no authorities, formData
 * is left untouched.
 */
package com.fenrito.pacp.authoritycontrol.service.impl;

import com.fenrito.dynamicform.render.IDynamicFormAuthorityRender;
import com.fenrito.pacp.authoritycontrol.service.IAuthorityRenderService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DynamicFormAuthorityRenderImpl implements IDynamicFormAuthorityRender {

    @Autowired
    IAuthorityRenderService authorityRenderService;

    @Override
    public void render(Map<String, Object> params, Map<String, Object> formData) {
        List<Map<String, Object>> authoritySetting = authorityRenderService.getAuthoritySetting(params);
        List<Map<String, Object>> currentUserAuthority = authorityRenderService.currentUserAuthority(authoritySetting, params, formData);
        if (CollectionUtils.isNotEmpty(currentUserAuthority)) {
            String modelJson = MapUtils.getString(formData, "MODELJSON");
            Map<String, Object> modelMap = JsonHelper.jsonString2Map(modelJson);

            List<Map<String, Object>> btns = (List<Map<String, Object>>) modelMap.get("btns");
            List<Map<String, Object>> childs = (List<Map<String, Object>>) modelMap.get("child");
            for (Map<String, Object> authority:currentUserAuthority){
                String czqx = MapUtils.getString(authority, "CZQX");
                String ysid = MapUtils.getString(authority, "YSID");
                if (CollectionUtils.isNotEmpty(btns)){
                    // Only the first button whose id equals YSID is changed for each authority.
                    for (Map<String, Object> btn:btns){
                        String id = MapUtils.getString(btn, "id");
                        if (StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(ysid) && ysid.equals(id)){
                            configTransform(btn, czqx);
                            break;
                        }
                    }
                }
                if (CollectionUtils.isNotEmpty(childs)){
                    for (Map<String, Object> child:childs){
                        String id = MapUtils.getString(child, "id");
                        // For a dynatable child the search goes into its own child list, and a
                        // match there only ends that inner loop, so later children are still
                        // scanned.
                        if (StringUtils.isNotEmpty(MapUtils.getString(child, "dynatable"))){
                            List<Map<String, Object>> childList = (List<Map<String, Object>>) child.get("child");
                            if (CollectionUtils.isNotEmpty(childList)){
                                for (Map<String, Object> element:childList){
                                    id = MapUtils.getString(element, "id");
                                    if (StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(ysid) && ysid.equals(id)){
                                        configTransform(element, czqx);
                                        break;
                                    }
                                }
                            }
                        }else {
                            // A match on a plain child stops the scan of the remaining children
                            // for this authority.
                            if (StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(ysid) && ysid.equals(id)){
                                configTransform(child, czqx);
                                break;
                            }
                        }
                    }
                }
            }

            // The btns and child lists were changed in place; putting them back and reserializing
            // replaces the MODELJSON string.
            modelMap.put("btns", btns);
            modelMap.put("child", childs);
            formData.put("MODELJSON", JsonHelper.parseObject(modelMap));
        }
    }

    /**
     * Maps CZQX to element flags: editable and required clear readonly and set must to false or
     * true, readonly sets readonly and clears must, and hide only sets isshow "0". Sensitive makes
     * the element readonly and not required and adds a default explain text when none is set. Any
     * other value is used as a flag name set to true, e.g. "disabled" sets disabled=true; an empty
     * value changes nothing.
     */
    private void configTransform(Map<String, Object> data, String czqx){
        if (StringUtils.isEmpty(czqx)){
            return;
        }
        if ("editable".equals(czqx)){
            data.put("readonly", false);
            data.put("must", false);
        }else if ("required".equals(czqx)){
            data.put("readonly", false);
            data.put("must", true);
        }else if ("hide".equals(czqx)){
            data.put("isshow", "0");
        }else if ("sensitive".equals(czqx)){
            data.put("readonly", true);
            data.put("sensitive", true);
            data.put("must", false);
            if (StringUtils.isEmpty(MapUtils.getString(data, "explain"))){
                data.put("explain", "此部分内容对你不可见！");
            }
        }else if ("readonly".equals(czqx)){
            data.put("readonly", true);
            data.put("must", false);
        }else {
            data.put(czqx, true);
        }
    }
}
