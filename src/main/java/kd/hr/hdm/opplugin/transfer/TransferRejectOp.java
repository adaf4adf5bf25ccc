/*
 * Operation plugin that, for each transfer bill in the operation, resets one side's approval
 * status, the bill status and the transfer stage, and saves the bill. It then sends one batch
 * person-change termination notice and one staff terminal message covering all the bills.
 * onPreparePropertys loads the fields that these status changes and the downstream services use.
 * beforeExecuteOperationTransaction does the work before the operation's transaction executes.
 */
package kd.hr.hdm.opplugin.transfer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferApproveStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;

public class TransferRejectOp extends HRDataBaseOp {

    /**
     * Adds keys to the loaded field set so that the entities handed to
     * beforeExecuteOperationTransaction carry the status fields written there. They also carry the
     * person, org, company, job and position fields that go on to the person-change and staff
     * services.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("originator");
        fieldKeys.add("transferstatus");
        fieldKeys.add("transferstage");
        fieldKeys.add("transferinstatus");
        fieldKeys.add("transferoutstatus");
        fieldKeys.add("workflowflag");
        fieldKeys.add("issubmit");
        fieldKeys.add("billstatus");
        fieldKeys.add("person");
        fieldKeys.add("bdepemp");
        fieldKeys.add("bcompany");
        fieldKeys.add("borg");
        fieldKeys.add("aplancompany");
        fieldKeys.add("aplanorg");
        fieldKeys.add("acompany");
        fieldKeys.add("aorg");
        fieldKeys.add("arealityorg");
        fieldKeys.add("arealitycompany");
        fieldKeys.add("baffiliateorg");
        fieldKeys.add("aaffiliateorg");
        fieldKeys.add("person");
        fieldKeys.add("arealityposition");
        fieldKeys.add("arealityjob");
        fieldKeys.add("laborreltype");
        fieldKeys.add("bjob");
        fieldKeys.add("bposition");
        fieldKeys.add("borg");
        fieldKeys.add("realitydate");
        fieldKeys.add("org");
    }

    /**
     * Order matters. The bill statuses are saved first, then the person-change termination notice
     * and the staff terminal message go out, for every bill of the operation.
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs arg) {
        // The same array is later wrapped with Arrays.asList, so the notice and message calls get
        // these very objects after the loop has changed them. An empty array gives both calls an
        // empty list.
        DynamicObject[] dataEntities = arg.getDataEntities();
        // Each bill is saved through ITransferBillService as soon as its fields are set, as a
        // single-element list per bill, rather than in one batch after the loop.
        for (DynamicObject dataEntity : dataEntities) {
            // 回到草稿
            dataEntity.set("transferstatus", TransferStatusEnum.TO_TRANSFER.getStatus());
            // 调出方的原申请单操作方式
            if ("1".equals(dataEntity.getString("originator"))) {
                // Reached when originator is "1". With "2" the branch below writes
                // transferinstatus instead. Any other value, null included, changes neither field,
                // because the literal's equals returns false for null.
                dataEntity.set("transferoutstatus", TransferApproveStatusEnum.transferInReSubmit.getApproveStatus());
            }
            // 调入方的原申请单操作方式
            else if ("2".equals(dataEntity.getString("originator"))) {
                dataEntity.set("transferinstatus", TransferApproveStatusEnum.transferInReSubmit.getApproveStatus());
            }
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
