/*
 * Blocks approval of a batch transfer when the staffing check fails. Each batch's entry rows are
 * compared with their stored copies and sorted into two lists. Rows with no stored copy are
 * checked as new staffing use, and rows that isMvpFieldChanged reports as changed are checked as
 * updates. Unchanged rows are not checked. Both lists are queried through the staffing service,
 * isStaffAllow turns each response into a pass flag and message, and each batch gets at most one
 * fatal error.
 */
package kd.hr.hdm.opplugin.transfer.validator;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hdm.business.domain.transfer.entity.TransferStaffVO;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.IBatchTransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferStaffEnum;

/**
 * @description 事务调动审批通过，校验编制容量
 */
public class BatchTransferApprovalAgreeValidator extends AbstractValidator {
    @Override
    public void validate() {
        // Each batch entity is validated on its own, so an error on one does not stop the others.
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            staffOccupyValidate(dataEntity);
        }
    }

    /**
     * 执行校验操作
     *
     * @param dataEntity 转换后的dataEntity对象
     */
    private void staffOccupyValidate(ExtendedDataEntity dataEntity) {
        DynamicObjectCollection entryentity =
            dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");

        // 查询数据库已存在的调动单
        DynamicObject[] oldTransferBillList = TransferBillRepository.getInstance().query(
            "arealityorg,realitydate,arealityjob,arealityposition", entryentity.stream()
                .map(transferBill -> transferBill.getLong("id")).collect(Collectors.toList()));
        // Stored rows are keyed by id so each entry row can find its saved copy. The stored copies
        // carry only the four queried fields for the change check to read.
        Map<Long, DynamicObject> oldTransferBillMap =
            Arrays.stream(oldTransferBillList).collect(Collectors.toMap(transferBill -> transferBill.getLong("id"),
                Function.identity()));

        // Both lists are sized for the case where every row lands in the same one.
        List<DynamicObject> createStaffTransferBill = Lists.newArrayListWithExpectedSize(entryentity.getRowCount());
        List<DynamicObject> updateStaffTransferBill = Lists.newArrayListWithExpectedSize(entryentity.getRowCount());

        for (DynamicObject transferBill : entryentity) {
            DynamicObject oldTransferBill = oldTransferBillMap.get(transferBill.getLong("id"));
            // A row whose id the query did not return counts as new staffing use and skips the
            // change check.
            if (oldTransferBill == null) {
                createStaffTransferBill.add(transferBill);
                continue;
            }
            // 判断是否需要更新编制
            if (IBatchTransferValidatorService.getInstance().isMvpFieldChanged(transferBill, oldTransferBill)) {
                updateStaffTransferBill.add(transferBill);
            }
        }
        // Both staffing queries run before either result is checked, even when a list is empty.
        StaffResponse<StaffQueryOutParamMap> staffUseInfoUpdateDetail =
            TransferStaffService.getInstance().getStaffUseInfoDetail(TransferStaffEnum.UPDATE.name(),
                updateStaffTransferBill);
        StaffResponse<StaffQueryOutParamMap> staffUseInfoNewDetail = TransferStaffService.getInstance()
            .getStaffUseInfoDetail(TransferStaffEnum.NEW.name(), createStaffTransferBill);
        Tuple<Boolean, String> staffAllowNewValInfo = isStaffAllow(staffUseInfoNewDetail, createStaffTransferBill);
        Tuple<Boolean, String> staffAllowUpdateValInfo =
            isStaffAllow(staffUseInfoUpdateDetail, updateStaffTransferBill);
        // A failure on the new rows is reported and returns, so a failing update check on the same
        // batch adds no second message.
        if (!staffAllowNewValInfo.item1) {
            addFatalErrorMessage(dataEntity, staffAllowNewValInfo.item2);
            return;
        }
        if (!staffAllowUpdateValInfo.item1) {
            addFatalErrorMessage(dataEntity, staffAllowUpdateValInfo.item2);
        }
    }

    private Tuple<Boolean, String> isStaffAllow(StaffResponse<StaffQueryOutParamMap> staffUseInfoDetail,
        List<DynamicObject> transferBillList) {
        // A null response fails even for an empty list. A non-null response with an empty list
        // passes with an empty message.
        if (staffUseInfoDetail == null) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("编制查询接口异常，请联系管理员。",
                "TransferApprovalAgreeValidator_0", "hr-hdm-opplugin", new Object[0]));
        }
        StaffQueryOutParamMap data = staffUseInfoDetail.getData();
        for (DynamicObject transferBill : transferBillList) {
            // Each row is looked up under the key TransferStaffVO builds from it. A row missing
            // from the response is reported as an interface error rather than a staffing refusal.
            StaffQueryOutParam staffQueryOutParam = data.get(TransferStaffVO.getQueryStaffKey(transferBill));
            if (staffQueryOutParam == null) {
                return Tuple.create(Boolean.FALSE,
                    ResManager.loadKDString("调用编制查询接口异常，请联系管理员。", "TransferApprovalAgreeValidator_1",
                        "hr-hdm-opplugin", new Object[0]));
            }
            boolean allow = staffQueryOutParam.isAllow();
            // The first disallowed row ends the loop, and its reason list becomes the message, so
            // later rows' reasons are not reported.
            if (!allow) {
                return Tuple.create(Boolean.FALSE, staffQueryOutParam.getReasonList().toString());
            }
        }
        return Tuple.create(Boolean.TRUE, "");
    }
}
