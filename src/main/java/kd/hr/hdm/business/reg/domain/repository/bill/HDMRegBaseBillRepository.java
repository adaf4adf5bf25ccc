/*
 * Singleton data access for the hdm_regbasebill entity. The private constructor binds the
 * inherited HRBaseServiceHelper to ENTITY, and getInstance hands out the one shared object.
 */
package kd.hr.hdm.business.reg.domain.repository.bill;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正单（hdm_regbasebill）的数据读写；批量转正单的分录与单据同 id
 *
 */
public class HDMRegBaseBillRepository extends HRBaseServiceHelper {

    /**
     * Also written as bizentity on person cross-data rows.
     */
    public static final String ENTITY = "hdm_regbasebill";

    private static final HDMRegBaseBillRepository INSTANCE = new HDMRegBaseBillRepository();

    private HDMRegBaseBillRepository() {
        super(ENTITY);
    }

    public static HDMRegBaseBillRepository getInstance() {
        return INSTANCE;
    }
}
