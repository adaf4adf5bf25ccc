/*
 * Checks each self-service regularization bill on its own against its status and dates, adding at
 * most one fatal message per bill. The status check takes priority over the date checks.
 */
package kd.hr.hdm.opplugin.validator.reg;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;

/**
 * 员工自助转正单校验（自助保存、自助提交）：
 * 单据须为新单、暂存或待重新提交；自助提交须填写实际转正日期；实际转正日期不能晚于预计转正日期（自助只能提前或正常转正）。
 */
public class RegAppBillMobileValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            String billStatus = bill.getString("billstatus");
            Date effectDate = bill.getDate("effectdate");
            Date preDate = bill.getDate("preactualdate");
            String message = null;
            // A null status skips this refusal. Otherwise only the TEMPSTORAGE and WAITRESUBMIT
            // codes pass, and the message names the current status through getName.
            if (billStatus != null && !RegBillStatusEnum.TEMPSTORAGE.getCode().equals(billStatus)
                    && !RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)) {
                message = ResManager.loadKDString("单据状态为“%s”，不能再保存或提交。", "RegAppBillMobileValidator_0",
                        "hr-hdm-opplugin", RegBillStatusEnum.getName(billStatus));
            } else if (effectDate == null && "selfsubmit".equals(getOperateKey())) {
                // A missing date is refused only under the selfsubmit key, so other operation keys
                // can store a bill without it.
                message = ResManager.loadKDString("请填写实际转正日期。", "RegAppBillMobileValidator_1", "hr-hdm-opplugin");
            } else if (effectDate != null && preDate != null && effectDate.after(preDate)) {
                // The dates are compared only when both exist. An effect date equal to the
                // expected date passes because after is strict.
                message = ResManager.loadKDString("实际转正日期不能晚于预计转正日期。", "RegAppBillMobileValidator_2",
                        "hr-hdm-opplugin");
            }
            if (message != null) {
                addFatalErrorMessage(dataEntity, message);
            }
        }
    }
}
