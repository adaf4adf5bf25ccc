/*
 * Validates part-time change bills that arrive through import and records errors per bill instead
 * of stopping at the first failure. validate wraps each bill in a DataValidate, and importValidate
 * resolves each person through a remote lookup, then loads primary employment files and their card
 * data. It runs per-bill checks, then list-wide checks, and finally copies person data onto the
 * bills. Each check reads or writes the result held in each wrapper's validator context, and the
 * later calls receive lists passed through filterError. showErrorMsg then writes the collected
 * results back onto the matching ExtendedDataEntity.
 */
package kd.hr.hdm.opplugin.parttime.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hdm.business.domain.parttime.external.IParttimeAdminOrgExternalService;
import kd.hr.hdm.business.domain.parttime.validate.ParttimeValidateHelper;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.util.HRServiceUtil;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 兼职异动单校验
 */
public class PartBillPChImportValidator extends PartBillPChValidator {

    @Override
    public void validate() {
        setApplySource();
        // applySource is filled by setApplySource just above, so this check must come after it;
        // any bill batch whose source is not "import" gets no checks from this class.
        if (!"import".equals(this.applySource)) {
            return;
        }
        StopWatch stopWatch = new StopWatch("PartBillPChImportValidator validate start");
        stopWatch.start();
        List<DynamicObject> partBills = new ArrayList<>(dataEntities.length);
        // Keyed by bill id so showErrorMsg can map each wrapper's result back to its
        // ExtendedDataEntity; bills that share an id keep only the last entity.
        Map<Long, ExtendedDataEntity> dataEntityMap = new HashMap<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject partBill = dataEntity.getDataEntity();
            partBills.add(partBill);
            dataEntityMap.put(partBill.getLong("id"), dataEntity);
        }
        List<DataValidate<DynamicObject>> dataValidates = DataValidateBuilder.builderCollection(partBills);
        importValidate(dataValidates);
        ParttimeValidateHelper.listQuitValidate.accept(filterError(dataValidates));
        ParttimeValidateHelper.listCrossValidate.accept(filterError(dataValidates));
        // 批量报错回写处理
        showErrorMsg(dataValidates, dataEntityMap);
        stopWatch.stop();
        // getNanoTime reports the elapsed time in nanoseconds, not milliseconds.
        LOGGER.info("PartBillPChImportValidator validate finish ,cost time :{}", stopWatch.getNanoTime());
    }

    private void importValidate(List<DataValidate<DynamicObject>> dataValidates) {
        // The numbers are read from the bills as imported, before getErmanFileCard replaces each
        // bill's partperson object.
        List<String> personNumbers = Arrays.stream(dataEntities)
                .map(extendedDataEntity -> extendedDataEntity.getDataEntity().getDynamicObject("partperson")
                        .getString("person.number")).collect(Collectors.toList());
        // The response is read as a map with "success", "msg" and "data" keys; only the values of
        // "data" are used later.
        Map<String, Object> dataMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIDepempService",
                "queryDepEmpIdByEmpNumbers", new Object[]{personNumbers});
        // When the person lookup fails, every bill is marked as an error and nothing further is
        // checked.
        if (!(Boolean) dataMap.get("success")) {
            dataValidates.forEach(dataValidate -> {
                String errorMsg = ResManager.loadKDString("获取人员信息失败：%s。",
                        "PartBillPChValidator_19", "hr-hdm-opplugin", dataMap.get("msg"));
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
            });
            return;
        }
        Map<String, DynamicObject> depempMap = (Map<String, DynamicObject>) dataMap.get("data");
        List<Long> personIdList = depempMap.values().stream().map(depemp -> depemp.getLong("person.id"))
                .collect(Collectors.toList());
        // Loads the primary employment files for the person ids; getErmanFileCard turns an empty
        // or null result into an error on every bill.
        Map<Long, DynamicObject> ermanFileMap = HRServiceUtil.listPrimaryErmanFile(personIdList);
        Map<String, Map<String, Object>> ermanFileCardMap = getErmanFileCard(dataValidates, ermanFileMap);
        // Empty when no file was found or no card data came back, so the remaining checks and
        // field filling are skipped and only errors already set remain.
        if (ermanFileCardMap.size() < 1) {
            return;
        }
        //获取员工任职经历信息
        Map<String, DynamicObject> empEntrelMap = empEntrelMap(ermanFileMap);
        // Per bill, the order is change reason, effective date against the start date of the
        // employment relation, primary position, then org data; each reads the partperson object
        // set in getErmanFileCard.
        filterError(dataValidates).forEach(dataValidate -> {
            DynamicObject data = dataValidate.getData();
            DynamicObject partPerson = data.getDynamicObject("partperson");
            String personNumber = partPerson.getString("person.number");
            Map<String, Object> erManMap = ermanFileCardMap.get(personNumber);
            //异动原因
            validateAffaction(dataValidate);
            //生效日期
            validateEffectDate(dataValidate, empEntrelMap.get(personNumber).getDate("startdate"));
            ///校验主任职信息
            validatePrimaryPosition(dataValidate, erManMap);
            //校验兼职人员基本信息
            validatePartpersonOrg(dataValidate);
        });
        validateAdminOrg(filterError(dataValidates), applySource);
        //管理行政组织权限校验
        validateAadminorgPermission(dataValidates);
        //岗位状态和是否首要岗位验证
        validatePositionJobStsPositionFirstbsed(filterError(dataValidates));

        // 兼职人员重复校验
        ParttimeValidateHelper.listPartPersonCheckRepeat.accept(filterError(dataValidates));

        //校验执业资质
        ParttimeValidateHelper.listLicenseCheck.accept(filterError(dataValidates));
        // Runs last, so fields are only filled for bills passed through filterError after all
        // checks have run.
        setPersonFieldsValue(filterError(dataValidates), ermanFileCardMap);
    }


    /**
     * 获取人员的任职信息
     *
     * @param dataValidates     校验的列表
     * @param primaryErmanFileMap 主任职信息
     * @return 按人员编号分组的任职信息
     */
    private Map<String, Map<String, Object>> getErmanFileCard(List<DataValidate<DynamicObject>> dataValidates, Map<Long, DynamicObject> primaryErmanFileMap) {

        // A null or empty map marks every bill with the same no-file error, and the empty result
        // makes importValidate return early.
        if (primaryErmanFileMap == null || primaryErmanFileMap.size() < 1) {
            dataValidates.forEach(this::setNoErmanFileError);
            return new HashMap<>();
        }

        // Keyed by file number; if two files share a number, the first one seen is kept.
        Map<String, DynamicObject> ermanFileMap = primaryErmanFileMap.values().stream().collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy, (n, o) -> n));
        List<Long> ermanFileIdList = new ArrayList<>(primaryErmanFileMap.size());

        dataValidates.forEach(dataValidate -> {
            DynamicObject data = dataValidate.getData();
            String personNumber = data.getString("partperson.person.number");
            // 处理提示信息：该员工不符合发起兼职业务的条件，请核实。
            if (ermanFileMap.get(personNumber) == null) {
                setNoErmanFileError(dataValidate);
            } else {
                // Replaces the bill's partperson with the primary employment file, so later steps
                // read person data from that object.
                data.set("partperson", ermanFileMap.get(personNumber));
                Object pkValue = ermanFileMap.get(personNumber).getPkValue();
                ermanFileIdList.add((Long) pkValue);
            }
        });
        List<Map<String, Object>> ermanFileList = HRServiceUtil.getErManFileByIds(ermanFileIdList);
        // Card data is keyed by its "number" entry, and on duplicates the first entry is kept; a
        // bill whose number has no card entry gets a null map later.
        return ermanFileList.stream().collect(Collectors.toMap(erMan -> (String) erMan.get("number"), erMan -> erMan, (o, n) -> o));
    }


    /**
     * 获取员工任职经历信息
     *
     * @param ermanFileMap 人员任职信息
     * @return 任职经历信息map
     */
    private Map<String, DynamicObject> empEntrelMap(Map<Long, DynamicObject> ermanFileMap) {
        // Maps each file number to its "empentrel" object, and the first file wins on duplicate
        // numbers.
        return ermanFileMap.values().stream().collect(Collectors.toMap(ermanFile -> ermanFile.getString("number"), ermanFile -> ermanFile.getDynamicObject("empentrel"), (n, o) -> n));
    }



    /**
     * 校验 异动原因仅限"兼职"人事业务类型
     */
    private void validateAffaction(DataValidate<DynamicObject> dataValidate) {
        String chgCategoryId = dataValidate.getData().getString("affaction.chgcategory_id");
        // Any category id other than the exact string "1070" fails, including a missing change
        // reason, whose id reads as null.
        if (!"1070".equals(chgCategoryId)) {
            String errorMsg = ResManager.loadKDString("当前兼职操作不属于“兼职”人事业务类型或使用状态不为“可用”，请重新填写。",
                    "PartBillPChValidator_14", "hr-hdm-opplugin");
            dataValidate.getValidatorContext().setResult(
                    ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
        }
    }


    /**
     * 给人员信息相关字段赋值
     */
    private void setPersonFieldsValue(List<DataValidate<DynamicObject>> dataValidates, Map<String, Map<String, Object>> erManFileMap) {
        dataValidates.forEach(dataValidate -> {
            DynamicObject data = dataValidate.getData();
            DynamicObject partPersonDy = data.getDynamicObject("partperson");
            String personNumber = partPersonDy.getString("person.number");
            Map<String, Object> erManFile = erManFileMap.get(personNumber);
            // erManFile may be null when the card lookup returned nothing for this number;
            // setFieldValue receives it as is.
            setFieldValue(data, erManFile);
        });
    }


    /**
     * 管理行政组织权限校验
     */
    private void validateAadminorgPermission(List<DataValidate<DynamicObject>> dataValidates) {
        // 当前用户兼职业务有权限的 行政组织
        List<Long> adminOrgList = IParttimeAdminOrgExternalService.getInstance().invokeGetAuthorizedAdminOrgSet(
                "hdm_parttimeapplybill", "47150e89000000ac", "aadminorg");
        for (DataValidate<DynamicObject> dataValidate : dataValidates) {
            DynamicObject data = dataValidate.getData();
            DynamicObject adminOrgObject = data.getDynamicObject("aadminorg");
            long adminOrgId = HRDyObjectPropUtil.getId(adminOrgObject);
            // An empty authorized list disables the check. For example, with authorized orgs {10,
            // 20}, a bill whose aadminorg id is 30 gets the permission error, while with an empty
            // list no bill does.
            if (adminOrgList.size() > 0 && !adminOrgList.contains(adminOrgId)) {
                String errorMsg = ResManager.loadKDString("导入失败，该兼职部门不在您的数据权限范围内。",
                        "PartBillPChValidator_9", "hr-hdm-opplugin");
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
            }
        }
    }

}
