/*
 * Checks regularization bills for the unsubmit and workflow approval events against the billstatus
 * stored in the repository. Each bill whose status is not allowed for the current operation key is
 * refused.
 */
package kd.hr.hdm.opplugin.validator.reg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;

/**
 * 转正单事件校验，按库中的单据状态判断：
 * 撤销提交（unsubmit）只允许已提交的单据；审批通过 / 不通过（wfauditpass、wfauditnotpass）只允许已提交或审批中的单据。
 */
public class RegEventValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // Any key other than unsubmit takes the approval rule, which also admits APPROVING bills.
        boolean isUnsubmit = "unsubmit".equals(getOperateKey());
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = HDMRegBaseBillRepository.getInstance().queryOne("billstatus",
                    dataEntity.getDataEntity().getLong("id"));
            // A bill that is not found gives a null status, which matches neither code and is
            // therefore refused.
            String billStatus = bill == null ? null : bill.getString("billstatus");
            // && binds tighter than ||, so submitted bills always pass and approving bills pass
            // only when the key is not unsubmit.
            if (RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus)
                    || !isUnsubmit && RegBillStatusEnum.APPROVING.getCode().equals(billStatus)) {
                continue;
            }
            String message = isUnsubmit
                    ? ResManager.loadKDString("单据状态为“%s”，只有已提交的单据可以撤销提交。", "RegEventValidator_0",
                    "hr-hdm-opplugin", RegBillStatusEnum.getName(billStatus))
                    : ResManager.loadKDString("单据状态为“%s”，不在审批中。", "RegEventValidator_1",
                    "hr-hdm-opplugin", RegBillStatusEnum.getName(billStatus));
            addFatalErrorMessage(dataEntity, message);
        }
    }
}
