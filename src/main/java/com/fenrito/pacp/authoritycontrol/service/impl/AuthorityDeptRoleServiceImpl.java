/*
 * Reads, saves and deletes dept-role rows, the per-department role entries that make up a
 * permission set's edit-form rights. The paged query builds an ORDER BY string from the request's
 * "order" list, pages through DataHelper, runs the DAO query and adds readable role names to each
 * row through commonCodeHandel. Saving picks update or insert through isExist, which looks the row
 * up by XH. Every public method logs failures and rethrows them wrapped in
 * AuthorityDeptRoleException.
 */
package com.fenrito.pacp.authoritycontrol.service.impl;

import com.fenrito.pacp.authoritycontrol.dao.AuthorityDeptRoleDAO;
import com.fenrito.pacp.authoritycontrol.exception.AuthorityDeptRoleException;
import com.fenrito.pacp.authoritycontrol.service.IAuthorityDeptRoleService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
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
 * <p>Description: [编辑表单权限服务实现]</p>
 */
@Service("AuthorityDeptRoleService")
public class AuthorityDeptRoleServiceImpl extends BaseService implements IAuthorityDeptRoleService {

    /**
     * Runs every query, insert, update and delete for dept-role rows.
     */
    @Autowired
    private AuthorityDeptRoleDAO authorityDeptRoleDAO;

    /**
     * Supplies cached common-code entries used to turn BMJS codes into names.
     */
    @Autowired
    private ICommonCodeService commonCodeService;

    @Override
    public PlatformPageInfo<Map<String, Object>> queryAuthorityDeptRoles(int pageNum, int pageSize, Map<String, Object> modelInfo) throws AuthorityDeptRoleException {
        try {
            DataHelper.startPage(pageNum, pageSize);

            List<Map<String, Object>> orders = (List<Map<String, Object>>) modelInfo.get("order");

            StringBuffer orderByStr = new StringBuffer();
            if (CollectionUtils.isNotEmpty(orders)) {
                for (Map<String, Object> order : orders) {
                    String field = MapUtils.getString(order, "field");
                    String direction = MapUtils.getString(order, "direction");
                    // Entries failing isSafeOrder are dropped; survivors are comma-joined, e.g.
                    // "BMJS asc,XH desc".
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
            List<Map<String, Object>> results = authorityDeptRoleDAO.queryAuthorityDeptRoles(modelInfo);
            Iterator<Map<String, Object>> it = results.iterator();
            while (it.hasNext()) {
                Map<String, Object> map = it.next();
                //公共代码集处理
                map = commonCodeHandel(map);
            }
            return new PlatformPageInfo<>(results);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询列表异常", e);
            throw new AuthorityDeptRoleException("查询列表异常", e);
        }
    }

    @Override
    public Map<String, Object> getAuthorityDeptRoleById(Map<String, Object> modelInfo) throws AuthorityDeptRoleException {

        try {
            return authorityDeptRoleDAO.getAuthorityDeptRoleById(modelInfo);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询异常", e);
            throw new AuthorityDeptRoleException("查询异常", e);
        }
    }

    /**
     * Also called once per row by the permission-set service; returns the DAO's count for the
     * single update or insert.
     */
    @Override
    public int saveAuthorityDeptRole(Map<String, Object> model) throws AuthorityDeptRoleException {
        try {
            int count = 0;
            // Updates stamp the modification time and the current user's id; inserts get base info
            // from BaseService.createBaseInfo and a new XH from Toolkit.getID, replacing any XH
            // sent in.
            if (isExist(model)) {
                model.put("XGSJ", new java.util.Date(System.currentTimeMillis()));
                model.put("XGR", super.getCurrUser().getYhid());
                count = authorityDeptRoleDAO.updateAuthorityDeptRole(model);
            } else {
                createBaseInfo(model);
                model.put("XH", Toolkit.getID());
                count = authorityDeptRoleDAO.addAuthorityDeptRole(model);
            }
            return count;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "保存异常", e);
            throw new AuthorityDeptRoleException("保存异常", e);
        }
    }

    /**
     * Deletes by the XH of each entry in "models" with one DAO call; a missing "models" list fails
     * and surfaces as the wrapped exception.
     */
    @Override
    public int deleteAuthorityDeptRole(Map<String, Object> infos) throws AuthorityDeptRoleException {
        try {
            List<String> delXhs = new ArrayList<String>();
            List<Map<String, Object>> modelInfos = (List<Map<String, Object>>) infos.get("models");
            for (Map<String, Object> modelInfo : modelInfos) {
                delXhs.add(MapUtils.getString(modelInfo, "XH"));
            }
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("delXHs", delXhs);
            return authorityDeptRoleDAO.deleteAuthorityDeptRole(info);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "删除异常", e);
            throw new AuthorityDeptRoleException("删除异常", e);
        }
    }

    /**
     * [验证是否已存在]
     */
    private boolean isExist(Map<String, Object> model) {
        boolean result = true;

        // An XH of exactly "" means a new row; any other value is looked up and counts as existing
        // only if a row comes back.
        if ("".equals(MapUtils.getString(model, "XH"))) {
            result = false;
            return result;
        }
        //根据ID查询当前记录是否已经存在
        if (null == this.getAuthorityDeptRoleById(model)) {
            result = false;
        }
        return result;
    }

    /**
     * [公共代码集处理]
     */
    private Map<String, Object> commonCodeHandel(Map<String, Object> model) {
        // Maps each column to decode to its common-code set number; only BMJS is listed, and its
        // names go into BMJSMC.
        Map<String, String> columns = new HashMap<String, String>();
        columns.put("BMJS", "DEPARTMENT-ROLES");
        for (Map.Entry<String, String> entry:columns.entrySet()) {
            try {
                String columnName = entry.getKey();
                String dmjbh = entry.getValue();
                String dmz = (String) model.get(columnName);

                // 去掉引号和首尾括号
                if (StringUtils.isNotEmpty(dmz)) {
                    // Strips double quotes and then the first and last characters, so ["A","B"]
                    // becomes A,B and splits into A and B.
                    dmz = dmz.replaceAll("\"", "");
                    dmz = dmz.substring(1, dmz.length() - 1);
                }

                String[] dmzs = dmz.split(",");
                StringBuffer dmmc = new StringBuffer();
                for (String dm : dmzs) {
                    Map<String, Object> condition = new HashMap<String, Object>(2);
                    condition.put("DMJBH", dmjbh);
                    condition.put("DM", dm);
                    // Each code is looked up in the cache by set number and code; only the first
                    // match's DMMC is used, and codes with no match are skipped.
                    List<Map<String, Object>> result = commonCodeService.getCommonCodesFromCache(condition);
                    if (CollectionUtils.isNotEmpty(result)) {
                        dmmc.append((String) result.get(0).get("DMMC"));
                        dmmc.append(",");
                    }
                }
                // 去掉末尾的逗号
                if (dmmc.length() > 0) {
                    // Drops the trailing comma, so codes A and B resolving to names X and Y give
                    // "X,Y".
                    dmmc.delete(dmmc.length() - 1, dmmc.length());
                }
                model.put(columnName + "MC", dmmc.toString());

            } catch (Exception e) {
                // A failure is logged per column and the row keeps its other values; the column's
                // MC key is then not written.
                LoggerUtil.error(this.getClass(), "公共代码集处理异常！", e);
            }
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
