/*
 * Checks each supplementary registration bill on its own and reports at most one fatal message per
 * bill.
 */
package kd.hr.hdm.opplugin.validator.reg;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * HR后补登记校验：须填写实际转正日期，且不能早于入职日期；填写了延长试用期时须填写其单位。
 */
public class HrSupplementValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            Date effectDate = bill.getDate("effectdate");
            Date entryDate = bill.getDate("entrydate");
            String message = null;
            // The else-if chain sets priority, so a missing effect date hides later problems. For
            // example, a bill with no effect date and no unit reports only the date.
            if (effectDate == null) {
                message = ResManager.loadKDString("请填写实际转正日期。", "HrSupplementValidator_0", "hr-hdm-opplugin");
            } else if (entryDate != null && effectDate.before(entryDate)) {
                message = ResManager.loadKDString("实际转正日期不能早于入职日期。", "HrSupplementValidator_1", "hr-hdm-opplugin");
            } else if (bill.getInt("postponeprobation") > 0
                    && HRStringUtils.isEmpty(bill.getString("postponeprobationunit"))) {
                // Only a positive postponeprobation requires a unit; zero or a negative value
                // passes.
                message = ResManager.loadKDString("请填写延长试用期的单位。", "HrSupplementValidator_2", "hr-hdm-opplugin");
            }
            if (message != null) {
                addFatalErrorMessage(dataEntity, message);
            }
        }
    }
}
