/*
 * Contract for withdrawing submitted transfer bills as a batch. getInstance delegates to
 * TransferOperationServiceImpl.getInstance.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferOperationServiceImpl;

/**
 * 调动单操作
 *
 */
public interface ITransferOperationService {

    static ITransferOperationService getInstance() {
        return TransferOperationServiceImpl.getInstance();
    }

    /**
     * 取消提交调动单
     */
    void uncommitTransfer(List<DynamicObject> bills);
}
