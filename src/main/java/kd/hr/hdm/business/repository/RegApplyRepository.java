/*
 * Queries regular-employment apply bills from hdm_regbasebill by id through one shared repository,
 * and returns the results keyed by bill id.
 */
package kd.hr.hdm.business.repository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正申请单（hdm_regbasebill）
 */
public class RegApplyRepository {

    private static final RegApplyRepository REPOSITORY = new RegApplyRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regbasebill");

    public static RegApplyRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 按 id 批量查转正申请单，key 为单据 id
     */
    public Map<Long, DynamicObject> queryByIds(String[] selectFields, List<Long> ids) {
        // The selected fields are joined with commas into one select string, and all ids are
        // matched with a single in filter.
        DynamicObject[] bills = helper.query(String.join(",", selectFields), new QFilter[]{new QFilter("id", "in", ids)});
        Map<Long, DynamicObject> billMap = new HashMap<>(bills.length);
        for (DynamicObject bill : bills) {
            // Ids that have no bill are missing from the map, so callers must check for null on
            // get.
            billMap.put(bill.getLong("id"), bill);
        }
        return billMap;
    }
}
