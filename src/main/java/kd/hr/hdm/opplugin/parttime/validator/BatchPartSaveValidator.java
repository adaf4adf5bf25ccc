/*
 * Validates a batch save of part-time records held in the entryentity rows of the first data
 * entity. Each row is wrapped as a DataValidate and run through listErmanFileChangeValidate,
 * listQuitValidate and listCrossValidate in that order. Before each check the rows are re-filtered
 * to those still at VALIDATE_PASS, so a row failing one check skips the later ones. The results
 * are then turned into warnings or fatal errors on the operation.
 */
package kd.hr.hdm.opplugin.parttime.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hdm.business.domain.parttime.validate.ParttimeValidateHelper;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;

/**
 * 兼职任职批量维护
 */
public class BatchPartSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        // Only the first data entity's rows are read, so at least one data entity must be present.
        DynamicObjectCollection partBillCollection = dataEntities[0].getDataEntity()
                .getDynamicObjectCollection("entryentity");
        // Only entities accepted by filterBillStatus are mapped by id; Collectors.toMap throws if
        // two of them share an id.
        Map<Long, ExtendedDataEntity> dataEntityMap = Arrays.stream(dataEntities)
                .filter(ParttimeValidateHelper.filterBillStatus)
                .collect(Collectors.toMap(dataEntity -> dataEntity.getDataEntity().getLong("id"), Function.identity()));
        // A subList over the full range hands every entry row to the builder.
        List<DataValidate<DynamicObject>> dataValidates = DataValidateBuilder.builderCollection(partBillCollection.subList(0, partBillCollection.size()));
        ParttimeValidateHelper.listErmanFileChangeValidate.accept(filterError(dataValidates));
        ParttimeValidateHelper.listQuitValidate.accept(filterError(dataValidates));
        ParttimeValidateHelper.listCrossValidate.accept(filterError(dataValidates));
        showErrorMsg(dataValidates, dataEntityMap);
    }

    /**
     * Builds a new list on each call, so a call made between checks reflects the results the
     * previous check set.
     */
    private List<DataValidate<DynamicObject>> filterError(List<DataValidate<DynamicObject>> dataValidates) {
        return dataValidates.stream()
                .filter(dataValidate -> ValidateRangeEnum.VALIDATE_PASS == dataValidate.getValidatorContext().getRange())
                .collect(Collectors.toList());
    }

    private void showErrorMsg(List<DataValidate<DynamicObject>> dataValidates,
                             Map<Long, ExtendedDataEntity> dataEntityMap) {
        dataValidates.forEach(dataValidate -> {
            ValidateRangeEnum range = dataValidate.getValidatorContext().getRange();
            String errMsg = dataValidate.getValidatorContext().map2String();
            // Every message goes to the entity mapped from the first data entity's id, since all
            // rows come from that entity.
            ExtendedDataEntity dataEntity = dataEntityMap.get(this.dataEntities[0].getDataEntity().getLong("id"));
            // Warn and confirm both become warnings, error becomes a fatal error, and rows still
            // at VALIDATE_PASS add nothing.
            switch (range) {
                case VALIDATE_WARN:
                case VALIDATE_CONFIRM:
                    addWarningMessage(dataEntity, errMsg);
                    break;
                case VALIDATE_ERROR:
                    addFatalErrorMessage(dataEntity, errMsg);
                default:
            }
        });
    }
}
