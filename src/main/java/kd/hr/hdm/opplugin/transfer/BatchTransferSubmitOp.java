/*
 * Submits batch transfer bills inside the operation transaction. Each header is marked B in
 * auditstatus and billstatus, with issubmit set to 1. The stored transfer bills behind all its
 * entries are reloaded by entry id and marked B with the transferring status. They are then saved,
 * given a staffing reservation and sent a person-change notice, all synchronously.
 */
package kd.hr.hdm.opplugin.transfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;

/**
 * 批量调动提交
 *
 */
public class BatchTransferSubmitOp extends HRDataBaseOp {

    /**
     * 预置字段值
     *
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("entryentity");
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("issubmit");
        fieldKeys.addAll(TransferStaffService.getInstance().getMapFieldSet());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        List<DynamicObject> transferBillCollection = new ArrayList<>();
        for (DynamicObject batchTransferBill : dataEntities) {
            if (null == batchTransferBill) {
                continue;
            }
            transferBillCollection.addAll(batchTransferBill.getDynamicObjectCollection("entryentity"));

            batchTransferBill.set("auditstatus", "B");
            batchTransferBill.set("billstatus", "B");
            batchTransferBill.set("issubmit", "1");
        }
        // One query covers the entries of every header; its select list comes from
        // TransferStaffService so the reservation step finds the fields it reads.
        List<DynamicObject> billList = Arrays.asList(TransferBillRepository.getInstance()
                .query(TransferStaffService.getInstance().getSelectProperties(),
                        transferBillCollection.stream().map(transferBill -> transferBill.getLong("id")).collect(Collectors.toList())
        ));
        // The same updated list then goes through batchUpdate, reservation and the notice, in that
        // order.
        billList.forEach(transferBill -> {
            transferBill.set("auditstatus", "B");
            transferBill.set("billstatus", "B");
            transferBill.set("transferstatus", TransferStatusEnum.TRANSFERING.getStatus());
        });
        //处理数据库数据
        TransferBillRepository.getInstance().batchUpdate(billList);
        //占位处理
        createOccupyStaff(billList);
        // 发送人员变动通知
        ITransferPersonChangeService.getInstance().executeBatchPersonChangeNotice(billList,
                PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_CREATE);
    }

    /**
     * 占位用人计划人数
     *
     * @param transferBillList
     */
    private void createOccupyStaff(List<DynamicObject> transferBillList) {
        // Passes false, the same flag the approval-agree operation uses for entries with no stored
        // bill.
        TransferStaffService.getInstance().occupyStaff(transferBillList, false);
    }

}
