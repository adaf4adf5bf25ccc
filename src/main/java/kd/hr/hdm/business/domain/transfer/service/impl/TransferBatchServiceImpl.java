/*
 * Gives read access to batch transfer bills through one shared instance that wraps a base-data
 * helper bound to the batch bill entity, so callers fetch a single bill by id with the field list
 * they choose.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;

/**
 * 批量调动单服务实现
 *
 */
public class TransferBatchServiceImpl implements ITransferBatchService {

    /** 批量调动单实体 */
    private static final String BATCH_BILL_ENTITY = "hdm_transferbatchbill";

    private static final TransferBatchServiceImpl INSTANCE = new TransferBatchServiceImpl();

    /**
     * Built once along with the singleton, so every query made through the instance goes to the
     * same entity.
     */
    private final HRBaseServiceHelper batchBillHelper = new HRBaseServiceHelper(BATCH_BILL_ENTITY);

    public static TransferBatchServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public DynamicObject queryOne(String selectFields, long id) {
        return batchBillHelper.queryOne(selectFields, id);
    }
}
