/*
 * Approval-agree operation for batch transfer bills that loads the entry fields needed by
 * validation and staffing, registers BatchTransferApprovalAgreeValidator, and reserves staffing
 * inside the operation transaction. For each header bill, its entries are matched by id against
 * stored transfer bills. Entries with no stored counterpart get a new reservation, stored ones
 * whose key fields changed get their reservation updated, and unchanged ones are left alone. The
 * mapped field set from TransferStaffService is loaded so the staffing service finds its fields on
 * the entries.
 */
package kd.hr.hdm.opplugin.transfer;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.IBatchTransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.opplugin.transfer.validator.BatchTransferApprovalAgreeValidator;

public class BatchTransferApprovalAgreeOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();

        fieldKeys.addAll(
            Arrays.asList("entryentity.arealityorg", "entryentity.realitydate", "entryentity.arealityjob",
                "entryentity.arealityposition"));
        fieldKeys.add("entryentity.person");
        fieldKeys.add("entryentity.bdepemp");
        fieldKeys.add("entryentity.laborreltype");
        fieldKeys.add("entryentity.bjob");
        fieldKeys.add("entryentity.bposition");
        fieldKeys.add("entryentity.borg");
        fieldKeys.add("entryentity.bemployee");
        fieldKeys.add("entryentity.affaction");
        fieldKeys.add("entryentity.bmanagescope");
        fieldKeys.addAll(TransferStaffService.getInstance().getMapFieldSet());

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new BatchTransferApprovalAgreeValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // 占位在途调动数
            occupyStaff(dataEntity);
        }
    }

    /**
     * 预占编制
     *
     * @param dataEntity
     */
    private void occupyStaff(DynamicObject dataEntity) {
        //批量异动单分录数据
        DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
        //查询已存在的调动单
        DynamicObject[] oldTransferBillList = TransferBillRepository.getInstance()
            .query("arealityorg,realitydate,arealityjob,arealityposition",
                entryentity.stream().map(transferBill -> transferBill.getLong("id")).collect(Collectors.toList()));

        // Collectors.toMap throws IllegalStateException if the query returns the same id twice; an
        // id that the query does not return simply has no map entry.
        Map<Long, DynamicObject> oldTransferBillMap = Arrays.stream(oldTransferBillList)
            .collect(Collectors.toMap(transferBill -> transferBill.getLong("id"), Function.identity()));

        // 新单据新增占编，已存在且关键字段变化的单据更新占编
        List<DynamicObject> createStaffTransferBill = Lists.newArrayListWithExpectedSize(entryentity.getRowCount());
        List<DynamicObject> updateStaffTransferBill = Lists.newArrayListWithExpectedSize(entryentity.getRowCount());

        for (DynamicObject transferBill : entryentity) {
            DynamicObject oldTransferBill = oldTransferBillMap.get(transferBill.getLong("id"));
            if (oldTransferBill == null) {
                createStaffTransferBill.add(transferBill);
                continue;
            }
            // The stored copy carries only arealityorg, realitydate, arealityjob and
            // arealityposition, the fields queried above. Example: entries A (not stored), B
            // (stored, org changed) and C (stored, unchanged) give the create list [A] and the
            // update list [B], and C gets no call.
            if (IBatchTransferValidatorService.getInstance().isMvpFieldChanged(transferBill, oldTransferBill)) {
                updateStaffTransferBill.add(transferBill);
            }
        }
        TransferStaffService.getInstance().occupyStaff(createStaffTransferBill, false);
        // The same service is called twice, with false for the new-entry list and true for the
        // changed-entry list; either list may be empty.
        TransferStaffService.getInstance().occupyStaff(updateStaffTransferBill, true);
    }

}
