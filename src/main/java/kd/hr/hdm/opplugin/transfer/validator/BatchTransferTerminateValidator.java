/*
 * Before a batch transfer is terminated, checks that the stored batch passes the termination rule
 * from the validator service. The rule's collected messages are reported as one fatal error.
 */
package kd.hr.hdm.opplugin.transfer.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

/**
 * @description 事务性调动终止，后台操作校验
 */
public class BatchTransferTerminateValidator extends AbstractValidator {
    @Override
    public void validate() {
        // 获取数据包
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Only the first entity of the operation is checked.
        ExtendedDataEntity dataEntity = dataEntities[0];
        terminationValidate(dataEntity);
    }

    private void terminationValidate(ExtendedDataEntity dataEntity) {
        DynamicObject query = ITransferBatchService.getInstance().queryOne(
            "billstatus,entryentity.id,entryentity.transfereffectstatus,entryentity.transferstatus",
            dataEntity.getDataEntity().getLong("id"));
        // If the batch is not found in storage, this validator adds no error.
        if (ObjectUtils.isEmpty(query)) {
            return;
        }
        DataDiv dataDiv = new DataDiv(query, new ValidateContext());
        // The rule writes its messages into the fresh ValidateContext, so the error text is read
        // from dataDiv after test returns false.
        boolean validate = ITransferValidatorService.getInstance().batchTransferTerminalValidate().test(dataDiv);
        if (!validate) {
            addFatalErrorMessage(dataEntity, dataDiv.getValidatorContext().map2String());
        }
    }
}
