/*
 * Reads batch regularization bills from hdm_regbatchbill by id.
 */
package kd.hr.hdm.business.reg.domain.service.bill.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IBatchRegBillService;

/**
 * 批量转正单服务实现
 */
public class BatchRegBillServiceImpl implements IBatchRegBillService {

    /**
     * One helper is shared by every instance, since getInstance creates a new object per call.
     */
    private static final HRBaseServiceHelper BATCH_BILL_HELPER = new HRBaseServiceHelper("hdm_regbatchbill");

    @Override
    public DynamicObject queryOne(String selectFields, long id) {
        return BATCH_BILL_HELPER.queryOne(selectFields, id);
    }
}
