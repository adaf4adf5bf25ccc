package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.impl.BatchTransferValidatorServiceImpl;

/**
 * 批量调动校验服务
 *
 */
public interface IBatchTransferValidatorService {

    static IBatchTransferValidatorService getInstance() {
        // Returns the shared singleton, not a new instance per call.
        return BatchTransferValidatorServiceImpl.getInstance();
    }

    /**
     * 批量调动分录与已存在的调动单相比，占编关键字段（调入组织、实际调动日期、职位、岗位）是否变化
     *
     * @param newBill    批量调动单分录
     * @param storedBill 数据库中同 id 的调动单
     * @return 有变化时为 true，需要更新占编
     */
    boolean isMvpFieldChanged(DynamicObject newBill, DynamicObject storedBill);
}
