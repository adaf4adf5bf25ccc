/*
 * Blocks the terminate operation on a batch Reg bill when the bill's stored status makes
 * termination unnecessary or disallowed. validate hands the first data entity to
 * terminationValidate, which reloads the bill's status and entry rows by id through
 * IBatchRegBillService. It maps the status to at most one localized message and adds it as a fatal
 * error. For approved bills, the choice depends on each entry row's regstatus and syncstatus.
 */
package kd.hr.hdm.opplugin.reg.validator;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hdm.business.reg.domain.service.bill.IBatchRegBillService;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

public class BatchRegTerminateValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        // Only the first entity is checked; any further entities in the same call get no message
        // from this validator.
        ExtendedDataEntity dataEntity = dataEntities[0];
        terminationValidate(dataEntity);
    }

    /**
     * 终止校验
     */
    private void terminationValidate(ExtendedDataEntity dataEntity) {

        // Reloads the bill from storage by its id and fetches only the status and the three entry
        // fields that the checks below read.
        DynamicObject batchBillDy = IBatchRegBillService.getInstance().queryOne("billstatus,entryentity.id,entryentity.regstatus," +
                "entryentity.syncstatus", dataEntity.getDataEntity().getLong("id"));
        // If no stored bill is found, nothing is reported and the operation goes on.
        if (ObjectUtils.isEmpty(batchBillDy)) {
            return;
        }

        String billStatus = batchBillDy.getString("billstatus");
        // An empty message means no objection. Each status branch below may fill it, and statuses
        // not listed leave it empty.
        String message = "";
        if (RegBillStatusEnum.TEMPSTORAGE.getCode().equals(billStatus)) {
            message = ResManager.loadKDString("检测到当前单据状态为“暂存”，无需终止流程。", "BatchRegTerminateValidator_1",
                    "hr-hdm-opplugin", new Object[0]);
        } else if (RegBillStatusEnum.APPROVEREJECTED.getCode().equals(billStatus)) {
            message = ResManager.loadKDString("检测到当前单据状态为“审批不通过”，不可终止流程。", "BatchRegTerminateValidator_2",
                    "hr-hdm-opplugin", new Object[0]);
        } else if (RegBillStatusEnum.ABANDONED.getCode().equals(billStatus)) {
            message = ResManager.loadKDString("检测到当前单据状态为“已废弃”，不可终止流程。", "BatchRegTerminateValidator_3",
                    "hr-hdm-opplugin", new Object[0]);
        } else if (RegBillStatusEnum.APPROVEPASSED.getCode().equals(billStatus)) {
            DynamicObjectCollection entryDyCollection = batchBillDy.getDynamicObjectCollection("entryentity");
            // An approved bill with no entry rows raises no error.
            if (ObjectUtils.isEmpty(entryDyCollection)) {
                return;
            }
            //转正状态为转正待生效且同步人员状态为同步中
            List<DynamicObject> listSync = entryDyCollection.stream().filter(o -> RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(o.getString(
                    "regstatus")) && "-1".equals(o.getString("syncstatus"))).collect(Collectors.toList());
            //转正状态为转正待生效
            List<DynamicObject> listReg = entryDyCollection.stream().filter(o -> RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(o.getString(
                    "regstatus"))).collect(Collectors.toList());

            // Every row in listSync is also in listReg, so when this fires, listReg is non-empty
            // and the next check cannot overwrite the message. Example: one pending row with
            // syncstatus -1 gives message 4. A pending row with any other syncstatus and no -1
            // rows gives no message.
            if (listSync.size() > 0) {
                message = ResManager.loadKDString("检测到当前单据中有人员的转正状态为“转正待生效”且同步人员状态为“同步中”，不可终止流程。",
                        "BatchRegTerminateValidator_4", "hr-hdm-opplugin", new Object[0]);
            }
            // True only when no entry row is pending effect, that is, every row has some other
            // regstatus.
            if (listReg.size() == 0) {
                message = ResManager.loadKDString("检测到当前单据状态为“审批通过”，且待转正人员的转正状态均为“已转正”或“不予转正”，不可终止流程。",
                        "BatchRegTerminateValidator_5", "hr-hdm-opplugin", new Object[0]);
            }
        }

        // The initial empty string counts as empty here, so statuses without a branch add no
        // error.
        if (!ObjectUtils.isEmpty(message)) {
            this.addFatalErrorMessage(dataEntity, message);
        }
    }

}
