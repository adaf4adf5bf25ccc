/*
 * Contract for reading batch regularization bills. getInstance builds a new
 * BatchRegBillServiceImpl on each call, and that class keeps its entity helper in a static field.
 */
package kd.hr.hdm.business.reg.domain.service.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.reg.domain.service.bill.impl.BatchRegBillServiceImpl;

/**
 * 批量转正单服务
 */
public interface IBatchRegBillService {

    static IBatchRegBillService getInstance() {
        return new BatchRegBillServiceImpl();
    }

    /**
     * 按 id 查批量转正单（含分录 entryentity），不存在时返回 null
     */
    DynamicObject queryOne(String selectFields, long id);
}
