/*
 * Manages permission sets, each stored as a base record plus a list of dept-role rows linked to it
 * through QXJXH. Queries convert date filters with modelHandel, build an ORDER BY string from the
 * request's "order" list, page through DataHelper and decorate each row with user display values
 * and role names looked up in IRoleService. Saving writes the base record first so its XH is
 * known, then deletes all linked dept-role rows and saves the submitted ones through
 * IAuthorityDeptRoleService. Deleting removes the linked rows before the sets, and every public
 * method logs failures and rethrows them wrapped in AuthorityDataSetException.
 */
package com.fenrito.pacp.authoritycontrol.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.fenrito.pacp.authoritycontrol.dao.AuthorityDataSetDAO;
import com.fenrito.pacp.authoritycontrol.dao.AuthorityDeptRoleDAO;
import com.fenrito.pacp.authoritycontrol.exception.AuthorityDataSetException;
import com.fenrito.pacp.authoritycontrol.service.IAuthorityDataSetService;
import com.fenrito.pacp.authoritycontrol.service.IAuthorityDeptRoleService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.role.service.IRoleService;
import com.fenrito.platform.system.commoncode.service.ICommonCodeService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Description: [权限集定义服务实现]</p>
 */
@Service("AuthorityDataSetService")
public class AuthorityDataSetServiceImpl extends BaseService implements IAuthorityDataSetService {

    /**
     * Reads and writes the base permission-set records.
     */
    @Autowired
    private AuthorityDataSetDAO authorityDataSetDAO;

    /**
     * Saves each dept-role row, so every row gets that service's insert-or-update handling and
     * base info.
     */
    @Autowired
    private IAuthorityDeptRoleService authorityDeptRoleService;


    /**
     * Used directly to delete dept-role rows by their QXJXH link before a set is re-saved or
     * deleted.
     */
    @Autowired
    private AuthorityDeptRoleDAO authorityDeptRoleDAO;

    @Autowired
    private ICommonCodeService commonCodeService;

    /**
     * Resolves the role ids listed in XTJS to role names.
     */
    @Autowired
    private IRoleService roleService;

    /**
     * modelHandel rewrites CJSJ and XGSJ in the caller's map into Date values before the map is
     * used as the query filter.
     */
    @Override
    public PlatformPageInfo<Map<String, Object>> queryAuthorityDataSets(int pageNum, int pageSize, Map<String, Object> modelInfo) throws AuthorityDataSetException {
        try {
            modelInfo = modelHandel(modelInfo);

            DataHelper.startPage(pageNum, pageSize);

            List<Map<String, Object>> orders = (List<Map<String, Object>>) modelInfo.get("order");

            StringBuffer orderByStr = new StringBuffer();
            if (CollectionUtils.isNotEmpty(orders)) {
                for (Map<String, Object> order : orders) {
                    String field = MapUtils.getString(order, "field");
                    String direction = MapUtils.getString(order, "direction");
                    // Entries failing isSafeOrder are skipped; survivors are joined with commas,
                    // e.g. "CJSJ desc,XH asc".
                    if (!isSafeOrder(field, direction)) {
                        continue;
                    }
                    if (orderByStr.length() > 0) {
                        orderByStr.append(",");
                    }
                    orderByStr.append(field).append(" ").append(direction);
                }
            }
            // Paging is started again with the built order string, which is empty when no entry
            // passed.
            DataHelper.startPage(pageNum, pageSize, orderByStr.toString());
            // An empty BM is dropped so the DAO receives no BM key at all.
            if(StringUtils.isEmpty(MapUtils.getString(modelInfo, "BM"))){
                modelInfo.remove("BM");
            }
            List<Map<String, Object>> results = authorityDataSetDAO.queryAuthorityDataSets(modelInfo);
            Iterator<Map<String, Object>> it = results.iterator();
            // Each row is changed in place, so the reassignment from sysRoleHandel still leaves
            // the same map in the results list.
            while (it.hasNext()) {
                Map<String, Object> map = it.next();
                //处理创建人
                MapUtils.userFormat(map, "CJR");
                //处理修改人
                MapUtils.userFormat(map, "XGR");
                //系统角色处理
                map = sysRoleHandel(map);
            }
            return new PlatformPageInfo<>(results);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询列表异常", e);
            throw new AuthorityDataSetException("查询列表异常", e);
        }
    }

    /**
     * When the DAO finds nothing, sysRoleHandel fails on the null map, logs, and returns null, so
     * callers such as isExist still receive null.
     */
    @Override
    public Map<String, Object> getAuthorityDataSetById(Map<String, Object> modelInfo) throws AuthorityDataSetException {

        try {
            Map<String, Object> map = authorityDataSetDAO.getAuthorityDataSetById(modelInfo);
            //系统角色处理
            map = sysRoleHandel(map);

            return map;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询异常", e);
            throw new AuthorityDataSetException("查询异常", e);
        }
    }

    /**
     * Expects "baseSetting" (the set record) and optionally "editFormSetting" (its dept-role
     * rows); returns the base write count plus each row's save count, e.g. 1 + 3 rows = 4 when
     * each write reports 1.
     */
    @Override
    public int saveAuthorityDataSet(Map<String, Object> model) throws AuthorityDataSetException {
        try {
            // 基本设定
            Map<String, Object> baseSetting = (Map<String, Object>) model.get("baseSetting");
            int count = 0;
            // Insert or update must come first: for a new set this is where XH is assigned, and
            // both the delete below and QXJXH on every row read it.
            if (isExist(baseSetting)) {
                baseSetting.put("XGSJ", new java.util.Date(System.currentTimeMillis()));
                baseSetting.put("XGR", super.getCurrUser().getYhid());
                count = authorityDataSetDAO.updateAuthorityDataSet(baseSetting);
            } else {
                createBaseInfo(baseSetting);
                baseSetting.put("XH", Toolkit.getID());
                count = authorityDataSetDAO.addAuthorityDataSet(baseSetting);
            }
            // 编辑表单权限
            List<Map<String, Object>> editFormSettingList = (List<Map<String, Object>>) model.get("editFormSetting");
                             // 先删后增
            List<String> delXhs = new ArrayList<String>();
            delXhs.add(baseSetting.get("XH").toString());
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("delXHs", delXhs);
            // All rows linked to this set are removed before the submitted list is saved, so rows
            // left out of the list disappear and an empty or missing list clears the set's rows.
            authorityDeptRoleDAO.deleteAuthorityDeptRoleByFK(info);
            if (CollectionUtils.isNotEmpty(editFormSettingList)) {
                for (Map<String, Object> data : editFormSettingList) {
                    // Each row is tied to its set by writing the set's XH into QXJXH before
                    // saving.
                    data.put("QXJXH", baseSetting.get("XH"));
                    count += authorityDeptRoleService.saveAuthorityDeptRole(data);
                }
            }
            return count;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "保存异常", e);
            throw new AuthorityDataSetException("保存异常", e);
        }
    }

    /**
     * The dept-role rows keyed by QXJXH are deleted with their sets.
     */
    @Override
    public int deleteAuthorityDataSet(Map<String, Object> infos) throws AuthorityDataSetException {
        try {
            List<String> delXhs = new ArrayList<String>();
            List<Map<String, Object>> modelInfos = (List<Map<String, Object>>) infos.get("models");
            for (Map<String, Object> modelInfo : modelInfos) {
                delXhs.add(MapUtils.getString(modelInfo, "XH"));
            }
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("delXHs", delXhs);
            // The return value counts only deleted sets, not the linked rows removed here.
            authorityDeptRoleDAO.deleteAuthorityDeptRoleByFK(info);
            return authorityDataSetDAO.deleteAuthorityDataSet(info);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "删除异常", e);
            throw new AuthorityDataSetException("删除异常", e);
        }
    }

    /**
     * [验证是否已存在]
     */
    private boolean isExist(Map<String, Object> model) {
        boolean result = true;

        // An XH of exactly "" means a new set; any other value is looked up and counts as existing
        // only if a row comes back.
        if ("".equals(MapUtils.getString(model, "XH"))) {
            result = false;
            return result;
        }
        //根据ID查询当前记录是否已经存在
        if (null == this.getAuthorityDataSetById(model)) {
            result = false;
        }
        return result;
    }

    /**
     * [base_info新增或更新的日期类型字段格式化时的处理]
     */
    private Map<String, Object> modelHandel(Map<String, Object> model) {
        // Only the creation and modification time columns are converted; other keys are left
        // untouched.
        List<String> columns = new ArrayList<String>();
        columns.add("CJSJ");
        columns.add("XGSJ");
        for (String columnName : columns) {
            try {
                // A Long is taken as epoch milliseconds; a non-empty string is parsed with
                // Hutool's DateUtil.parseDate; anything else sets the column to null.
                if (model.get(columnName) instanceof Long) {
                    java.util.Date date = new java.util.Date((Long) model.get(columnName));
                    model.put(columnName, date);
                } else if (!"".equals(MapUtils.getString(model, columnName))) {
                    DateTime parseDate = DateUtil.parseDate(MapUtils.getString(model, columnName));
                    java.util.Date date = new java.util.Date(parseDate.getTime());
                    model.put(columnName, date);
                } else {
                    model.put(columnName, null);
                }
            } catch (Exception e) {
                // A failure on one column is logged and leaves that column as it was, and the loop
                // goes on to the next column.
                LoggerUtil.error(this.getClass(), "日期类型处理异常！", e);
            }
        }
        return model;
    }

    /**
     * [系统角色处理]
     */
    private Map<String, Object> sysRoleHandel(Map<String, Object> model) {
        // XTJS holds comma-separated role XH values; each one that findRoles resolves adds its
        // first match's JSMC, and ids with no match are skipped.
        try {
            String xtjs = (String) model.get("XTJS");
            StringBuffer jsmc = new StringBuffer();
            if (StringUtils.isNotEmpty(xtjs)) {
                String[] xtjss = xtjs.split(",");
                for (String xtjsz : xtjss) {
                    Map<String, Object> condition = new HashMap<String, Object>(2);
                    condition.put("XH", xtjsz);
                    List<Map<String, Object>> result = roleService.findRoles(condition);
                    if (CollectionUtils.isNotEmpty(result)) {
                        jsmc.append((String) result.get(0).get("JSMC"));
                        jsmc.append(",");
                    }
                }
                // 去掉末尾的逗号
                if (jsmc.length() > 0) {
                    // Drops the trailing comma, so role ids "r1,r2" where only r1 is found give
                    // "name1"; when XTJS is empty, XTJSMC is not set at all.
                    jsmc.delete(jsmc.length() - 1, jsmc.length());
                }
                model.put("XTJSMC", jsmc.toString());
            }

        } catch (Exception e) {
            // Errors are logged and the map is returned with whatever was set before the failure.
            LoggerUtil.error(this.getClass(), "系统角色转换异常！", e);
        }
        return model;
    }

    /**
     * 排序字段只允许标识符，排序方向只允许 asc/desc 或为空
     */
    private static boolean isSafeOrder(String field, String direction) {
        // Field must start with a letter or underscore and continue with letters, digits,
        // underscores or dots; direction must be asc or desc in any case, or empty.
        return field != null && field.matches("[A-Za-z_][A-Za-z0-9_.]*")
                && direction != null && direction.matches("(?i)asc|desc|");
    }
}
