/*
 * Read access to a batch transfer bill together with its entries. getInstance delegates to
 * TransferBatchServiceImpl.getInstance.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBatchServiceImpl;

/**
 * 批量调动单服务
 *
 */
public interface ITransferBatchService {

    static ITransferBatchService getInstance() {
        return TransferBatchServiceImpl.getInstance();
    }

    /**
     * 按 id 查询批量调动单（含分录），不存在时返回 null
     */
    DynamicObject queryOne(String selectFields, long id);
}
