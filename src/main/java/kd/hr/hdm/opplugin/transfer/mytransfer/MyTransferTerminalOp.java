/*
 * Terminate operation for the transfer workflow. It marks the first bill terminated with bill and
 * audit status "E" and saves it. It then sends a termination person-change notice and a staff
 * terminal message for that one bill, all before the operation's transaction executes.
 */
package kd.hr.hdm.opplugin.transfer.mytransfer;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;

/**
 * @Description 我的调动-终止
 */
public class MyTransferTerminalOp extends MyTransferWfBaseOp {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs arg) {
        DynamicObject[] dataEntities = arg.getDataEntities();
        // Only element 0 is terminated. Unlike the reject plugins, this uses the single-bill
        // executePersonChangeNotice instead of the batch call.
        DynamicObject transferbill = dataEntities[0];
        transferbill.set("transferstatus", TransferStatusEnum.TERMINATED.getStatus());
        // 审批终止
        transferbill.set("billstatus", "E");
        transferbill.set("auditstatus", "E");
        // 更新单据状态
        ITransferBillService.getInstance().update(Collections.singletonList(transferbill));
        // 同步终态至人员异动
        ITransferPersonChangeService.getInstance().executePersonChangeNotice(transferbill, PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        //发送组织关系调动消息
        TransferStaffSend.sendStaffTerminalMsg(Collections.singletonList(transferbill));
    }
}
