/*
 * Decides whether each regularization bill may be terminated, using status fields reloaded from
 * the repository rather than the values on the operation entity. validate loads the bill by id,
 * and getMessage returns the first refusal text, or null when termination is allowed.
 */
package kd.hr.hdm.opplugin.validator.reg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 转正单终止校验，按库中的单据状态判断，以下情况不可终止：
 * 暂存、审批不通过、已废弃；审批通过但转正状态不是“转正待生效”；审批通过、转正待生效但人员同步中（-1）。
 * 其余（已提交、审批中、待重新提交，或转正待生效且未在同步）可以终止。
 */
public class RegAppBillTerminateValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            // Only billstatus, regstatus and syncstatus are loaded. A bill that is not found
            // produces no message and so is not blocked.
            DynamicObject bill = HDMRegBaseBillRepository.getInstance().queryOne("billstatus,regstatus,syncstatus",
                    dataEntity.getDataEntity().getLong("id"));
            String message = bill == null ? null : getMessage(bill);
            if (message != null) {
                addFatalErrorMessage(dataEntity, message);
            }
        }
    }

    private String getMessage(DynamicObject bill) {
        String billStatus = bill.getString("billstatus");
        // These three statuses are refused outright, and the message names the status through
        // getName.
        if (RegBillStatusEnum.TEMPSTORAGE.getCode().equals(billStatus)
                || RegBillStatusEnum.APPROVEREJECTED.getCode().equals(billStatus)
                || RegBillStatusEnum.ABANDONED.getCode().equals(billStatus)) {
            return ResManager.loadKDString("检测到当前单据状态为“%s”，不可终止流程。", "RegAppBillTerminateValidator_0",
                    "hr-hdm-opplugin", RegBillStatusEnum.getName(billStatus));
        }
        if (RegBillStatusEnum.APPROVEPASSED.getCode().equals(billStatus)) {
            // An approved bill must have business status REG_PENDINGTOBEVALID; the sync check
            // below is reached only when it does.
            if (!RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(bill.getString("regstatus"))) {
                return ResManager.loadKDString("检测到当前单据已审批通过且转正状态不是“转正待生效”，不可终止流程。",
                        "RegAppBillTerminateValidator_1", "hr-hdm-opplugin");
            }
            if ("-1".equals(bill.getString("syncstatus"))) {
                return ResManager.loadKDString("检测到当前单据转正待生效且同步人员状态为“同步中”，不可终止流程。",
                        "RegAppBillTerminateValidator_2", "hr-hdm-opplugin");
            }
        }
        // Any other status, null included, falls through and allows termination.
        return null;
    }
}
