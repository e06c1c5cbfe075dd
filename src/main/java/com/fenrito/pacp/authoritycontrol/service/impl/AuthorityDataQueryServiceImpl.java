/*
 * Reads, saves and deletes dynamic-query data permission control records, each passed as a map of
 * column keys, with all SQL run by AuthorityDataQueryDAO. The paged query turns the request's
 * "order" list into an ORDER BY string, starts paging through DataHelper, runs the DAO query and
 * reshapes every row with dataHandle for display. Saving picks update or insert through isExist,
 * which looks the record up by its XH key. Every public method logs any failure and rethrows it
 * wrapped in AuthorityDataQueryException.
 */
package com.fenrito.pacp.authoritycontrol.service.impl;

import com.fenrito.pacp.authoritycontrol.dao.AuthorityDataQueryDAO;
import com.fenrito.pacp.authoritycontrol.exception.AuthorityDataQueryException;
import com.fenrito.pacp.authoritycontrol.service.IAuthorityDataQueryService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Description: [动态查询数据权限控制服务实现]</p>
 */
@Service("AuthorityDataQueryService")
public class AuthorityDataQueryServiceImpl extends BaseService implements IAuthorityDataQueryService {

    /**
     * Runs every query, insert, update and delete for this service.
     */
    @Autowired
    private AuthorityDataQueryDAO authorityDataQueryDAO;

    /**
     * Returns all matching rows without paging; each row is reshaped by dataHandle before it is
     * returned.
     */
    @Override
    public List<Map<String, Object>> queryAuthorityDataQuerys(Map<String, Object> modelInfo) throws AuthorityDataQueryException {
        try {
            List<Map<String, Object>> orders = (List<Map<String, Object>>) modelInfo.get("order");

            StringBuffer orderByStr = new StringBuffer();
            if (CollectionUtils.isNotEmpty(orders)) {
                for (Map<String, Object> order : orders) {
                    String field = MapUtils.getString(order, "field");
                    String direction = MapUtils.getString(order, "direction");
                    orderByStr.append(field).append(" ").append(direction);
                }
            }
            // The same modelInfo map is handed to the DAO, so any filter keys the caller put in it
            // reach the query unchanged.
            List<Map<String, Object>> results = authorityDataQueryDAO.queryAuthorityDataQuerys(modelInfo);
            dataHandle(results);
            return results;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询动态查询数据权限控制列表异常", e);
            throw new AuthorityDataQueryException("查询动态查询数据权限控制列表异常", e);
        }
    }

    /**
     * Paged variant: the result list is wrapped in PlatformPageInfo after DataHelper.startPage has
     * been given the page number, page size and the built order string.
     */
    @Override
    public PlatformPageInfo<Map<String, Object>> queryAuthorityDataQuerys(int pageNum, int pageSize, Map<String, Object> modelInfo) throws AuthorityDataQueryException {
        try {
            DataHelper.startPage(pageNum, pageSize);

            List<Map<String, Object>> orders = (List<Map<String, Object>>) modelInfo.get("order");

            StringBuffer orderByStr = new StringBuffer();
            if (CollectionUtils.isNotEmpty(orders)) {
                for (Map<String, Object> order : orders) {
                    String field = MapUtils.getString(order, "field");
                    String direction = MapUtils.getString(order, "direction");
                    // Entries whose field or direction fail isSafeOrder are skipped silently
                    // rather than failing the whole query.
                    if (!isSafeOrder(field, direction)) {
                        continue;
                    }
                    // Entries are joined with commas, so
                    // [{field:"CJSJ",direction:"desc"},{field:"XH",direction:""}] becomes "CJSJ
                    // desc,XH ".
                    if (orderByStr.length() > 0) {
                        orderByStr.append(",");
                    }
                    orderByStr.append(field).append(" ").append(direction);
                }
            }
            // Paging is started again, this time with the order string; an empty string is passed
            // when no entry survived the filter.
            DataHelper.startPage(pageNum, pageSize, orderByStr.toString());
            List<Map<String, Object>> results = authorityDataQueryDAO.queryAuthorityDataQuerys(modelInfo);
            dataHandle(results);
            return new PlatformPageInfo<>(results);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询动态查询数据权限控制列表异常", e);
            throw new AuthorityDataQueryException("查询动态查询数据权限控制列表异常", e);
        }
    }

    @Override
    public Map<String, Object> getAuthorityDataQueryById(Map<String, Object> modelInfo) throws AuthorityDataQueryException {

        try {
            return authorityDataQueryDAO.getAuthorityDataQueryById(modelInfo);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "查询动态查询数据权限控制异常", e);
            throw new AuthorityDataQueryException("查询动态查询数据权限控制异常", e);
        }
    }

    /**
     * Returns the row count reported by the DAO for the single update or insert.
     */
    @Override
    public int saveAuthorityDataQuery(Map<String, Object> model) throws AuthorityDataQueryException {
        try {
            int count = 0;
            // A stored "1" flag is turned into Boolean true before writing, matching the form
            // dataHandle gives rows on read.
            if("1".equals(MapUtils.getString(model, "DQSJQXKZ"))){
                model.put("DQSJQXKZ", true);
            }
            if (isExist(model)) {
                // Updates stamp the modification time and the current user's id; creation fields
                // are left as they are.
                model.put("XGSJ", new java.util.Date(System.currentTimeMillis()));
                model.put("XGR", super.getCurrUser().getYhid());
                count = authorityDataQueryDAO.updateAuthorityDataQuery(model);
            } else {
                // New records get base info from BaseService.createBaseInfo, then a fresh XH from
                // Toolkit.getID, replacing any XH the caller sent.
                createBaseInfo(model);
                model.put("XH", Toolkit.getID());
                count = authorityDataQueryDAO.addAuthorityDataQuery(model);
            }
            return count;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "保存动态查询数据权限控制异常", e);
            throw new AuthorityDataQueryException("保存动态查询数据权限控制异常", e);
        }
    }

    /**
     * Collects the XH of every entry in "models" into one list and deletes them in a single DAO
     * call; a missing "models" list fails and surfaces as the wrapped exception.
     */
    @Override
    public int deleteAuthorityDataQuery(Map<String, Object> infos) throws AuthorityDataQueryException {
        try {
            List<String> delXhs = new ArrayList<String>();
            List<Map<String, Object>> modelInfos = (List<Map<String, Object>>) infos.get("models");
            for (Map<String, Object> modelInfo : modelInfos) {
                delXhs.add(MapUtils.getString(modelInfo, "XH"));
            }
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("delXHs", delXhs);
            return authorityDataQueryDAO.deleteAuthorityDataQuery(info);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "删除动态查询数据权限控制异常", e);
            throw new AuthorityDataQueryException("删除动态查询数据权限控制异常", e);
        }
    }

    /**
     * [验证是否已存在]
     */
    private boolean isExist(Map<String, Object> model) {
        // An XH of exactly "" means a new record and skips the lookup; any other value, null
        // included, is looked up by id and counts as existing only if a row comes back.
        boolean result = true;

        if ("".equals(MapUtils.getString(model, "XH"))) {
            result = false;
            return result;
        }
        // 根据ID查询当前记录是否已经存在
        if (null == this.getAuthorityDataQueryById(model)) {
            result = false;
        }
        return result;
    }

    /**
     * [数据处理] 将查询对象处理为页面展示对象
     */
    private void dataHandle(List<Map<String, Object>> results) {
        // Works in place on each row map, so the caller's list holds the changed rows.
        Iterator<Map<String, Object>> it = results.iterator();
        while (it.hasNext()) {
            Map<String, Object> map = it.next();
            String sjqxkz = MapUtils.getString(map, "SJQXKZ");
            // The single SJQXKZ value is copied under three keys, one each for user id, department
            // number and org id.
            map.put("SJQXKZYHID", sjqxkz);
            map.put("SJQXKZBMBH", sjqxkz);
            map.put("SJQXKZORGID", sjqxkz);
            if("1".equals(MapUtils.getString(map, "DQSJQXKZ"))){
                map.put("DQSJQXKZ", true);
            }
        }
    }

    /**
     * 排序字段只允许标识符，排序方向只允许 asc/desc 或为空
     */
    private static boolean isSafeOrder(String field, String direction) {
        // Field must start with a letter or underscore and continue with letters, digits,
        // underscores or dots, so "t.CJSJ" passes and "CJSJ desc" does not; direction must be asc
        // or desc in any case, or empty.
        return field != null && field.matches("[A-Za-z_][A-Za-z0-9_.]*")
                && direction != null && direction.matches("(?i)asc|desc|");
    }
}
