/*
 * Reject-to-submit operation. For each bill it sets the transfer status to transferring, the bill
 * status to resubmit and the stage to init, saving each bill as it goes. It then sends one
 * termination person-change notice and one staff terminal message for all bills together. Unlike
 * TransferRejectOp, it does not look at originator or write the in-side or out-side approval
 * statuses.
 */
package kd.hr.hdm.opplugin.transfer.mytransfer;

import java.util.Arrays;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferApproveStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;

/**
 * @Description 驳回到提交
 */
public class MyTransferRejectToSubmitOp extends MyTransferWfBaseOp {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs arg) {
        DynamicObject[] dataEntities = arg.getDataEntities();
        // Bills are saved one at a time inside the loop. The notice and message below are sent
        // only after every bill has been updated.
        for (DynamicObject dataEntity : dataEntities) {
            // 回到草稿
            dataEntity.set("transferstatus", TransferStatusEnum.TO_TRANSFER.getStatus());
            // 直接转入可编辑
            dataEntity.set("transferstatus", TransferStatusEnum.TRANSFERING.getStatus());
            // 回到已驳回
            dataEntity.set("billstatus", TransferApproveStatusEnum.transferInReSubmit.getApproveStatus());
            // 更新调动阶段
            dataEntity.set("transferstage", TransferStageEnum.INIT.getName());
            // 更新单据状态
            ITransferBillService.getInstance().update(Collections.singletonList(dataEntity));
        }
        // 同步终态至人员异动
        ITransferPersonChangeService.getInstance().executeBatchPersonChangeNotice(
                Arrays.asList(dataEntities), PersonChangeOperateTypeEnum.
                        OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        // 发送组织关系调动失败消息
        TransferStaffSend.sendStaffTerminalMsg(Arrays.asList(dataEntities));
    }
}
