/*
 * Undoes the submission of a transfer record. Inside the operation transaction it puts the
 * workflow flag, stage, transfer status, audit status and bill status back to their initial
 * values. After the transaction it sends a person-change termination notice and a staffing release
 * message for the records that qualify. The fields declared in onPreparePropertys include the ones
 * the two later events read or overwrite.
 */
package kd.hr.hdm.opplugin.transfer.mytransfer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.common.transfer.enums.WorkFlowFlagEnum;

/**
 * 调动档案--撤销提交操作
 *
 */
public class MyTransferUnSubmitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Keys added here are loaded onto each data entity for this operation. transferdate and
        // aorg are read in afterExecuteOperationTransaction, and the status fields are overwritten
        // in beginOperationTransaction.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("originator");
        fieldKeys.add("transferstatus");
        fieldKeys.add("transferstage");
        fieldKeys.add("transferinstatus");
        fieldKeys.add("transferoutstatus");
        fieldKeys.add("workflowflag");
        fieldKeys.add("issubmit");
        fieldKeys.add("person");
        fieldKeys.add("bdepemp");
        // 根据差异项（实际值）
        fieldKeys.add("arealityorg");
        fieldKeys.add("arealityposition");
        fieldKeys.add("arealityjob");
        fieldKeys.add("laborreltype");
        fieldKeys.add("realitydate");
        fieldKeys.add("bjob");
        fieldKeys.add("bposition");
        fieldKeys.add("borg");
        fieldKeys.add("transferdate");
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("affaction");
        fieldKeys.add("aorg");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // super runs first, then every record in the batch gets the same initial values, whatever
        // state it is in now.
        Arrays.stream(e.getDataEntities()).forEach(dataEntity -> {
            // 变回默认状态
            // 初始流程标识
            dataEntity.set("workflowflag", WorkFlowFlagEnum.INIT.getFlag());
            // 初始发起阶段
            dataEntity.set("transferstage", TransferStageEnum.INIT.getName());
            // 初始调动状态
            dataEntity.set("transferstatus", TransferStatusEnum.TO_TRANSFER.getStatus());
            // 审核状态置为暂存
            dataEntity.set("auditstatus", "A");
            // 单据状态置为暂存
            dataEntity.set("billstatus", "A");
        });
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Only records with a transfer date get the termination notice. A record with no date but
        // a set aorg skips this call and still gets the staffing release below.
        List<DynamicObject> dys = Arrays.stream(dataEntities)
            .filter(dataEntity -> dataEntity.getDate("transferdate") != null)
            .collect(Collectors.toList());
        ITransferPersonChangeService.getInstance().executeBatchPersonChangeNotice(dys,
            PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        // 取消异动同步人员信息
        List<DynamicObject> release = Arrays.stream(dataEntities)
            .filter(dataEntity -> 0L != dataEntity.getLong("aorg.id"))
            .collect(Collectors.toList());
        // Records whose aorg id is 0 get no staffing release message.
        TransferStaffSend.sendStaffTerminalMsg(release);
    }

}
