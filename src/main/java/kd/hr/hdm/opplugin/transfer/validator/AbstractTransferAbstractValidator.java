package kd.hr.hdm.opplugin.transfer.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * @description 抽象的批量业务校验器，主要用于处理模板子类中的批量校验逻辑
 */
public abstract class AbstractTransferAbstractValidator extends AbstractValidator {

    /**
     * Template method: the subclass validates the whole batch at once, and failures are matched
     * back to the row they were found on.
     */
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        List<DynamicObject> dynamicObjects = Arrays.asList(dataEntities).stream().map(ExtendedDataEntity::getDataEntity)
            .collect(Collectors.toList());
        List<DataDiv> dataDivs = ownValidate(dynamicObjects);
        // Keyed by the row itself, so rows that share a bdepemp id keep their own errors.
        Map<DynamicObject, DataDiv> errors = dataDivs.stream()
            .filter(temp -> temp.getValidatorContext().getValidateResult().size() > 0)
            .collect(Collectors.toMap(DataDiv::getDynamicObject, temp -> temp));
        // 生成错误报告到操作界面
        Arrays.stream(dataEntities).forEach(temp -> {
            // A row with no entry in the error map passed and gets no message.
            DataDiv dataDiv = errors.get(temp.getDataEntity());
            if (null != dataDiv) {
                addFatalErrorMessage(temp, dataDiv.getValidatorContext().map2String());
            }
        });
    }

    /**
     * 返回具体实现生成DataDiv
     */
    protected abstract List<DataDiv> ownValidate(List<DynamicObject> dynamicObjects);
}
