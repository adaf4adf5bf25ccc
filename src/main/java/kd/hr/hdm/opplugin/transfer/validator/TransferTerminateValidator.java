/*
 * Checks transfer bills for termination one at a time and reports each failure as a fatal error on
 * that bill.
 */
package kd.hr.hdm.opplugin.transfer.validator;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;

/**
 * 员工调动-终止，后台操作校验：暂存（auditstatus 为 A）、已终止（transferstatus 为 3）、
 * 已生效（transfereffectstatus 为 1）的调动单不能终止
 */
public class TransferTerminateValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DataDiv dataDiv = new DataDiv(dataEntity.getDataEntity(), new ValidateContext());
            // Each entity gets its own DataDiv and empty context. When the predicate returns
            // false, map2String therefore renders only that bill's results as its message.
            if (!ITransferValidatorService.getInstance().transferTerminalValidate().test(dataDiv)) {
                addFatalErrorMessage(dataEntity, dataDiv.getValidatorContext().map2String());
            }
        }
    }
}
