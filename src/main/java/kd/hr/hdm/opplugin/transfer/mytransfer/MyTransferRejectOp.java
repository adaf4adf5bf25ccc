/*
 * Reject operation for the transfer workflow. It sets only auditstatus "B" on the first bill of
 * the operation and saves that bill through ITransferBillService, leaving billstatus and
 * transferstatus as they are.
 */
package kd.hr.hdm.opplugin.transfer.mytransfer;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;

/**
 * @Description 我的调动-驳回
 */
public class MyTransferRejectOp extends MyTransferWfBaseOp {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs arg) {
        DynamicObject[] dataEntities = arg.getDataEntities();
        DynamicObject transferbill = dataEntities[0];
        transferbill.set("auditstatus", "B");
        // 更新单据状态
        ITransferBillService.getInstance().update(Collections.singletonList(transferbill));
    }
}
