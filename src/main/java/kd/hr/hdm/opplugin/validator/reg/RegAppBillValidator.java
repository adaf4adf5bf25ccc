/*
 * Checks regularisation application bills in two modes, chosen by operate option variables: batch
 * import and applications started from a list. For imports, each bill is wrapped in a DataValidate
 * and filled in from the person's primary file, tutor, assignment and entry data. A chain of
 * checks then runs, where each step runs only while the bill has no result. Passing bills go
 * through in-process and cross checks, and every VALIDATE_ERROR result becomes a fatal message.
 * The personIds field is filled while the bills are built and read by the licence check, and the
 * bills themselves are changed in place.
 */
package kd.hr.hdm.opplugin.validator.reg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.business.reg.domain.service.common.IRegDateService;
import kd.hr.hdm.business.reg.validator.RegApplyValidatorHelper;
import kd.hr.hdm.business.repository.LaborrelstatusRepository;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.parttime.model.ValidateContentDTO;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.reg.enums.RegDateUnitEnum;
import kd.hr.hdm.common.transfer.constants.TransferLabRelConstants;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.util.HRServiceUtil;
import kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * Failures reach the platform through addFatalErrorMessage on the matching ExtendedDataEntity; the
 * import checks first collect results in each bill's ValidateContext.
 */
public class RegAppBillValidator extends HRDataBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(RegAppBillValidator.class);

    /**
     * Filled by buildRegAppBillData with one id per bill in input order, keeping duplicates. Read
     * by importValidate for the licence check, so buildRegAppBillData must run before it. Each
     * import run replaces the list.
     */
    private List<Long> personIds;

    public static final String SUFFIX_ID = "_id";

    @Override
    public void validate() {
        // The two modes are separate flags, so a run where batchimport is "true" and regApplyList
        // is "regApplyList" goes through both paths in turn. Boolean.parseBoolean gives false for
        // a missing variable.
        OperateOption option = this.getOption();
        Map<String, String> variables = option.getVariables();
        if (Boolean.parseBoolean(variables.get("batchimport"))) {
            doImportProcesses(this.dataEntities);
        }
        
        // 发起转正申请
        if ("regApplyList".equals(variables.get("regApplyList"))) {
            LOGGER.info("validate start....");
            // The helper checks all bills in one batch and returns, per bill id, groups of
            // ValidateContentDTO.
            List<DynamicObject> regBillList = Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getDataEntity)
                    .collect(Collectors.toList());
            // 执行校验服务
            Map<Long, Map<String, List<ValidateContentDTO>>> resultMap = RegApplyValidatorHelper.regApplyValidate(regBillList, "operate_event", false, false, true);
            // A bill missing from the result map passes. Every DTO title from every group is
            // joined with CRLF, so a bill gets one fatal message listing all titles. A bill whose
            // groups are all empty gets no message.
            for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
                long regBillId = extendedDataEntity.getDataEntity().getLong("id");
                Map<String, List<ValidateContentDTO>> validateMap = resultMap.get(regBillId);
                if (validateMap != null) {
                    StringBuilder sb = new StringBuilder();
                    validateMap.values().forEach(validateContentDTOS -> {
                        if (validateContentDTOS.size() > 0) {
                            validateContentDTOS.forEach(validateContentDTO -> {
                                sb.append(validateContentDTO.getTitle());
                                sb.append("\r\n");
                            });
                        }
                    });
                    if (sb.length() > 0) {
                        addFatalErrorMessage(extendedDataEntity, sb.toString());
                    }
                }
            }

        }
    }

    private void doImportProcesses(ExtendedDataEntity[] dataEntities) {
        // The steps run in a fixed order: build data, org check, chained import checks, filter,
        // save checks, then report. The save checks see only bills that passed every earlier step.
        LOGGER.info("###RegAppBillValidator.doImportProcesses start, data size is:{}", dataEntities.length);
        // 初始化校验方法
        List<DataValidate<DynamicObject>> dataValidates = Arrays.stream(dataEntities)
                .map(item -> new DataValidate<>(item.getDataEntity(), new ValidateContext()))
                .collect(Collectors.toList());

        // 构建序时簿数据
        LOGGER.info("###RegAppBillValidator.buildRegAppBillData start");
        // This must run first. It sets personIds, swaps in the primary file and fills the entry,
        // probation and person fields that later checks read. Bills it marks as errors skip the
        // chained checks, because each of those checks needs an empty result map.
        buildRegAppBillData(dataValidates);

        // The org check writes fatal messages straight onto the entities, not into the
        // DataValidate results. It therefore does not stop later checks or the pass filter for
        // that bill.
        LOGGER.info("###RegAppBillValidator.importValidate start");
        // 校验导入人事管理组织与转正人员人事管理组织是否一致
        validateErmanfileAndOrgIsDifferent(dataEntities);

        // 导入校验
        importValidate(dataValidates);
        // 过滤校验通过的数据
        LOGGER.info("###RegAppBillValidator.filterValidatePass start");
        // Only bills whose range is VALIDATE_PASS go on. For example, if 10 bills are imported and
        // 3 already have errors, 7 reach validateBeforeSave.
        List<DataValidate<DynamicObject>> validatePassList = filterValidatePass(dataValidates);
        LOGGER.info("###RegAppBillValidator.validateBeforeSave start, filter pass data size is:{}", validatePassList.size());
        // 保存校验（在途流程校验 + 多笔信息联合校验）
        if (HRCollUtil.isNotEmpty(validatePassList)) {
            validateBeforeSave(validatePassList);
        }
        LOGGER.info("###RegAppBillValidator.validateBeforeSave completed");
        // 展示错误信息
        showErrorMsg(dataValidates);
    }

    /**
     * 校验导入人事管理组织与转正人员人事管理组织是否一致
     * @param dataEntities
     */
    private void validateErmanfileAndOrgIsDifferent(ExtendedDataEntity[] dataEntities) {
        // This runs after buildRegAppBillData, so for matched persons the ermanfile read here is
        // already the primary file, not the imported one.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject regBill = dataEntity.getDataEntity();
            long ermanfileOrg = regBill.getLong("ermanfile.org.id");
            long org = regBill.getLong("org.id");
            LOGGER.info("\u6821\u9a8c\u5bfc\u5165\u4eba\u4e8b\u7ba1\u7406\u7ec4\u7ec7 ermanfileOrg={}, org={}", ermanfileOrg, org);
            // An org id of 0 skips the check. Any other difference, such as a file org of 100
            // against a bill org of 200, adds RegAppBillValidator_12.
            if (org != 0 && ermanfileOrg != org) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("\u8f6c\u6b63\u4eba\u5458\u4e0d\u5728\u4eba\u4e8b\u7ba1\u7406\u7ec4\u7ec7\u7684\u7ba1\u7406\u6743\u9650\u8303\u56f4\u5185\uff1b", "RegAppBillValidator_12", "hr-hdm-opplugin", new Object[0]));
            }
        }
    }

    /**
     * 导入校验
     * @param dataValidates
     */
    private void importValidate(List<DataValidate<DynamicObject>> dataValidates) {
        // 批量校验人员许可信息
        Map<Long, Map<String, Object>> personLicensesMap = HRCertValidateServiceHelper.checkPersonLicenses(personIds);
        // 按变动操作查询可选的用工关系状态
        List<Long> affactionIds = dataValidates.stream().map(dv -> dv.getData().getLong("affaction.id")).distinct().collect(Collectors.toList());
        // Affaction ids are deduplicated before the single query. The map gives the list of
        // allowed statuses per affaction, which executeRegComment checks against.
        Map<Long, List<DynamicObject>> laborrelstatusMap = PersonnelChangeServiceHelper.getLaborrelstatusByAffactions(affactionIds);
        // For each bill, the licence, comment, category and date steps run in this order. Each
        // step runs only if isEmpty(validateResult) holds when it is reached. executeRegComment
        // comes before the category and date steps because it clears probationex, postponedate or
        // effectdate, which those steps read.
        for (DataValidate<DynamicObject> dataValidate : dataValidates) {
            Map<String, String> validateResult = dataValidate.getValidatorContext().getValidateResult();
            // 校验许可人员有效期
            if (HRMapUtils.isEmpty(validateResult)) {
                validateLicense(dataValidate, personLicensesMap);
            }
            // 校验转正意见
            if (HRMapUtils.isEmpty(validateResult)) {
                executeRegComment(dataValidate, laborrelstatusMap);
            }
            // 校验转正类别
            if (HRMapUtils.isEmpty(validateResult)) {
                executeRegCategory(dataValidate);
            }
            // 校验生效日期
            if (HRMapUtils.isEmpty(validateResult)) {
                executeEffectDate(dataValidate);
            }
        }
    }

    /**
     * 转正法规校验
     *
     * @param dataValidateList
     */
    private void validateProbationLaw(List<DataValidate<DynamicObject>> dataValidateList) {

        // All bills go to the rule engine in one batch.
        List<DynamicObject> regBillList = dataValidateList.stream().map(DataValidate::getData).collect(Collectors.toList());
        Map<Long, DataValidate<DynamicObject>> validateMap = IRegProbationService.getInstance().batchValidateProbationPostponeByRuleEngine(regBillList, "operate_event", false);
        dataValidateList.forEach(dataValidate -> {
            long regBillId = dataValidate.getData().getLong("id");
            DataValidate<DynamicObject> ruleResult = validateMap.get(regBillId);
            // Bills missing from the rule map are left untouched. For a bill whose rule result is
            // VALIDATE_ERROR, the rule's "title" entry is copied onto the bill under the key
            // "all".
            if (ruleResult != null) {
                ValidateRangeEnum range = ruleResult.getValidatorContext().getRange();
                if (ValidateRangeEnum.VALIDATE_ERROR == range) {
                    Map<String, String> validateResult = ruleResult.getValidatorContext().getValidateResult();
                    dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", validateResult.get("title"));
                }
            }
        });

    }


    /**
     * 构建数据
     * - 人员及主人事档案
     * - 导师信息
     * - 人员任职信息
     * - 入职信息
     * @param dataValidates
     */
    private void buildRegAppBillData(List<DataValidate<DynamicObject>> dataValidates) {

        // Sized to the batch. Two bills for the same person put that person's id in twice.
        this.personIds = new ArrayList<>(dataValidates.size());

        for (DataValidate<DynamicObject> item : dataValidates) {
            DynamicObject regAppBill = item.getData();
            DynamicObject erManFile = regAppBill.getDynamicObject("ermanfile");
            regAppBill.set("person", erManFile.get("person"));
            long personId = erManFile.getLong("person.id");
            personIds.add(personId);
        }

        // 获取人员人事档案
        Map<Long, DynamicObject> primaryErManFileMap = HRServiceUtil.listPrimaryErmanFile(personIds);
        // If the lookup returns null or an empty map, every bill is marked RegAppBillValidator_2
        // in the else branch.
        if (primaryErManFileMap != null && primaryErManFileMap.size() >= 1) {
            // 获取每个人员人事档案下的员工
            List<Long> employeeIds = primaryErManFileMap.values().stream().map(dy -> dy.getLong("employee.id"))
                    .collect(Collectors.toList());
            // 批量获取导师信息
            Map<Long, Map<String, Object>> tutorsMap = getTutorsMapByEmployeeIds(employeeIds);
            // 批量获取人事档案下因素
            List<Long> primaryErManFileIds = primaryErManFileMap.values().stream()
                    .map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
            // Raw casts turn each returned map into a value keyed by its own "person_id". If two
            // maps share a person id, the merge function keeps the first.
            Map<Long, Map<String, Object>> personCardFieldsMap = (Map) IPersonAboutService.getInstance().batchBuildPersonChangeParams(primaryErManFileIds)
                    .stream().collect(Collectors.toMap(item -> item.get("person_id"), item -> item, (k1, k2) -> k1));
            // Entry info is fetched by employee ids but keyed by "person_id". It is therefore
            // looked up with the bill's person_id, which buildPersonInfo sets.
            Map<Long, Map<String, Object>> regInfoMap = (Map) IPersonAboutService.getInstance().batchBuildRegInfo(employeeIds)
                    .stream().collect(Collectors.toMap(item -> item.get("person_id"), item -> item, (k1, k2) -> k1));
            // 人员所在的劳动关系状态
            Map<Long, DynamicObject> laborrelStatusMap = new HashMap<>(8);

            // 以人员ID为key 关联数据
            for (DataValidate<DynamicObject> dataValidate : dataValidates) {
                DynamicObject regAppBill = dataValidate.getData();
                long personId = regAppBill.getDynamicObject("ermanfile").getLong("person.id");
                DynamicObject primaryErManFile = primaryErManFileMap.get(personId);
                // A person without a primary file fails like a batch without any, and keeps the
                // imported file.
                if (Objects.isNull(primaryErManFile)) {
                    setNotEligibleError(dataValidate);
                    continue;
                }
                // From here on the bill refers to the person's primary file instead of the
                // imported one.
                regAppBill.set("ermanfile", primaryErManFile);
                DynamicObject employeeObj = primaryErManFile.getDynamicObject("employee");
                if (Objects.nonNull(employeeObj)) {
                    regAppBill.set("bemployee", employeeObj);
                    // 组装导师信息
                    Map<String, Object> tutorMap = tutorsMap.get(employeeObj.getLong("id"));
                    if (Objects.nonNull(tutorMap)) {
                        buildEmptutorInfo(regAppBill,tutorMap);
                    }
                }
                //关联人员主任职下因素
                Map<String, Object> personReturnMap = personCardFieldsMap.get(personId);
                if (Objects.nonNull(personReturnMap)) {
                    // 卡片因素
                    Long filetypeId = (Long) personReturnMap.get("filetype_id");
                    Long laborrelStatusId = (Long) personReturnMap.get("laborrelstatus_id");
                    String businessStatus = String.valueOf(personReturnMap.get("businessstatus"));
                    Map<String, String> validateResult = dataValidate.getValidatorContext().getValidateResult();
                    // 劳动关系状态
                    DynamicObject cacheLaborrelStatus = laborrelStatusMap.get(laborrelStatusId);
                    if (Objects.isNull(cacheLaborrelStatus)) {
                        cacheLaborrelStatus = LaborrelstatusRepository.getInstance().queryOne("labrelstatuscls", laborrelStatusId);
                        if (Objects.nonNull(cacheLaborrelStatus)) {
                            laborrelStatusMap.put(laborrelStatusId, cacheLaborrelStatus);
                        }
                    }
                    if (Objects.isNull(cacheLaborrelStatus)) {
                        LOGGER.error("###RegAppBillValidator.buildRegAppBillData error, cacheLaborrelStatus is null, laborrelStatusId is :{}",
                                laborrelStatusId);
                        // Without the status nothing can be checked, so this bill fails and the
                        // loop goes on with the next one.
                        setNotEligibleError(dataValidate);
                        continue;
                    }
                    // The status's classification id is compared against the QUIT and PROBATION
                    // constants below.
                    DynamicObject labrelStatuscls = cacheLaborrelStatus.getDynamicObject("labrelstatuscls");
                    long labrelStatusclsId = labrelStatuscls.getLong("id");
                    // 1、校验该人状态是否为离职，若是离职则校验失败。
                    if (LabRelConstants.QUIT.equals(labrelStatusclsId) && HRMapUtils.isEmpty(validateResult)) {
                        String errMsg = ResManager.loadKDString("\u5458\u5de5\u5df2\u79bb\u804c\uff0c\u65e0\u6cd5\u7ee7\u7eed\u53d1\u8d77\u8f6c\u6b63\u7533\u8bf7\u3002",
                                "RegAppBillValidator_8", "hr-hdm-opplugin", new Object[0]);
                        dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "RegAppBillValidator_8", errMsg);
                    }
                    // 2、需校验档案类型为员工，且用工关系状态分类为试用，且业务状态为生效。 三者必须都满足
                    boolean isFileTypeEmp = TransferLabRelConstants.FILE_TYPE_EMP.equals(filetypeId);
                    boolean isTakeEffect = "1".equals(businessStatus);
                    if (HRMapUtils.isEmpty(validateResult) && (!isFileTypeEmp
                            || labrelStatusclsId != LabRelConstants.PROBATION.longValue()
                            || !isTakeEffect)) {
                        if (dataValidate.getValidatorContext().getValidateResult().size() == 0) {
                            setNotEligibleError(dataValidate);
                        }
                    }
                    //设置因素值
                    // 人员员工等字段
                    buildPersonInfo(regAppBill,personReturnMap);
                    // 入职信息
                    Map<String, Object> regInfo = regInfoMap.get(regAppBill.getLong("person_id"));
                    if (Objects.nonNull(regInfo)) {
                        buildRegInfo(regAppBill,regInfo);
                    }
                } else {
                    setNotEligibleError(dataValidate);
                    // Only this bill is marked; the loop goes on with the next one.
                    continue;
                }

            }
        } else {
            dataValidates.forEach(dataValidate -> {
                // “该员工不符合发起转正业务的条件，请核实”
                setNotEligibleError(dataValidate);
            });
        }
    }

    /**
     * Marks the bill VALIDATE_ERROR with RegAppBillValidator_2: the employee does not meet the
     * conditions for a regularisation.
     */
    private void setNotEligibleError(DataValidate<DynamicObject> dataValidate) {
        dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "RegAppBillValidator_2",
                ResManager.loadKDString("\u8be5\u5458\u5de5\u4e0d\u7b26\u5408\u53d1\u8d77\u8f6c\u6b63\u4e1a\u52a1\u7684\u6761\u4ef6\uff0c\u8bf7\u6838\u5b9e\u3002",
                        "RegAppBillValidator_2", "hr-hdm-opplugin", new Object[0]));
    }

    /**
     * 执行转正类别逻辑
     *
     * @param dataValidate
     */
    private void executeRegCategory(DataValidate<DynamicObject> dataValidate) {
        // Expects regcategory to be set, because getLong is called on it directly.
        DynamicObject regAppBill = dataValidate.getData();
        DynamicObject regCategory = regAppBill.getDynamicObject("regcategory");
        if (RegCategoryEnum.POSTPHONE.getId().equals(regCategory.getLong("id"))) {
            // setPostponeInfo runs first because it may rewrite probationex and probationunitex,
            // which executeProbation then reads.
            setPostponeInfo(regAppBill);
            executeProbation(dataValidate);
        } else {
            judgeRegEarly(dataValidate);
        }
    }

    /**
     * 生效日期处理、判断逻辑
     */
    private void executeEffectDate(DataValidate<DynamicObject> dataValidate) {
        DynamicObject regAppBill = dataValidate.getData();
        Date entryDate = regAppBill.getDate("entrydate");
        Date effectDate = regAppBill.getDate("effectdate");

        // A missing entry or effect date skips this check and the early-regularisation check.
        if (Objects.isNull(entryDate) || Objects.isNull(effectDate)) {
            return;
        }
        // before is strict, so an effect date equal to the entry date passes on to judgeRegEarly.
        // A date one day earlier fails with RegAppBillValidator_3.
        if (effectDate.before(entryDate)) {
            String errMsg = ResManager.loadKDString("\u5b9e\u9645\u8f6c\u6b63\u65e5\u671f\u5e94\u665a\u4e8e\u6216\u7b49\u4e8e\u5165\u804c\u65e5\u671f\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u3002",
                    "RegAppBillValidator_3", "hr-hdm-opplugin", new Object[0]);
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "RegAppBillValidator_3", errMsg);
        } else {
            // judgeRegEarly may already have run from executeRegCategory. It only sets an error
            // when the bill has no result yet.
            judgeRegEarly(dataValidate);
        }
    }

    /**
     * 执行转正意见逻辑
     *
     * @param dataValidate
     */
    private void executeRegComment(DataValidate<DynamicObject> dataValidate, Map<Long, List<DynamicObject>> laborrelstatusMap) {
        DynamicObject regAppBill = dataValidate.getData();
        DynamicObject regCommentObj = regAppBill.getDynamicObject("regcomment");
        // For comment id 1010, both postponement fields are cleared and the effect date is
        // required. The chosen laborrelstatus must also be one of those allowed for the bill's
        // affaction. One bill can end up with both the RegAppBillValidator_0 and
        // RegAppBillValidator_13 keys.
        if (Objects.nonNull(regCommentObj) && 1010 == regCommentObj.getLong("id")) {
            regAppBill.set("probationex", null);
            regAppBill.set("postponedate", null);
            if (Objects.isNull(regAppBill.getDate("effectdate"))) {
                String errMsg = ResManager.loadKDString("\u5982\u679c\u8f6c\u6b63\u610f\u89c1\u4e3a\u201c\u540c\u610f\u8f6c\u6b63\u201d\uff0c\u9700\u586b\u5199\u201c\u5b9e\u9645\u8f6c\u6b63\u65e5\u671f\u201d\u3002",
                        "RegAppBillValidator_0", "hr-hdm-opplugin", new Object[0]);
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "RegAppBillValidator_0", errMsg);
            }

            // 转正后用工关系状态校验
            long affactionId = regAppBill.getLong("affaction.id");
            // An affaction with no entry in the map fails the same way as a status outside the
            // allowed set.
            if (laborrelstatusMap != null && laborrelstatusMap.containsKey(affactionId)) {
                List<DynamicObject> laborrelstatusDys = laborrelstatusMap.get(affactionId);
                Set<Long> laborrelstatusList = laborrelstatusDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
                if (!laborrelstatusList.contains(regAppBill.getLong("laborrelstatus.id"))) {
                    String errMsg = ResManager.loadKDString("\u201c\u8f6c\u6b63\u540e\u7528\u5de5\u5173\u7cfb\u72b6\u6001\u201d\u586b\u5199\u6709\u8bef\uff0c \u8bf7\u4fee\u6539\u3002",
                            "RegAppBillValidator_13", "hr-hdm-opplugin", new Object[0]);
                    dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "RegAppBillValidator_13", errMsg);
                }
            } else {
                String errMsg = ResManager.loadKDString("\u201c\u8f6c\u6b63\u540e\u7528\u5de5\u5173\u7cfb\u72b6\u6001\u201d\u586b\u5199\u6709\u8bef\uff0c \u8bf7\u4fee\u6539\u3002",
                        "RegAppBillValidator_13", "hr-hdm-opplugin", new Object[0]);
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "RegAppBillValidator_13", errMsg);
            }
        }
        // For comment id 1020 the effect date is cleared, so the later date checks return early.
        if (Objects.nonNull(regCommentObj) && 1020 == regCommentObj.getLong("id")) {
            regAppBill.set("effectdate", null);
        }
    }

    /**
     * 批量保存校验
     *
     * - 转正人员在途流程校验
     * - 核心人力云的多笔信息联合校验
     *
     * @param validatePassList
     */
    private void validateBeforeSave(List<DataValidate<DynamicObject>> validatePassList) {
        LOGGER.info("###RegAppBillValidator doBatchValidateBillInProcess start");
        // 转正人员是否有在途流程
        IRegBillService.getInstance().doBatchValidateBillInProcess(validatePassList);
        List<DataValidate<DynamicObject>> passDataValidates = filterValidatePass(validatePassList);
        LOGGER.info("###RegAppBillValidator doPersonCrossValidateBatchForRegAppImport start, doBatchValidateBillInProcess pass data size is:{}", passDataValidates.size());
        // 核心人力云的多笔信息联合校验
        if (HRCollUtil.isNotEmpty(passDataValidates)) {
            personCrossValidate(passDataValidates);
        }
    }


    /**
     * 核心人力云的多笔信息联合校验
     */
    private void personCrossValidate(List<DataValidate<DynamicObject>> validatePassList) {
        // Sends all remaining bills in one call. The returned "data" holds lists keyed by each
        // bill's depemp_id.
        Map<String, Object> crossBatchMap = IPersonAboutService.getInstance().doPersonCrossValidateBatchForRegAppImport(
                validatePassList.stream().map(DataValidate::getData).collect(Collectors.toList()));

        // If "success" is not Boolean.TRUE, no bill is marked by the cross check.
        if (Boolean.TRUE.equals(crossBatchMap.get("success"))) {
            Map<Long, List<Map<String, Object>>> crossListMap = (Map<Long, List<Map<String, Object>>>) crossBatchMap.get("data");
            for (DataValidate<DynamicObject> dataValidate : validatePassList) {
                Map<String, String> validateResult = dataValidate.getValidatorContext().getValidateResult();
                if (HRMapUtils.isEmpty(validateResult)) {
                    DynamicObject data = dataValidate.getData();
                    Long depEmpId = data.getDynamicObject("ermanfile").getLong("depemp_id");
                    // Both lists are seeded before the call, and only the ERROR list is read back.
                    // Warnings therefore never reach the bill.
                    Map<String, List<String>> errorMap = new HashMap<>(2);
                    errorMap.put(RegBillServiceEnum.WARNING.getCode(), new ArrayList<>());
                    errorMap.put(RegBillServiceEnum.ERROR.getCode(), new ArrayList<>());
                    IPersonAboutService.getInstance().doPersonCrossValidateForBatch(data, errorMap,
                            crossListMap.get(depEmpId), Boolean.FALSE);
                    List<String> errorMsgList = errorMap.get(RegBillServiceEnum.ERROR.getCode());

                    for (String errorMsg : errorMsgList) {
                        // Every error message is recorded under the same key, "errorMsg".
                        dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "errorMsg", errorMsg);
                    }
                }
            }
        }

    }

    /**
     * 预转正试用期、转正类别是否为提前转正
     *
     * @param dataValidate
     */
    private void judgeRegEarly(DataValidate<DynamicObject> dataValidate) {
        DynamicObject regAppBill = dataValidate.getData();
        Date effectDate = regAppBill.getDate("effectdate");
        Date preEffectDate = regAppBill.getDate("preactualdate");
        long regCategoryId = regAppBill.getLong("regcategory.id");
        // The check is skipped when the category id is 0 or either date is missing.
        if (regCategoryId == 0 || ObjectUtils.isEmpty(effectDate) || ObjectUtils.isEmpty(preEffectDate)) {
            return;
        }
        // For early regularisation, the effect date must be strictly before the pre-actual date.
        // Equal dates make compareTo return 0, which fails with RegAppBillValidator_1.
        if (RegCategoryEnum.INADVANCE.getId() == regCategoryId && preEffectDate.compareTo(effectDate) <= 0
                && dataValidate.getValidatorContext().getValidateResult().size() == 0) {
            String errMsg = ResManager.loadKDString("\u5982\u679c\u5458\u5de5\u63d0\u524d\u8f6c\u6b63\uff0c\u5b9e\u9645\u8f6c\u6b63\u65e5\u671f\u9700\u65e9\u4e8e\u9884\u8f6c\u6b63\u65e5\u671f\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u3002",
                    "RegAppBillValidator_1", "hr-hdm-opplugin", new Object[0]);
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "RegAppBillValidator_1", errMsg);
        }
    }

    /**
     * 转正类别为延期转正，有效日期必须大于原有效日期
     *
     * @param dataValidate
     */
    private void executeProbation(DataValidate<DynamicObject> dataValidate) {
        DynamicObject regAppBill = dataValidate.getData();
        Date entryDate = regAppBill.getDate("entrydate");
        // With no entry date nothing is computed and postponedate keeps its value.
        if (Objects.nonNull(entryDate)) {
            int count = regAppBill.getInt("probationex");
            int oldCount = regAppBill.getInt("probation");
            String unit = regAppBill.getString("probationunitex");
            String oldUnit = regAppBill.getString("probationunit");
            // The original end is the entry date plus probation in probationunit. The extended end
            // is the entry date plus probationex in probationunitex.
            Date oldDate = IRegDateService.getInstance().calcDate(entryDate, oldCount, oldUnit);
            Date postPoneDate = IRegDateService.getInstance().calcDate(entryDate, count, unit);
            // The extended end must be strictly later. For example, probation 3 and probationex 3
            // in the same unit give equal dates, so RegAppBillValidator_5 is set with "3" plus the
            // unit's name. If the bill already has a result, no error is added and postponedate is
            // still set.
            if (!ObjectUtils.isEmpty(oldDate) && !ObjectUtils.isEmpty(postPoneDate)
                    && postPoneDate.compareTo(oldDate) <= 0 && dataValidate.getValidatorContext().getValidateResult().size() == 0) {
                String errMsg = ResManager.loadKDString("\u5ef6\u957f\u8bd5\u7528\u671f\u9700\u5927\u4e8e\u539f\u8bd5\u7528\u671f\u201c%s\u201d\u3002",
                        "RegAppBillValidator_5", "hr-hdm-opplugin", new Object[]{oldCount + RegDateUnitEnum.getName(oldUnit)});
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "RegAppBillValidator_5", errMsg);
                return;
            }
            regAppBill.set("postponedate", postPoneDate);
        }
    }

    /**
     * 设置转正类别为延期转正的差值信息
     *
     * @param regBill
     */
    private void setPostponeInfo(DynamicObject regBill) {
        // Either input can drive the other. A positive postponeprobation recomputes probationex
        // and its unit through the service. Otherwise a positive probationex derives
        // postponeprobation. If both are zero or less, nothing changes.
        int postponeProbation = regBill.getInt("postponeprobation");
        int postponeEx = regBill.getInt("probationex");
        if (postponeProbation > 0) {
            // 按延长试用期重新计算延长后的试用期值
            Map<String, Object> postponeInfoMap = IRegProbationService.getInstance().getPostponeInfoOfEdit(regBill);
            regBill.set("probationex", postponeInfoMap.get("probationex"));
            regBill.set("probationunitex", postponeInfoMap.get("probationunitex"));
        } else if (postponeEx > 0) {
            String probationUnit = regBill.getString("probationunit");
            String probationExUnit = regBill.getString("probationunitex");
            // With the same unit the difference is a simple subtraction. For example, probationex
            // 6 minus probation 3 gives postponeprobation 3 in that unit.
            if (probationUnit.equals(probationExUnit)) {
                int probationEx = regBill.getInt("probationex");
                int probation = regBill.getInt("probation");
                regBill.set("postponeprobation", probationEx - probation);
                regBill.set("postponeprobationunit", probationUnit);
            } else {
                Date preActualDate = regBill.getDate("preactualdate");
                Date entryDate = regBill.getDate("entrydate");
                Date postponeDate = IRegDateService.getInstance().calcDate(entryDate, postponeEx, probationExUnit);
                // With different units, the postponement becomes the number of days from the
                // pre-actual date to the entry date plus probationex. Its unit is then set to DAY.
                long dateDiff = HRDateTimeUtils.dateDiff("d", preActualDate, postponeDate);
                regBill.set("postponeprobation", dateDiff);
                regBill.set("postponeprobationunit", RegDateUnitEnum.DAY.getCode());
            }
        }
    }


    /**
     * 组装入职信息
     * @param regAppBill
     * @param regReturnMap
     */
    private void buildRegInfo(DynamicObject regAppBill, Map<String, Object> regReturnMap) {
        // Copies entry-service keys onto bill fields: startdate becomes entrydate and
        // preregulardate becomes preactualdate.
        regAppBill.set("entrydate", regReturnMap.get("startdate"));
        regAppBill.set("probation", regReturnMap.get("probation"));
        regAppBill.set("probationunit", regReturnMap.get("probationunit"));
        regAppBill.set("preactualdate", regReturnMap.get("preregulardate"));
    }

    /**
     * 组装人员信息
     * @param regAppBill
     * @param personReturnMap
     */
    private void buildPersonInfo(DynamicObject regAppBill, Map<String, Object> personReturnMap) {
        // Maps the assignment keys onto the bill's *_id fields; managingscope_id, for example,
        // goes to cmpemp_id.
        regAppBill.set("bhrbu_id", personReturnMap.get("org_id"));
        regAppBill.set("bempgroup_id", personReturnMap.get("empgroup_id"));
        regAppBill.set("badminorg_id", personReturnMap.get("adminorg_id"));
        regAppBill.set("person_id", personReturnMap.get("person_id"));
        regAppBill.set("bemployee_id", personReturnMap.get("employee_id"));
        regAppBill.set("cmpemp_id", personReturnMap.get("managingscope_id"));
        regAppBill.set("bposition_id", personReturnMap.get("position_id"));
        regAppBill.set("standardpost_id", personReturnMap.get("stdposition_id"));
        regAppBill.set("bjob_id", personReturnMap.get("job_id"));
        regAppBill.set("bdependencytype_id", personReturnMap.get("dependencytype_id"));
        regAppBill.set("laborreltype_id", personReturnMap.get("laborreltype_id"));
    }

    /**
     * 组装导师信息
     * @param regAppBill
     * @param tutorMap
     */
    private void buildEmptutorInfo(DynamicObject regAppBill, Map<String, Object> tutorMap) {
        // The tutor is always set. Company, org and position names are set only when
        // getTutorsMapByEmployeeIds attached the tutor's primary file as "erManFile".
        regAppBill.set("tutor", tutorMap.get("tutor_id"));
        DynamicObject erManFile = (DynamicObject) tutorMap.get("erManFile");
        if (Objects.nonNull(erManFile)){
            DynamicObject empposorgrel = (DynamicObject) erManFile.get("empposrel");
            regAppBill.set("tutorenterprise", empposorgrel.getString("company.name"));
            regAppBill.set("tutoradminorg", empposorgrel.getString("adminorg.name"));
            String position = empposorgrel.getString("position.name");
            String stdPosition = empposorgrel.getString("stdposition.name");
            // The standard position name is used when it is not empty; otherwise the position name
            // is used.
            regAppBill.set("tutorposition", StringUtils.isNotEmpty(stdPosition) ? stdPosition : position);
        }
    }


    /** 获取任职经历导师
     * @param employeeIds 员工ID
     * @return Map<Long, Map<String,Object>> 员工ID，导师信息
     */
    private Map<Long, Map<String,Object>> getTutorsMapByEmployeeIds(List<Long> employeeIds) {
        //员工ID，导师信息
        Map<Long, Map<String,Object>> tutorAndErManFileMap = new HashMap<>(employeeIds.size());

        // 批量查询员工的任职经历导师
        List<Map<String,Object>> tutorList = (List<Map<String,Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                "listBatchEmployeeAttachs", new Object[] { employeeIds, null, "hrpi_emptutor" });
        // Groups the service items by tutor id so that a file found for a tutor can be attached to
        // every employee's item that names that tutor.
        Map<Long, List<Map<String,Object>>> tutorsMap = new HashMap<>(employeeIds.size());
        List<Long> tutorIds = new ArrayList<>(tutorList.size());
        if (!CollectionUtils.isEmpty(tutorList)) {
            for (Map<String, Object> item : tutorList) {
                Long tutorId = (Long) item.get("tutor_id");
                // Items with tutor id 0 are skipped. The result is keyed by employee_id, so a
                // later item for the same employee replaces an earlier one.
                if (tutorId != 0) {
                    tutorAndErManFileMap.put((Long) item.get("employee_id"), item);
                    tutorsMap.computeIfAbsent(tutorId, key -> new ArrayList<>()).add(item);
                    tutorIds.add(tutorId);
                }
            }
        }
        // 获取导师人事档案
        Map<Long, DynamicObject> tutorPrimaryErManFileMap = HRServiceUtil.listPrimaryErmanFile(tutorIds);
        for (Map.Entry<Long, DynamicObject> tutorPrimaryErManFile : tutorPrimaryErManFileMap.entrySet()) {
            // Files are keyed by tutor id; every employee's item for that tutor gets the file.
            tutorsMap.get(tutorPrimaryErManFile.getKey()).forEach(item -> item.put("erManFile",
                    tutorPrimaryErManFile.getValue()));
        }
        // Maps employee id to its tutor item. The item carries "erManFile" only when the tutor's
        // primary file was found.
        return tutorAndErManFileMap;
    }


    /**
     * 展示校验失败的错误信息
     * @param dataValidates
     */
    private void showErrorMsg(List<DataValidate<DynamicObject>> dataValidates) {
        // Indexes the entities by bill id. Collectors.toMap without a merge function throws
        // IllegalStateException if two bills share an id.
        Map<Long, ExtendedDataEntity> dataEntityMap = Arrays.stream(dataEntities).
                collect(Collectors.toMap(dataEntity -> dataEntity.getDataEntity().getLong("id") , Function.identity()));
        dataValidates.forEach(dataValidate -> {
            ValidateRangeEnum range = dataValidate.getValidatorContext().getRange();
            String errMsg = dataValidate.getValidatorContext().map2String();
            ExtendedDataEntity dataEntity = dataEntityMap.get(dataValidate.getData().getLong("id"));
            // Only VALIDATE_ERROR bills are reported. The message is map2String of all results
            // collected for that bill.
            if (ValidateRangeEnum.VALIDATE_ERROR.getRange().equals(range.getRange())) {
                addFatalErrorMessage(dataEntity, errMsg);
            }
        });
    }

    private List<DataValidate<DynamicObject>> filterValidatePass(List<DataValidate<DynamicObject>> dataValidates) {
        // Uses an identity comparison, so only bills whose range is exactly VALIDATE_PASS are
        // kept.
        return dataValidates.stream().filter(dataValidate -> ValidateRangeEnum.VALIDATE_PASS == dataValidate.getValidatorContext().getRange())
                .collect(Collectors.toList());
    }

    /**
     * 校验人员许可
     * @param dataValidate
     * @param personLicensesMap
     */
    private void validateLicense(DataValidate<DynamicObject> dataValidate, Map<Long, Map<String, Object>> personLicensesMap) {
        DynamicObject regAppBill = dataValidate.getData();
        // person_id is set by buildPersonInfo. Bills where it never ran already carry a result and
        // do not reach this check.
        long personId = regAppBill.getLong("person_id");
        Map<String, Object> personInfo = personLicensesMap.get(personId);
        String errMsg = null;
        try {
            // A person missing from the licence map fails with RegAppBillValidator_9. Only an
            // explicit Boolean.FALSE status fails with RegAppBillValidator_10, so a missing status
            // passes.
            if (HRMapUtils.isEmpty(personInfo)) {
                errMsg = ResManager.loadKDString("\u672a\u68c0\u67e5\u5230\u8bb8\u53ef\u4eba\u5458\u3002", "RegAppBillValidator_9", "hr-hdm-opplugin", new Object[0]);
            } else if (Boolean.FALSE.equals(personInfo.get("status"))) {
                String name = (String) personInfo.get("name");
                String number = (String) personInfo.get("number");
                errMsg = String.format(Locale.ROOT, ResManager.loadKDString("%1$s\uff08%2$s\uff09\u8bb8\u53ef\u6821\u9a8c\u5f02\u5e38\uff0c\u65e0\u6cd5\u53d1\u8d77\u8f6c\u6b63\uff0c\u8bf7\u8054\u7cfb\u7cfb\u7edf\u7ba1\u7406\u5458\u786e\u8ba4\u8bb8\u53ef\u4fe1\u606f\u3002",
                        "RegAppBillValidator_10", "hr-hdm-opplugin", new Object[0]), name, number);
            }
        }  catch (Exception e) {
            // Any exception while reading the licence data becomes RegAppBillValidator_11 and is
            // logged instead of being rethrown.
            errMsg = ResManager.loadKDString("\u6821\u9a8c\u8bb8\u53ef\u5f02\u5e38", "RegAppBillValidator_11", "hr-hdm-opplugin", new Object[0]);
            LOGGER.error("###RegAppBillValidator.validateLicense error:", e);
        }
        LOGGER.info("###RegAppBillValidator.validateLicense msg:{}, personId:{}", errMsg, personId);
        // Every licence error is stored under the key RegAppBillValidator_7, whichever message was
        // chosen.
        if (!HRStringUtils.isBlank(errMsg)) {
            // 许可人员不符合发起转正业务的条件
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "RegAppBillValidator_7", errMsg);
        }
    }
}
