/*
 * Withdraws the submission of transfer bills in two passes. The first pass checks every bill and
 * throws a business exception for the whole list if any bill is not in progress. The second pass
 * resets each bill's flow flag, stage, status and approval fields to their draft values. After the
 * reset, the person-change side gets a termination notice for the whole list, and staffing release
 * messages go out for bills that hold an actual incoming organization.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hdm.business.domain.transfer.service.ITransferOperationService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.common.transfer.enums.WorkFlowFlagEnum;

/**
 * 调动单操作实现
 *
 */
public class TransferOperationServiceImpl implements ITransferOperationService {

    private static final TransferOperationServiceImpl INSTANCE = new TransferOperationServiceImpl();

    public static TransferOperationServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 只有调动中的单据能取消提交，否则整批拒绝。单据回到暂存：流程标识、调动阶段、调动状态回到初始，
     * 审核与单据状态为暂存，发起方的审批状态为暂存；人员异动同步终止，已有调入组织的单据通知释放编制。
     * 单据由操作保存
     */
    @Override
    public void uncommitTransfer(List<DynamicObject> bills) {
        // All bills are validated before any is touched, so a rejected call leaves every bill in
        // the list unchanged.
        for (DynamicObject bill : bills) {
            if (!TransferStatusEnum.TRANSFERING.getStatus().equals(bill.getString("transferstatus"))) {
                throw new KDBizException(ResManager.loadKDString("调动单%s不在调动中，不能取消提交。",
                        "TransferOperationServiceImpl_0", "hr-hdm-business", bill.getString("billno")));
            }
        }
        for (DynamicObject bill : bills) {
            bill.set("workflowflag", WorkFlowFlagEnum.INIT.getFlag());
            bill.set("transferstage", TransferStageEnum.INIT.getName());
            bill.set("transferstatus", TransferStatusEnum.TO_TRANSFER.getStatus());
            bill.set("auditstatus", "A");
            bill.set("billstatus", "A");
            bill.set("issubmit", "0");
            String originator = bill.getString("originator");
            // Only the approval status of the side that started the bill is reset. An originator
            // other than 1 or 2 leaves both side statuses as they were.
            if ("1".equals(originator)) {
                bill.set("transferoutstatus", "A");
            } else if ("2".equals(originator)) {
                bill.set("transferinstatus", "A");
            }
        }
        // One batch call covers the whole list rather than one call per bill.
        ITransferPersonChangeService.getInstance().executeBatchPersonChangeNotice(bills,
                PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        // Bills whose actual incoming organization id is 0 are filtered out and get no staffing
        // release message. If every bill is filtered out, nothing is published.
        TransferStaffSend.sendStaffTerminalMsg(bills.stream()
                .filter(bill -> bill.getLong("arealityorg.id") != 0L).collect(Collectors.toList()));
    }
}
