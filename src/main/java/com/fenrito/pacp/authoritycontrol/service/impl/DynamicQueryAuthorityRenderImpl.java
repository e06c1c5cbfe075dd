/*
 * Applies the current user's permissions to a dynamic query component in two ways, each mutating
 * and returning the object passed in. The ConfigVO render fetches operation permission settings
 * and narrows them to this user. Each resulting entry then changes the matching list button, and
 * the matching entry in every operation-column JSON button list, so that it becomes editable,
 * hidden or read-only. The ExecuteQueryVO render fetches data permission settings and narrows them
 * to this user. Each resulting entry becomes a bracketed AND condition appended to the query's
 * condition list.
 */
package com.fenrito.pacp.authoritycontrol.service.impl;

import com.fenrito.pacp.authoritycontrol.service.IAuthorityRenderService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.queryservice.authoritycontrol.IDynamicQueryAuthorityRender;
import com.fenrito.platform.common.component.queryservice.model.ButtonConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ColumnConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ColumnDisplayConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ExecuteQueryVO;
import com.fenrito.platform.common.component.queryservice.model.ListConfigVO;
import com.fenrito.platform.common.component.queryservice.model.QueryConditionVO;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.common.utils.helper.UserHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DynamicQueryAuthorityRenderImpl extends BaseService implements IDynamicQueryAuthorityRender {

    @Autowired
    IAuthorityRenderService authorityRenderService;
    @Override
    public ConfigVO render(Map<String, Object> params, ConfigVO configVO) {
        //根据所有可以控制的操作权限id查询对应的权限设置
        List<Map<String, Object>> authoritySetting =  authorityRenderService.getAuthoritySetting(params);
        //根据权限设置以及当前用户得到当前用户对应的操作权限
        List<Map<String, Object>> currentUserAuthority =  authorityRenderService.currentUserAuthority(authoritySetting,params,configVO);


        // With no applicable permission the config comes back untouched; otherwise listConfig, its
        // buttons and its columns are dereferenced without null checks.
        if(CollectionUtils.isNotEmpty(currentUserAuthority)){
            ListConfigVO listConfig  = configVO.getListConfig();
            List<ButtonConfigVO> lstBtns = listConfig.getButtons();
            List<ColumnConfigVO> columnConfigs = listConfig.getColumns();

            // CZQX is expected to be "editable", "hide" or "readonly", and YSID is compared with
            // button keys; one record can affect one list button plus one entry per operation
            // column.
            for(Map<String, Object> authority : currentUserAuthority){
                //具体的操作权限
                String czqx = MapUtils.getString(authority, "CZQX");
                //具体的操作ID
                String ysid = MapUtils.getString(authority, "YSID");

                //针对配置设置配置的列表上的按钮
                Iterator<ButtonConfigVO> btnIterator = lstBtns.iterator();
                while(btnIterator.hasNext()){
                    ButtonConfigVO button = btnIterator.next();
                    String buttonId = button.getKey();
                    // Only the first button whose key equals YSID is changed, because the break
                    // ends the scan; the button is modified in place, so the reassignment only
                    // touches the local variable.
                    if(StringUtils.isNotEmpty(buttonId) && StringUtils.isNotEmpty(ysid) && ysid.equals(buttonId)){
                        button = configTransform(button, czqx);
                        break;
                    }
                }

                //针对操作列按钮上的按钮
                Iterator<ColumnConfigVO> columnIterator =  columnConfigs.iterator();
                while(columnIterator.hasNext()){
                    ColumnConfigVO columnConfig  = columnIterator.next();
                    // Only columns typed "#CZL" are operation columns; their buttons live as a
                    // JSON array string in the display content.
                    if("#CZL".equals(columnConfig.getType())){

                       ColumnDisplayConfigVO display =columnConfig.getDisplay();
                        if(null != display){
                            String btnContent = display.getContent();
                            List<Map<String, Object>> objCZL = null;
                            // Content is parsed only when it looks like a JSON array, starting
                            // with "[" and ending with "]"; any other content is left as it is.
                            if(StringUtils.isNotEmpty(btnContent) && btnContent.startsWith("[") && btnContent.endsWith("]")){
                                objCZL = JsonHelper.jsonArrayString2List(display.getContent());
                                if(null != objCZL){
                                    Iterator<Map<String, Object>> objIterator = objCZL.iterator();
                                    while(objIterator.hasNext()){
                                        Map<String, Object> jsonObject = objIterator.next();
                                        // A missing key becomes an empty string, which never
                                        // matches YSID.
                                        String key = jsonObject.get("key") == null ? "" : jsonObject.get("key").toString();
                                        if(StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(ysid) && ysid.equals(key)){
                                            configTransform(jsonObject,czqx);
                                            // The parsed maps are separate from the content
                                            // string, so the whole list is serialized back after
                                            // the change; the break stops at the first match per
                                            // column, but every "#CZL" column is still visited.
                                            display.setContent(JsonHelper.parseObject(objCZL));
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        return configVO;
    }

    @Override
    public ExecuteQueryVO render(Map<String, Object> params, ExecuteQueryVO executeQueryVO) {
        List<Map<String, Object>> authoritySetting = authorityRenderService.getDataAuthoritySetting(params);

        List<Map<String, Object>> currentUserDataAuthority = authorityRenderService.currentUserDataAuthority(authoritySetting,params,executeQueryVO);
        // No conditions are added when the user has no data permission; otherwise the query's
        // condition list must already exist.
        if(CollectionUtils.isNotEmpty(currentUserDataAuthority)){
            List<QueryConditionVO> conditions = executeQueryVO.getConditions();
            for(Map<String, Object> dataAuthoritySetting : currentUserDataAuthority){
                String bm = MapUtils.getString(dataAuthoritySetting, "BM");
                String zd = MapUtils.getString(dataAuthoritySetting, "ZD");

                // Every generated condition is ANDed and wrapped in brackets; the operator starts
                // as "=" and the category branches below may replace it.
                String logic = "AND";
                String bracketStart = "(";
                String column = "";
                String operate = "=";
                String bracketEnd = ")";

                // For example, BM "T" and ZD "YHID" give column "T.YHID"; an empty BM gives plain
                // "YHID".
                if(StringUtils.isNotEmpty(bm)){
                    column = bm + "." + zd; 
                }else{
                    column = zd;
                }
                Object value = null;
                //0不安全，1安全，此处缺省都是安全的，即不需要做特殊处理，否则根据需要特殊处理
                boolean isSafeCheck = true;

                String sjqxlb = MapUtils.getString(dataAuthoritySetting, "SJQXLB");//数据权限类别
                String dqsjqxkz = MapUtils.getString(dataAuthoritySetting,"DQSJQXKZ");//当前数据权限控制
                String sjqxkz = MapUtils.getString(dataAuthoritySetting,"SJQXKZ");//数据权限控制字段
                if("YHID".equals(sjqxlb)){//按用户id
                    // Current-user-only case: the single user id is compared with "=" and the safe
                    // check stays on.
                    if("1".equals(dqsjqxkz) && StringUtils.isEmpty(sjqxkz)){//查看当前用户的数据权限
                       value = getCurrUser().getId();
                    }else if(StringUtils.isNotEmpty(sjqxkz)){
                        // The explicit list becomes a prebuilt IN fragment. For example, SJQXKZ
                        // "a,b" first yields "'a','b',". If DQSJQXKZ is "1", the current user is
                        // appended, giving "'a','b','u1'"; otherwise the trailing comma is
                        // dropped, giving "'a','b'".
                        String[] yhids = sjqxkz.split(",");
                        StringBuffer valueBf = new StringBuffer();
                        isSafeCheck = false;
                        operate = "IN";
                        for(String yhid : yhids){
                            valueBf.append("'").append(escapeLiteral(yhid)).append("',");
                        }
                        if("1".equals(dqsjqxkz)){
                            valueBf.append("'").append(escapeLiteral(getCurrUser().getId())).append("'");
                        }else{
                            valueBf.delete(valueBf.length()-1, valueBf.length());
                        }
                        value = valueBf.toString();
                    }
                }

                if("BMBH".equals(sjqxlb)){//部门编号
                    // LIKE is set before the branches, so even the single current-user department
                    // code is compared with LIKE.
                    operate = "LIKE";
                    if("1".equals(dqsjqxkz) && StringUtils.isEmpty(sjqxkz)){//查看当前用户的数据权限
                        value = getCurrUser().getBmbh();
                    }else if(StringUtils.isNotEmpty(sjqxkz)){
                        String[] bmbhs = sjqxkz.split(",");
                        StringBuffer valueBf = new StringBuffer();
                        isSafeCheck = false;
                        // The first code becomes only the value part, and each later code repeats
                        // the column with its own LIKE. For example, codes "01,02" on column
                        // "T.BMBH" build "'01%'  OR T.BMBH LIKE '02%' ", and each code matches as
                        // a prefix.
                        for(int i=0;i<bmbhs.length;i++){
                            String bmbh = bmbhs[i];
                            if(i == 0){
                                valueBf.append("'").append(escapeLiteral(bmbh)).append("%' ");
                            }else{
                                valueBf.append(" OR ").append(column).append(" LIKE '").append(escapeLiteral(bmbh)).append("%' ");
                            }
                        }
                        if("1".equals(dqsjqxkz)){
                            valueBf.append(" OR ").append(column).append(" LIKE '").append(escapeLiteral(getCurrUser().getBmbh())).append("%' ");
                        }else{
                            // Without the current user, this drops only the trailing space left by
                            // the last append.
                            valueBf.delete(valueBf.length()-1, valueBf.length());
                        }
                        value = valueBf.toString();
                    }
                }

                if("ORGID".equals(sjqxlb)){//机构编码
                    // The user's department is looked up for every ORGID record, even when neither
                    // branch below applies.
                    String currOrgid = StringUtils.trim(UserHelper.getUserDept(getCurrUser().getYhid()).getSjqx());
                    if("1".equals(dqsjqxkz) && StringUtils.isEmpty(sjqxkz)){//查看当前用户的数据权限
                        value = currOrgid;
                    }else if(StringUtils.isNotEmpty(sjqxkz)){
                        String[] orgids = sjqxkz.split(",");
                        StringBuffer valueBf = new StringBuffer();
                        isSafeCheck = false;
                        operate = "IN";
                        for(String orgid : orgids){
                            valueBf.append("'").append(escapeLiteral(orgid)).append("',");
                        }
                        if("1".equals(dqsjqxkz)){
                            valueBf.append("'").append(escapeLiteral(currOrgid)).append("'");
                        }else{
                            valueBf.delete(valueBf.length()-1, valueBf.length());
                        }
                        value = valueBf.toString();
                    }
                }
                if("BMJB".equals(sjqxlb)){//部门级别
                    // Department level follows the same pattern as ORGID: one value for the
                    // current user alone, or an IN list that optionally includes the current
                    // user's level.
                    String currBmjb = StringUtils.trim(UserHelper.getUserDept(getCurrUser().getYhid()).getBmjb());
                    if("1".equals(dqsjqxkz)  && StringUtils.isEmpty(sjqxkz)){//查看当前用户的数据权限
                        value = currBmjb;
                    }else if(StringUtils.isNotEmpty(sjqxkz)){
                        String[] bmjbs = sjqxkz.split(",");
                        StringBuffer valueBf = new StringBuffer();
                        isSafeCheck = false;
                        operate = "IN";
                        for(String bmjb : bmjbs){
                            valueBf.append("'").append(escapeLiteral(bmjb)).append("',");
                        }
                        if("1".equals(dqsjqxkz)){
                            valueBf.append("'").append(escapeLiteral(currBmjb)).append("'");
                        }else{
                            valueBf.delete(valueBf.length()-1, valueBf.length());
                        }
                        value = valueBf.toString();
                    }
                }
                // The catch-all category takes its operator from DQSJQXKZ and its value from
                // SJQXKZ exactly as configured, with the safe check left on.
                if("QT".equals(sjqxlb) && StringUtils.isNotEmpty(sjqxkz)){
                    operate = dqsjqxkz;
                    value = sjqxkz;
                }

                // Records that produce no value are skipped. Examples are an unknown category, or
                // YHID with DQSJQXKZ "0" and an empty SJQXKZ.
                if(StringUtils.isNotEmpty(value) && StringUtils.isNotEmpty(column)){
                    QueryConditionVO condition = new QueryConditionVO(logic, bracketStart,column,operate,value,bracketEnd);
                    // False here marks the value as an already quoted SQL fragment built above
                    // rather than a single plain value.
                    condition.setSafeCheck(isSafeCheck);
                    conditions.add(condition);
                }
            }
        }
        return executeQueryVO;
    }

    /**
     * 根据权限控制页面按钮
     * @param button
     * @param czqx
     * @return
     */
    private ButtonConfigVO configTransform(ButtonConfigVO button,String czqx){
        // An empty permission leaves the button unchanged, and so does any value other than the
        // three handled below.
        if(StringUtils.isEmpty(czqx)){
            return button;
        }
        if("editable".equals(czqx)){
            button.setNgdisabled("false");
            button.setNghide("");
        }else if("hide".equals(czqx)){
            // Hiding sets only nghide and leaves ngdisabled as it was.
            button.setNghide("true");
        }else if("readonly".equals(czqx)){
            button.setNgdisabled("true");
            button.setNghide("");
        }
        return button;
    }

    /**
     * Map variant for the operation-column JSON entries: it writes the keys "nghide" and
     * "disabled", and, unlike the list-button variant, "hide" also resets disabled to "false".
     */
    private void configTransform(Map<String, Object> button,String czqx){
        if(StringUtils.isEmpty(czqx)){
            return;
        }
        if("editable".equals(czqx)){
            button.put("nghide", "");
            button.put("disabled", "false");
        }else if("hide".equals(czqx)){
            button.put("nghide", "true");
            button.put("disabled", "false");
        }else if("readonly".equals(czqx)){
            button.put("nghide", "");
            button.put("disabled", "true");
        }
    }

    private String escapeLiteral(Object value){
        // Doubles each single quote so that the value stays inside the surrounding quoted literal,
        // e.g. "a'b" becomes "a''b"; String.valueOf renders null as the text "null".
        return String.valueOf(value).replace("'", "''");
    }
}
