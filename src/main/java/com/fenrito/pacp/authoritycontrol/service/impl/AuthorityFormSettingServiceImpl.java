/*
 * Serves form permission configuration records through AuthorityFormSettingDAO: it lists, pages,
 * reads, saves and deletes them, and turns stored page models into selectable permission items.
 * Every public method wraps its work in try/catch, logs the failure and rethrows it as
 * AuthorityFormSettingException, so callers see one exception type. getDynamicformConfig
 * dispatches on YMLX to parserDynamicForm, parserDynamicQuery or getColumnlist. Each of those
 * loads a MODELJSON column (read as a CLOB on oracle or dm connections, as a string otherwise),
 * parses it with JsonHelper and emits value/label maps. saveAuthorityFormSetting relies on
 * isExist, which calls getAuthorityFormSettingById, to choose between update and insert.
 */
package com.fenrito.pacp.authoritycontrol.service.impl;

import com.github.pagehelper.Dialect;
import com.fenrito.pacp.authoritycontrol.dao.AuthorityFormSettingDAO;
import com.fenrito.pacp.authoritycontrol.exception.AuthorityFormSettingException;
import com.fenrito.pacp.authoritycontrol.service.IAuthorityFormSettingService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name AuthorityFormSettingService. The class keeps no state of its own
 * beyond the injected DAO, and it uses getCurrUser and createBaseInfo inherited from BaseService
 * when saving.
 */
@Service("AuthorityFormSettingService")
public class AuthorityFormSettingServiceImpl extends BaseService implements IAuthorityFormSettingService {

    /**
     * Sole data access for this service; every read and write below goes through it.
     */
    @Autowired
    private AuthorityFormSettingDAO authorityFormSettingDAO;

    /**
     * Returns the full, unpaged result of the DAO query, with the caller's modelInfo passed to the
     * DAO unchanged as the filter map.
     */
    @Override
    public List<Map<String, Object>> query(Map<String, Object> modelInfo)
            throws AuthorityFormSettingException {
        List<Map<String, Object>> results;
        try {
            List<Map<String, Object>> orders = (List<Map<String, Object>>)
                    modelInfo.get("order");
            StringBuffer orderByStr = new StringBuffer();
            if(CollectionUtils.isNotEmpty(orders)){
                for (Map<String, Object> order : orders) {
                    String field = MapUtils.getString(order, "field");
                    String direction = MapUtils.getString(order, "direction");
                    orderByStr.append(field).append(" ").append(direction);
                }
            }
            // Any failure here or in reading the order list is logged and rethrown wrapped, so a
            // bad cast of "order" also surfaces as AuthorityFormSettingException.
            results = authorityFormSettingDAO
                    .queryAuthorityFormSettings(modelInfo);
        }catch (Exception e){
            LoggerUtil.error(getClass(),"查询应用表单权限配置列表异常", e);
            throw new AuthorityFormSettingException("查询应用表单权限配置列表异常", e);
        }
        return results;
    }

    /**
     * Builds a safe ORDER BY string from the optional "order" list, sets up paging with it, runs
     * the DAO query and wraps the rows in PlatformPageInfo for page metadata.
     */
    @Override
    public PlatformPageInfo<Map<String, Object>> queryAuthorityFormSettings(int pageNum, int
            pageSize, Map<String, Object> modelInfo)
            throws AuthorityFormSettingException {
        try {
            DataHelper.startPage(pageNum, pageSize);
            List<Map<String, Object>> orders = (List<Map<String, Object>>)
            modelInfo.get("order");
            StringBuffer orderByStr = new StringBuffer();
            if (CollectionUtils.isNotEmpty(orders)) {
                for (Map<String, Object> order : orders) {
                    String field = MapUtils.getString(order, "field");
                    String direction = MapUtils.getString(order, "direction");
                    // only plain column names may reach the ORDER BY clause
                    if (field == null || !field.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
                        continue;
                    }
                    if (orderByStr.length() > 0) {
                        orderByStr.append(",");
                    }
                    // Entries are comma-joined, and any direction other than a case-insensitive
                    // "desc" becomes "asc". For example,
                    // [{field:"XGSJ",direction:"DESC"},{field:"a b"},{field:"XH"}] yields "XGSJ
                    // desc,XH asc", because "a b" fails the pattern and is skipped.
                    orderByStr.append(field).append(" ").append("desc".equalsIgnoreCase(direction) ? "desc" : "asc");
                }
            }
            // This startPage call carries the built sort string and is made immediately before the
            // DAO query, so that query is the one paged and sorted. An empty order list passes an
            // empty string.
            DataHelper.startPage(pageNum, pageSize, orderByStr.toString());

            List<Map<String, Object>> results = authorityFormSettingDAO.queryAuthorityFormSettings(modelInfo);
            // The list returned by the paged query is handed to PlatformPageInfo, which derives
            // the page details from it.
            return new PlatformPageInfo<>(results);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询应用表单权限配置列表异常", e);
            throw new AuthorityFormSettingException("查询应用表单权限配置列表异常", e);
        }
    }

    /**
     * Returns the single row the DAO finds for modelInfo. isExist treats a null result as "no such
     * record".
     */
    @Override
    public Map<String, Object> getAuthorityFormSettingById(Map<String, Object>
            modelInfo) throws AuthorityFormSettingException {
        try {
            return authorityFormSettingDAO
                    .getAuthorityFormSettingById(modelInfo);
        } catch (Exception e) {
            LoggerUtil.error(getClass(),"查询应用表单权限配置异常", e);
            throw new AuthorityFormSettingException("查询应用表单权限配置异常", e);
        }
    }

    /**
     * Picks the parser by the page type in YMLX: "form" and "grid" append into the shared results
     * list, while "dataquery" returns getColumnlist's own list. Any other value yields an empty
     * list.
     */
    @Override
    public List<Map<String, Object>> getDynamicformConfig(Map<String, Object> modelInfo)
            throws AuthorityFormSettingException {
        List<Map<String, Object>> results = new ArrayList<>();
        try {
            if (MapUtils.getString(modelInfo,"YMLX").equals("form")) {
                parserDynamicForm(modelInfo, results);
            }
            if (MapUtils.getString(modelInfo,"YMLX").equals("grid")) {
                this.parserDynamicQuery(modelInfo, results);
            }
            if (MapUtils.getString(modelInfo,"YMLX").equals("dataquery")) {
                return this.getColumnlist(modelInfo);
            }
        } catch (Exception e) {
            LoggerUtil.error(getClass(),"查询应用表单权限配置异常", e);
            throw new AuthorityFormSettingException("查询应用表单权限配置异常", e);
        }
        return results;
    }

    /**
     * Produces at most one group, labelled "列表查询字段" with datatype GRIDCOLUMNS, listing the target
     * columns of the stored query model. When the DAO finds no config, the result is an empty
     * list.
     */
    @Override
    public List<Map<String, Object>> getColumnlist(Map<String, Object> modelInfo)
            throws AuthorityFormSettingException {
        List<Map<String, Object>> results = new ArrayList<>();
        try {
            Map<String, Object> map = authorityFormSettingDAO.getDynamicQueryConfig(modelInfo);
            if (CollectionUtils.isNotEmpty(map)) {
                DataHelper dataHelper = new DataHelper();
                // The dialect name is taken from the JDBC URL of the current data source, because
                // oracle and dm return MODELJSON as a CLOB that needs MapUtils.getClob rather than
                // getString.
                String databaseName = Dialect.fromJdbcUrl(
                        dataHelper.getUrl(DataSourceHelper.getDataSource()));
                String modelJson = "";
                if ("oracle".equals(databaseName) || "dm".equals(databaseName)) {
                    modelJson = MapUtils.getClob(map, "MODELJSON");
                } else {
                    modelJson = MapUtils.getString(map, "MODELJSON");
                }
                // The parsed model must contain a "targetColumns" list; each entry supplies the
                // column key "zd" and an optional display name "zdm".
                Map<String, Object> modelMap = JsonHelper.jsonString2Map(modelJson);
                List<Map<String, Object>> targetColumns = (List<Map<String, Object>>)
                        modelMap.get("targetColumns");
                List<Map<String, Object>> datas = new ArrayList<>(targetColumns.size());
                for (Map<String, Object> columnMap : targetColumns) {
                    Map<String, Object> data = new HashMap<>();
                    String zdm = MapUtils.getString(columnMap, "zdm");
                    String zd = MapUtils.getString(columnMap, "zd");
                    // The display name is preferred and the column key is the fallback, so
                    // {zd:"NAME", zdm:""} becomes label "NAME", value "NAME".
                    data.put("label", StringUtils.isEmpty(zdm) ? zd : zdm);
                    data.put("value", zd);
                    datas.add(data);
                }
                Map<String, Object> columnMap = new HashMap<>();
                columnMap.put("dataName", "列表查询字段");
                columnMap.put("datatype", "GRIDCOLUMNS");
                columnMap.put("datas", datas);
                results.add(columnMap);
            }
        } catch (Exception e) {
            LoggerUtil.error(getClass(),"查询应用表单权限配置异常", e);
            throw new AuthorityFormSettingException("查询应用表单权限配置异常", e);
        }

        return results;
    }

    /**
     * Turns a stored form model into permission groups: one optional button group, one group for
     * the template's plain elements, and one extra group for each child that has a "dynatable"
     * value and nested elements.
     */
    private void parserDynamicForm(Map<String, Object> modelInfo, List<Map<String, Object>> results) throws SQLException {
        Map<String, Object> map = authorityFormSettingDAO.getDynamicformConfig(modelInfo);
        if (CollectionUtils.isNotEmpty(map)) {
            DataHelper dataHelper = new DataHelper();
            String databaseName = Dialect.fromJdbcUrl(
                    dataHelper.getUrl(DataSourceHelper.getDataSource()));
            String modelJson = "";
            if ("oracle".equals(databaseName) || "dm".equals(databaseName)) {
                modelJson = MapUtils.getClob(map, "MODELJSON");
            } else {
                modelJson = MapUtils.getString(map, "MODELJSON");
            }
            Map<String, Object> modelMap = JsonHelper.jsonString2Map(modelJson);
            // Form buttons are read from "btns" and keyed by their id, with "attributeChildName"
            // as the label. The group is added only when at least one button exists.
            List<Map<String, Object>> btns = (List<Map<String, Object>>) modelMap.get("btns");
            if (CollectionUtils.isNotEmpty(btns)) {
                Map<String, Object> buttonMap = new HashMap<>();
                List<Map<String, Object>> buttons = new ArrayList<>();
                for (Map<String, Object> btn : btns) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("value", MapUtils.getString(btn, "id"));
                    data.put("label", MapUtils.getString(btn, "attributeChildName"));
                    buttons.add(data);
                }
                buttonMap.put("dataName", "按钮");
                buttonMap.put("datatype", "BUTTON");
                buttonMap.put("datas", buttons);
                results.add(buttonMap);
            }
            List<Map<String, Object>> childs = (List<Map<String, Object>>) modelMap.get("child");
            // The element group is added to results before the children are scanned and filled in
            // place afterwards, so it is present even when it ends up with no items. It takes its
            // name and type from templateName and templateTable.
            Map<String, Object> elementMap = new HashMap<>();
            List<Map<String, Object>> elements = new ArrayList<>();
            elementMap.put("dataName", MapUtils.getString(modelMap, "templateName"));
            elementMap.put("dataType", MapUtils.getString(modelMap, "templateTable"));
            elementMap.put("datas", elements);
            results.add(elementMap);
            if (CollectionUtils.isNotEmpty(childs)) {
                for (Map<String, Object> child : childs) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("value", MapUtils.getString(child, "id"));
                    // A child with a dynatable value is a nested table. Its own entry is not put
                    // in the element group; instead its nested "child" items become a separate
                    // group after it, and only when that list is not empty.
                    if (StringUtils.isNotEmpty(MapUtils.getString(child, "dynatable"))) {
                        Map<String, Object> groupElementMap = new HashMap<>();
                        List<Map<String, Object>> groupElements = new ArrayList<>();
                        data.put("label", MapUtils.getString(child, "name"));
                        List<Map<String, Object>> childList = (List<Map<String, Object>>) child.get("child");
                        if (CollectionUtils.isNotEmpty(childList)) {
                            for (Map<String, Object> element : childList) {
                                Map<String, Object> model = new HashMap<>();
                                model.put("value", MapUtils.getString(element, "id"));
                                model.put("label", MapUtils.getString(element, "YSMC"));
                                groupElements.add(model);
                            }
                            groupElementMap.put("dataName", MapUtils.getString(child, "name"));
                            groupElementMap.put("dataType", MapUtils.getString(child, "dynatable"));
                            groupElementMap.put("datas", groupElements);
                            results.add(groupElementMap);
                        }
                    } else {
                        // Plain elements use "YSMC" as the label and fall back to their id when
                        // the name is empty.
                        String ysmc = MapUtils.getString(child, "YSMC");
                        data.put("label", StringUtils.isNotEmpty(ysmc) ? ysmc :
                                MapUtils.getString(child, "id"));
                        elements.add(data);
                    }
                }
            }
        }
    }

    /**
     * Turns a stored grid model into a flat list of button entries. Header buttons are tagged type
     * "head" and row buttons type "body", each with key as value and displayName as label.
     */
    private void parserDynamicQuery(Map<String, Object> modelInfo,
                                    List<Map<String, Object>> results){

        Map<String, Object> map = authorityFormSettingDAO.getDynamicQueryConfig(modelInfo);
        if (CollectionUtils.isNotEmpty(map)) {
            DataHelper dataHelper = new DataHelper();
            String databaseName = Dialect.fromJdbcUrl(
                    dataHelper.getUrl(DataSourceHelper.getDataSource()));
            String modelJson = "";
            if ("oracle".equals(databaseName) || "dm".equals(databaseName)) {
                modelJson = MapUtils.getClob(map, "MODELJSON");
            } else {
                modelJson = MapUtils.getString(map, "MODELJSON");
            }
            Map<String, Object> modelMap = JsonHelper.jsonString2Map(modelJson);
            // Header buttons come from the model's "buttons" list, one result entry per button, in
            // list order.
            List<Map<String, Object>> btns = (List<Map<String, Object>>) modelMap.get("buttons");
            if (CollectionUtils.isNotEmpty(btns)) {
                for (Map<String, Object> btn : btns) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("type", "head");
                    data.put("dataName","表格表头按钮");
                    data.put("value", MapUtils.getString(btn, "key"));
                    data.put("label", MapUtils.getString(btn, "displayName"));
                    results.add(data);
                }
            }

            List<Map<String, Object>> childs = (List<Map<String, Object>>) modelMap.get("columns");
            if (CollectionUtils.isNotEmpty(childs)) {
                for (Map<String, Object> child : childs) {
                    String type = MapUtils.getString(child, "type");
                    // Only columns whose type is "#CZL" carry row buttons; all other columns are
                    // ignored.
                    if (StringUtils.isNotEmpty(type) && type.equals("#CZL")) {
                        Map<String, Object> displayMap = (Map<String, Object>) child.get("display");
                        if (CollectionUtils.isNotEmpty(displayMap)) {
                            List<Map<String, Object>> childList = null;
                            // When "content" is not a list, such as the custom HTML the log
                            // message refers to, the cast fails. The error is logged, childList
                            // stays null, and that column contributes no entries instead of
                            // aborting the whole parse.
                            try {
                                childList = (List<Map<String, Object>>) displayMap.get("content");
                            } catch (Exception e) {
                                LoggerUtil.error(getClass(), "自定义HTML按钮不支持权限配置", e);
                            }
                            if (CollectionUtils.isNotEmpty(childList)) {
                                for (Map<String, Object> element : childList) {
                                    Map<String, Object> model = new HashMap<>();
                                    model.put("type", "body");
                                    model.put("dataName","表格行内按钮");
                                    model.put("value", MapUtils.getString(element, "key"));
                                    model.put("label", MapUtils.getString(element, "displayName"));
                                    results.add(model);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Updates when isExist finds the record and inserts otherwise, returning the DAO's
     * affected-row count. Any failure, including one from the existence lookup, is rethrown
     * wrapped.
     */
    @Override
    public int saveAuthorityFormSetting(Map<String, Object> model)
            throws AuthorityFormSettingException {
        int count;
        try {
            if (isExist(model)) {
                // On update, only the modification time (XGSJ) and the current user's id (XGR) are
                // stamped into the caller's map before it is passed to the DAO.
                model.put("XGSJ", new Date(System.currentTimeMillis()));
                model.put("XGR", getCurrUser().getYhid());
                count = authorityFormSettingDAO.updateAuthorityFormSetting(model);
            } else {
                // On insert, createBaseInfo fills the base fields and a fresh XH from
                // Toolkit.getID becomes the key. Any XH the caller sent is overwritten.
                createBaseInfo(model);
                model.put("XH", Toolkit.getID());
                count = authorityFormSettingDAO.addAuthorityFormSetting(model);
            }
        }catch (Exception e){
            LoggerUtil.error(getClass(),"保存应用表单权限配置异常", e);
            throw new AuthorityFormSettingException("保存应用表单权限配置异常", e);
        }
        return count;
    }

    /**
     * Gathers the XH of every map under "models" into one list and issues a single DAO delete with
     * it under the key "delXHs". Returns the DAO's count.
     */
    @Override
    public int deleteAuthorityFormSetting(Map<String, Object> infos)
            throws AuthorityFormSettingException {
        try {
            List<String> delXhs = new ArrayList<String>();
            List<Map<String, Object>> modelInfos = (List<Map<String, Object>>)
                    infos.get("models");
            for (Map<String, Object> modelInfo : modelInfos) {
                delXhs.add(MapUtils.getString(modelInfo, "XH"));
            }
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("delXHs", delXhs);

            return authorityFormSettingDAO.deleteAuthorityFormSetting(info);
        } catch (Exception e) {
            LoggerUtil.error(getClass(),"删除应用表单权限配置异常", e);
            throw new AuthorityFormSettingException("删除应用表单权限配置异常", e);
        }
    }

    /**
     * Decides between update and insert for saveAuthorityFormSetting. An exception from the lookup
     * is not caught here and propagates to that method's handler.
     */
    private boolean isExist(Map<String, Object> model) {

        boolean result = true;
        // An XH equal to the empty string is taken as a new record without querying the database.
        if ("".equals(MapUtils.getString(model, "XH"))) {
            result = false;
            return result;
        }
        // Otherwise the record exists only if the DAO lookup by the same model returns a row.
        if (null == this.getAuthorityFormSettingById(model)) {
            result = false;
            return result;
        }
        return result;
    }

}
