/*
 * Reads labour-relation status records by id through one shared, eagerly created repository that
 * holds a single helper bound to the hbss_laborrelstatus entity.
 */
package kd.hr.hdm.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 用工关系状态（hbss_laborrelstatus）查询
 *
 */
public class LaborrelstatusRepository {

    private static final LaborrelstatusRepository INSTANCE = new LaborrelstatusRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_laborrelstatus");

    public static LaborrelstatusRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 按 id 查询，id 为空或查不到时返回 null
     */
    public DynamicObject queryOne(String selectFields, Long id) {
        // A null id returns at once without querying.
        return id == null ? null : helper.queryOne(selectFields, id);
    }
}
