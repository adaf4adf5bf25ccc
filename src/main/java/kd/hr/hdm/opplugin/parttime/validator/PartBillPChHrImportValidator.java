/*
 * Validates part-time bills that come from an HR import and does nothing for any other apply
 * source. It wraps each bill as a DataValidate, fetches the persons' card fields in one call, runs
 * per-row checks, copies card fields onto rows that still pass, then runs batch checks. Warnings
 * and errors are reported through the parent's showErrorMsg. Each batch step works on a fresh
 * filterError result, so a row that fails an earlier step is left out of every later one.
 */
package kd.hr.hdm.opplugin.parttime.validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hdm.business.common.impl.ImportValidateServiceImpl;
import kd.hr.hdm.business.domain.parttime.validate.BatchParttimeValidateHelper;
import kd.hr.hdm.business.domain.parttime.validate.ParttimeValidateHelper;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 兼职信息导入校验
 */
public class PartBillPChHrImportValidator extends PartBillPChValidator {

    @Override
    public boolean isAddBillNoForContent() {
        // Bill numbers are not added to messages for HR imports; other sources keep the parent's
        // setting.
        return !("hr_import".equals(applySource)) && super.isAddBillNoForContent();

    }

    @Override
    public void validate() {
        StopWatch applySourceStopWatch = new StopWatch("setApplySource start");
        applySourceStopWatch.start();
        // applySource is set here, so the check below and isAddBillNoForContent both depend on
        // this call running first.
        setApplySource();
        if (!"hr_import".equals(applySource)) {
            return;
        }
        applySourceStopWatch.stop();
        // getNanoTime reports nanoseconds, so the logged cost is in nanoseconds.
        LOGGER.info("setApplySource finish ,cost time :{}", applySourceStopWatch.getNanoTime());
        StopWatch stopWatch = new StopWatch("PartBillPChHrImportValidator validate start");
        stopWatch.start();
        List<DynamicObject> partBills = new ArrayList<>(dataEntities.length);
        // The map from bill id to its entity lets each result be attached to the right entity.
        Map<Long, ExtendedDataEntity> dataEntityMap = new HashMap<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject partBill = dataEntity.getDataEntity();
            partBills.add(partBill);
            dataEntityMap.put(partBill.getLong("id"), dataEntity);
        }
        List<DataValidate<DynamicObject>> dataValidates = DataValidateBuilder.builderCollection(partBills);
        hrImportValidate(dataValidates);
        showErrorMsg(dataValidates, dataEntityMap);
        stopWatch.stop();
        LOGGER.info("PartBillPChHrImportValidator validate finish ,cost time :{}", stopWatch.getNanoTime());
    }

    private void hrImportValidate(List<DataValidate<DynamicObject>> dataValidates) {
        // Duplicate ids are removed so each person is requested once; for example, three rows for
        // two persons give two ids.
        List<Long> ermanfileIds = dataValidates.stream().map(dv -> dv.getData().getLong("partperson.id")).distinct().collect(Collectors.toList());
        List<Map<String, Object>> ermanfiles = PersonExternalService.getInstance().invokeGetCardFields(ermanfileIds);
        // The map is keyed by each card's id; toMap throws if two cards share an id.
        Map<Long, Map<String, Object>> ermanfileMap = ermanfiles.stream().collect(Collectors.toMap(map -> (Long)map.get("id"), Function.identity()));
        // When no card fields come back, every row fails and none of the checks below run.
        if (CollectionUtils.isEmpty(ermanfiles)) {
            dataValidates.forEach(this::setNoErmanFileError);
            return;
        }
        dataValidates.forEach(dataValidate -> {
            //1.检验岗位类型
            if (!validatePositionType(dataValidate)) {
                // A row that fails the position-type check gets no further per-row checks.
                return;
            }
            Long ermanfileId = dataValidate.getData().getLong("partperson.id");
            Map<String, Object> map = ermanfileMap.get(ermanfileId);
            // A row whose person got no card fields fails here.
            if (map == null) {
                setNoErmanFileError(dataValidate);
                return;
            }
            Date startdate = (Date) map.get("startdate");
            //2.生效日期不能早于入职日期
            validateEffectDate(dataValidate, startdate);
            //3.是否主岗
            validatePrimaryPosition(dataValidate, map);
            //4.校验所属组织是否和兼职组织一致
            validatePartpersonOrg(dataValidate);
        });
        // Card values are copied onto the bills of rows that still pass, before the batch checks
        // run.
        setPersonFieldsValueByHRImport(filterError(dataValidates), ermanfiles);
        validateAdminOrg(filterError(dataValidates), applySource);
        //5.检验任职岗位是否是首席岗位且在职
        validatePositionJobStsPositionFirstbsed(filterError(dataValidates));
        //6.校验重复，有重复则根据兼职策略维度判断是否可以添加
        BatchParttimeValidateHelper.validateRepeatParttimeBill(filterError(dataValidates));
        //7.许可校验
        ParttimeValidateHelper.listLicenseCheck.accept(filterError(dataValidates));
        //8.兼职任职记录的跨期校验
        ParttimeValidateHelper.listCrossValidate.accept(filterError(dataValidates));
    }

    /**
     * Rebuilds the id-to-card map and copies each given row's card values onto its bill through
     * the parent's setFieldValue.
     */
    private void setPersonFieldsValueByHRImport(List<DataValidate<DynamicObject>> dataValidates,List<Map<String, Object>> ermanfiles) {

        Map<Long, Map<String, Object>> ermanfileMaps = ermanfiles.stream().collect(Collectors.toMap(map -> (Long)map.get("id"), Function.identity()));
        dataValidates.forEach(dataValidate -> {
            long ermanfileId = dataValidate.getData().getLong("partperson.id");
            Map<String, Object> ermanfileMap = ermanfileMaps.get(ermanfileId);
            setFieldValue(dataValidate.getData(), ermanfileMap);
        });
    }

    /**
     * Passes the apositiontype, astdposition, aposition and bjob fields to
     * ImportValidateServiceImpl. A non-empty message marks the row VALIDATE_ERROR under the key
     * "all" and returns false, so the caller stops checking that row.
     */
    private boolean validatePositionType(DataValidate<DynamicObject> dataValidate) {
        DynamicObject dataEntity = dataValidate.getData();
        String errorMsg = new ImportValidateServiceImpl().validatePositionType(dataEntity.getString("apositiontype"),
                dataEntity.getDynamicObject("astdposition"),
                dataEntity.getDynamicObject("aposition"),
                dataEntity.getDynamicObject("bjob"));
        if (StringUtils.isNotEmpty(errorMsg)) {
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
            return false;
        }
        return true;
    }
}
