/*
 * Final-approval operation for the transfer workflow. Before the transaction, it sets the
 * outgoing-side, bill and audit statuses and transferstatus "4" on the first bill and saves it.
 * After the transaction, it runs the effect step for that bill's id through
 * IEffectTransferService.
 */
package kd.hr.hdm.opplugin.transfer.mytransfer;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hdm.business.domain.transfer.service.IEffectTransferService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.common.transfer.enums.TransferApproveStatusEnum;

/**
 * @Description 我的调动-终审通过
 */
public class MyTransferPassOp extends MyTransferWfBaseOp {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs arg) {
        DynamicObject[] dataEntities = arg.getDataEntities();
        DynamicObject transferbill = dataEntities[0];
        // 调出方的流程终审通过
        transferbill.set("transferoutstatus", TransferApproveStatusEnum.transferInApproved.getApproveStatus());
        // 转入
        transferbill.set("transferstatus", "4");
        // 审批通过
        transferbill.set("billstatus", TransferApproveStatusEnum.transferInApproved.getApproveStatus());
        transferbill.set("auditstatus", TransferApproveStatusEnum.transferInApproved.getApproveStatus());
        // 更新单据状态
        ITransferBillService.getInstance().update(Collections.singletonList(transferbill));
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs arg) {
        DynamicObject[] dataEntities = arg.getDataEntities();
        // The effect step waits until after the transaction, so it runs once the status update has
        // gone through. Only element 0 is effected.
        DynamicObject transferbill = dataEntities[0];
        // 执行生效
        IEffectTransferService.getInstance().executeEffectTransfer(transferbill.getLong("id"));
    }
}
