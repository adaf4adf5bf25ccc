/*
 * Checks part-time application bills in batch before an operation and reports the problems on each
 * bill. validate reads the apply source from the operation variables. It skips imports, and also
 * skips single form bills, then filters bills by status for the "submit" and "submiteffect"
 * operations. Each remaining bill is wrapped in a DataValidate whose validator context holds the
 * outcome. Three helper checks run in turn, each over a fresh filterError list, so a bill that
 * failed an earlier check is skipped by later ones. showErrorMsg then turns each context's range
 * into warning or fatal messages. The other protected checks write to that same context and test
 * VALIDATE_PASS to skip already failed bills.
 */
package kd.hr.hdm.opplugin.parttime.validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.odc.service.CommonPermissionValidateService;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.common.VirtualOrgValidateUtil;
import kd.hr.hdm.business.domain.parttime.validate.ParttimeValidateHelper;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;

import org.apache.commons.lang3.time.StopWatch;

/**
 * Part-time bill validator.
 */
public class PartBillPChValidator extends AbstractValidator {

    protected static final Log LOGGER = LogFactory.getLog(PartBillPChValidator.class);

    /**
     * Date format used in effective date messages
     */
    protected final static String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * "form", "import" or "hr_import"
     */
    protected String applySource;

    /**
     * Sets applySource from this operation's variables on each call; it stays null when there are
     * no operation variables.
     */
    protected void setApplySource() {
        // operation variables
        Map<String, String> variableMap = this.getOption().getVariables();
        // Without operation variables the method returns before assigning, so applySource keeps
        // whatever value it already held.
        if (variableMap == null) {
            return;
        }
        String batchImport = variableMap.get("batchimport");
        String source = variableMap.get("source");
        // A batchimport flag of "true" wins over source: batchimport "true" with source
        // "hr_import" still yields "import".
        if (!HRStringUtils.isEmpty(batchImport) && "true".equals(batchImport)) {
            applySource = "import";
        } else if ("hr_import".equals(source)) {
            applySource = "hr_import";
        } else {
            // A missing or unrecognised source, with no batch flag, is treated as a form
            // operation.
            applySource = "form";
        }
    }

    @Override
    public void validate() {
        // single form bills and imports are not validated here
        setApplySource();
        // Only form operations carrying two or more bills go on. With three bills from a form,
        // validation runs; with one, it returns. A null applySource passes both guards, so a
        // single bill is still validated then.
        if (this.dataEntities.length < 2 && "form".equals(applySource)) {
            return;
        }
        if ("hr_import".equals(applySource) || "import".equals(applySource)) {
            return;
        }
        // Times the whole batch; the elapsed nanoseconds are logged when validation ends.
        StopWatch stopWatch = new StopWatch("PartBillPChValidator validate start");
        stopWatch.start();
        // partBills gathers only bills that pass the status gate. dataEntityMap, keyed by bill id,
        // lets showErrorMsg find the ExtendedDataEntity for each wrapped bill; a repeated id keeps
        // the last entity.
        List<DynamicObject> partBills = new ArrayList<>(this.dataEntities.length);
        Map<Long, ExtendedDataEntity> dataEntityMap = new HashMap<>(this.dataEntities.length);
        String operateKey = this.getOperateKey();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            final DynamicObject partBill = dataEntity.getDataEntity();
            String billStatus = partBill.getString("billstatus");
            // only saved or to-be-resubmitted bills can be submitted
            if ("submit".equals(operateKey) && !HRStringUtils.equals(billStatus, "A")
                    && !HRStringUtils.equals(billStatus, "G")) {
                // A fatal message plus continue keeps this bill out of partBills, so it gets none
                // of the later checks.
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("\u53ea\u80fd\u63d0\u4ea4\u5355\u636e\u72b6\u6001\u4e3a\u201c\u6682\u5b58\u201d\u201c\u5f85\u91cd\u65b0\u63d0\u4ea4\u201d\u7684\u5355\u636e\u3002", "PartBillPChValidator_15", "hr-hdm-opplugin", new Object[0]));
                continue;
            }
            // only saved bills can be submitted and made effective
            if ("submiteffect".equals(operateKey) && !HRStringUtils.equals(billStatus, "A")) {
                // Operate keys other than "submit" and "submiteffect" skip both status gates,
                // whatever the bill status.
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("\u53ea\u80fd\u63d0\u4ea4\u5e76\u751f\u6548\u5355\u636e\u72b6\u6001\u4e3a\u201c\u6682\u5b58\u201d\u7684\u5355\u636e\u3002", "PartBillPChValidator_16", "hr-hdm-opplugin", new Object[0]));
                continue;
            }
            partBills.add(partBill);
            dataEntityMap.put(partBill.getLong("id"), dataEntity);
        }
        // Each surviving bill gets its own DataValidate. Checks record their results on its
        // validator context, which starts as a pass for filterError to keep it.
        List<DataValidate<DynamicObject>> dataValidates = DataValidateBuilder.builderCollection(partBills);
        // employee file change check
        ParttimeValidateHelper.listErmanFileChangeValidate.accept(filterError(dataValidates));
        // quit status check
        ParttimeValidateHelper.listQuitValidate.accept(filterError(dataValidates));
        // cross-bill check
        ParttimeValidateHelper.listCrossValidate.accept(filterError(dataValidates));
        // report collected errors and warnings
        showErrorMsg(dataValidates, dataEntityMap);
        // The stop happens after messages are added, so the logged cost includes reporting.
        stopWatch.stop();
        LOGGER.info("PartBillPChValidator validate finish ,cost time :{}", stopWatch.getNanoTime());
    }

    /**
     * Validates the permission and the effective date of the selected position, standard position or job.
     *
     * @param dataValidates bill data
     */
    protected void validatePositionJobStsPositionFirstbsed(List<DataValidate<DynamicObject>> dataValidates) {
        // The three sets collect the boid of the selected standard position, position or job, one
        // set per type, to query each entity once.
        Set<Long> positionIds = new HashSet<>(dataValidates.size());
        Set<Long> jobIds = new HashSet<>(dataValidates.size());
        Set<Long> stdPositionIds = new HashSet<>(dataValidates.size());
        Map<String, List<DataValidate<DynamicObject>>> map = new HashMap<>();
        // All bills go to one CommonPermissionValidateService built before the loop, and that
        // service is then asked about each bill separately.
        List<DynamicObject> importBills = dataValidates.stream().map(DataValidate::getData).collect(Collectors.toList());
        LOGGER.info("validatePositionJobStsPositionFirstbsed start new CommonPermissionValidateService, data size:{}", dataValidates.size());
        CommonPermissionValidateService validateService = new CommonPermissionValidateService(importBills, "hdm_parttimeapplybill");
        LOGGER.info("validatePositionJobStsPositionFirstbsed end new CommonPermissionValidateService");
        // For each bill, in order: collect the boid for its type, clear the other two reference
        // fields on the bill itself, group it by type, then run the permission check.
        dataValidates.forEach(dataValidate -> {
            DynamicObject data = dataValidate.getData();
            String apositiontype = data.getString("apositiontype");
            // 0 = standard position, 1 = position, 2 = job; keep only the selected one
            switch (apositiontype) {
                case "0":
                    stdPositionIds.add(data.getDynamicObject("astdposition").getLong("boid"));
                    // Clearing the unselected references changes the bill data that later checks
                    // and the saved bill see.
                    data.set("aposition", null);
                    data.set("bjob", null);
                    break;
                case "1":
                    positionIds.add(data.getDynamicObject("aposition").getLong("boid"));
                    data.set("astdposition", null);
                    data.set("bjob", null);
                    break;
                case "2":
                    jobIds.add(data.getDynamicObject("bjob").getLong("boid"));
                    data.set("aposition", null);
                    data.set("astdposition", null);
                    break;
                default:
                    break;
            }
            // Bills are grouped by the raw type string. Only groups "0", "1" and "2" are read
            // below, so bills with any other type get no effective date check.
            List<DataValidate<DynamicObject>> dataValidateList = map.getOrDefault(apositiontype, new ArrayList<>());
            dataValidateList.add(dataValidate);
            map.put(apositiontype, dataValidateList);
            // permission check
            String errMsg = validateService.validate(data);
            // A blank message means permission is granted. Otherwise the error is stored under the
            // key "AJOBSCMORGPERMISSION" instead of "all".
            if (!HRStringUtils.isBlank(errMsg)) {
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "AJOBSCMORGPERMISSION", errMsg);
            }

        });
        LOGGER.info("validatePositionJobStsPositionFirstbsed end CommonPermissionValidateService.validate");
        // position effective date check
        validateEffectiveDate(positionIds, "hbpm_positionhr", "aposition", map.getOrDefault("1", new ArrayList<>()));
        // standard position effective date check
        validateEffectiveDate(stdPositionIds, "hbpm_stposition", "astdposition", map.getOrDefault("0", new ArrayList<>()));
        // job effective date check
        validateEffectiveDate(jobIds, "hbjm_jobhr", "bjob", map.getOrDefault("2", new ArrayList<>()));
    }

    /**
     * Effective date check
     *
     * @param ids           the ids
     * @param entityName    the entity name
     * @param field         the field
     * @param dataValidates the bill data
     */
    private void validateEffectiveDate(Set<Long> ids, String entityName, String field, List<DataValidate<DynamicObject>> dataValidates) {
        // With no collected values there is nothing to query, so bills of this type pass
        // unchanged.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }

        // Loads id, boid and firstbsed for the collected values in a single query per entity.
        DynamicObjectCollection dys = ORM.create().query(entityName, "id,boid,firstbsed", new QFilter("id", "in", ids).toArray());

        // Rows are keyed by boid so each bill can find its row by the boid held in its reference
        // field.
        Map<Long, DynamicObject> hisMap = dys.stream().collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("boid"), Function.identity()));
        dataValidates.forEach(dataValidate -> {
            DynamicObject data = dataValidate.getData();
            // The field name forms a property path, such as "bjob.boid" for jobs.
            long boid = data.getLong(field + ".boid");
            Date firstbsed = hisMap.get(boid).getDate("firstbsed");
            Date effectDate = data.getDate("effectdate");
            // Fails only when firstbsed is strictly after effectdate. A firstbsed one day later
            // than effectdate is an error; equal instants pass, and so does a null firstbsed.
            if (firstbsed != null && firstbsed.after(effectDate)) {
                // The message takes the selected record's number and the effect date formatted as
                // yyyy-MM-dd.
                String errorMsg = ResManager.loadKDString("\u5bfc\u5165\u5931\u8d25\uff0c\u5f53\u524d\u6240\u9009\u7684\u201c%1$s\u201d\u7684\u751f\u6548\u65e5\u671f\u665a\u4e8e\u201c%2$s\u201d\u3002", "PartBillPChValidator_10", "hr-hdm-opplugin",
                        data.getDynamicObject(field).getString("number"), HRDateTimeUtils.format(effectDate, YYYY_MM_DD));
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
            }
        });
    }

    /**
     * Checks that the part-time person's organization matches the bill's HR organization
     *
     * @param dataValidate the bill data
     */
    protected void validatePartpersonOrg(DataValidate<DynamicObject> dataValidate) {
        // Both ids read as 0 when the reference is empty.
        long org = dataValidate.getData().getLong("org.id");
        long partpersonOrg = dataValidate.getData().getLong("partperson.org.id");
        // A bill with no HR organization (id 0) is not checked. With org 100 and a person whose
        // org is 200, the bill fails; with both 100 it passes.
        if (org != 0 && partpersonOrg != org) {
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", ResManager.loadKDString("\u517c\u804c\u4eba\u5458\u4e0d\u5728\u4eba\u4e8b\u7ba1\u7406\u7ec4\u7ec7\u7684\u7ba1\u7406\u6743\u9650\u8303\u56f4\u5185\uff0c\u65e0\u6cd5\u53d1\u8d77\u517c\u804c\u7533\u8bf7\u3002", "PartBillPChValidator_18", "hr-hdm-opplugin", new Object[0]));
        }
    }

    /**
     * Copies an employee file map onto the bill's id fields, renaming keys on the way. For example
     * location_id goes to primarycity_id, org_id to primaryhrbu_id, managingscope_id to pcmpemp_id
     * and apositiontype to positiontype. A missing key sets the field to null.
     */
    protected void setFieldValue(DynamicObject data, Map<String, Object> erManFile) {

        data.set("partperson_id", erManFile.get("id"));

        data.set("company_id", erManFile.get("company_id"));

        data.set("adminorg_id", erManFile.get("adminorg_id"));

        Object positionId = erManFile.get("position_id");
        Object stdPositionId = erManFile.get("stdposition_id");

        data.set("stdposition_id", stdPositionId);

        data.set("position_id", positionId);

        data.set("job_id", erManFile.get("job_id"));

        data.set("positiontype", erManFile.get("apositiontype"));

        data.set("primarycity_id", erManFile.get("location_id"));

        data.set("blaborreltype_id", erManFile.get("laborreltype_id"));

        data.set("blaborrelstatus_id", erManFile.get("laborrelstatus_id"));

        data.set("primaryhrbu_id", erManFile.get("org_id"));

        data.set("primaryaftadminorg_id", erManFile.get("affiliateadminorg_id"));

        data.set("primaryempgroup_id", erManFile.get("empgroup_id"));

        data.set("person_id", erManFile.get("person_id"));

        data.set("primaryemployee_id", erManFile.get("employee_id"));

        data.set("primarydepemp_id", erManFile.get("depemp_id"));

        data.set("primarycmpemp_id", erManFile.get("cmpemp_id"));

        data.set("pcmpemp_id", erManFile.get("managingscope_id"));

    }

    /**
     * Determines for each part-time department whether it is a virtual organization.
     *
     * @param dataValidates bill data
     */
    private Map<Long, Boolean> virtualAdminOrgValidate(List<DataValidate<DynamicObject>> dataValidates) {
        // Every bill's part-time department id is passed on, duplicates included. The utility's
        // result maps an org id to true when that org is virtual.
        List<Long> orgIdList = dataValidates.stream()
                .map(dataValidate -> dataValidate.getData().getLong("aadminorg.id"))
                .collect(Collectors.toList());
        return VirtualOrgValidateUtil.validate(orgIdList);
    }

    /**
     * Each bill goes through three checks in order: virtual department, department effective date,
     * then the position's department. The first failure records an error and moves on, so a bill
     * carries at most one error from here.
     */
    protected void validateAdminOrg(List<DataValidate<DynamicObject>> dataValidates, String source) {
        // admin org id -> whether it is a virtual organization
        Map<Long, Boolean> virtualAdminOrgResultMap = null;
        // Sources of "hr_import" skip the virtual-organization lookup and so never fail that
        // check.
        if (!"hr_import".equals(source)) {
            virtualAdminOrgResultMap = virtualAdminOrgValidate(dataValidates);
        }
        for (DataValidate<DynamicObject> dataValidate : dataValidates) {
            DynamicObject data = dataValidate.getData();
            DynamicObject adminOrgObject = data.getDynamicObject("aadminorg");
            long adminOrgId = HRDyObjectPropUtil.getId(adminOrgObject);
            // the part-time department must not be a virtual organization
            if (!"hr_import".equals(source) && virtualAdminOrgResultMap != null && virtualAdminOrgResultMap.containsKey(adminOrgId) && virtualAdminOrgResultMap.get(adminOrgId)) {
                String errorMsg = ResManager.loadKDString("\u517c\u804c\u90e8\u95e8\u4e0d\u80fd\u4e3a\u865a\u62df\u7ec4\u7ec7\uff0c\u8bf7\u4fee\u6539\u3002", "PartBillPChValidator_17", "hr-hdm-opplugin", new Object[0]);
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
                continue;
            }

            // The department's firstbsed is read from the loaded reference, not queried again.
            Date baseDate = adminOrgObject.getDate("firstbsed");
            Date effectDate = data.getDate("effectdate");
            // Same strict-after rule as validateEffectiveDate: a department first effective after
            // the bill's effectdate fails, and a null date passes.
            if (baseDate != null && baseDate.after(effectDate)) {
                String errorMsg = ResManager.loadKDString("\u5bfc\u5165\u5931\u8d25\uff0c\u5f53\u524d\u6240\u9009\u7684\u201c%1$s\u201d\u7684\u751f\u6548\u65e5\u671f\u665a\u4e8e\u201c%2$s\u201d\u3002", "PartBillPChValidator_10", "hr-hdm-opplugin",
                        adminOrgObject.getString("number"), HRDateTimeUtils.format(effectDate, YYYY_MM_DD));
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
                continue;
            }
            String aPositionType = data.getString("apositiontype");
            // Only position type "1" is tied to a department. A position whose adminorg id is 10,
            // chosen with part-time department 20, fails; standard positions and jobs are not
            // compared.
            if ("1".equals(aPositionType)) {
                DynamicObject positionObject = data.getDynamicObject("aposition");
                long positionAdminOrgId = HRDyObjectPropUtil.getId(positionObject.getDynamicObject("adminorg"));
                LOGGER.info("PartBillPChValidator positionAdminOrgId={}, adminOrgId={}", positionAdminOrgId, adminOrgId);
                if (positionAdminOrgId != adminOrgId) {
                    String errorMsg = ResManager.loadKDString("\u5bfc\u5165\u5931\u8d25\uff0c\u8be5\u517c\u804c\u5c97\u4f4d\u6240\u5c5e\u884c\u653f\u7ec4\u7ec7\u4e0e\u517c\u804c\u90e8\u95e8\u4e0d\u4e00\u81f4\u3002", "PartBillPChValidator_7", "hr-hdm-opplugin", new Object[0]);
                    dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
                }
            }
        }
    }

    /**
     * Checks whether the part-time post repeats the employee's primary post from the employee file
     * map. Bills already marked as warning or error are left alone.
     */
    protected void validatePrimaryPosition(DataValidate<DynamicObject> dataValidate, Map<String, Object> erManFileMap) {
        // only bills that passed so far are checked
        if (ValidateRangeEnum.VALIDATE_PASS != dataValidate.getValidatorContext().getRange()) {
            return;
        }
        DynamicObject data = dataValidate.getData();
        String aPositionType = data.getString("apositiontype");
        // Different post types on the bill and the file cannot be the same post, so there is
        // nothing to report.
        String positionType = (String) erManFileMap.get("apositiontype");
        if (!aPositionType.equals(positionType)) {
            return;
        }
        // whether the part-time post equals the primary post
        boolean isPrimaryPost = false;
        // The department is compared by boid against the file's adminorg_id, which is only used
        // for the standard position and job cases.
        long aAdminOrgId = data.getLong("aadminorg.boid");
        Object adminOrgId = erManFileMap.get("adminorg_id");
        String errorMsg = "";
        // Standard positions and jobs match only when both department and post agree. Standard
        // position 5 under department 7 matches a file entry with stdposition 5 and adminorg 7,
        // but not one with adminorg 8. Positions match on position boid alone.
        switch (aPositionType) {
            case "0":
                long aStdPositionId = data.getLong("astdposition.boid");
                long stdPositionId = (long) erManFileMap.get("stdposition_id");
                if (adminOrgId != null && (long) adminOrgId == aAdminOrgId && aStdPositionId == stdPositionId) {
                    isPrimaryPost = true;
                    errorMsg = ResManager.loadKDString("\u8be5\u5458\u5de5\u5728\u6807\u51c6\u5c97\u4f4d\u201c%1$s\uff0c%2$s\u201d\u4e0a\u5df2\u5b58\u5728\u4efb\u804c\uff0c\u8bf7\u4fee\u6539\u3002", "PartBillPChValidator_21", "hr-hdm-opplugin",
                            data.getString("astdposition.number"), data.getString("astdposition.name"));
                }
                break;
            case "1":
                isPrimaryPost = data.getLong("aposition.boid") == (long) erManFileMap.get("position_id");
                if (isPrimaryPost) {
                    errorMsg = ResManager.loadKDString("\u8be5\u5458\u5de5\u5728\u5c97\u4f4d\u201c%1$s\uff0c%2$s\u201d\u4e0a\u5df2\u5b58\u5728\u4efb\u804c\uff0c\u8bf7\u4fee\u6539\u3002", "PartBillPChValidator_22", "hr-hdm-opplugin",
                            data.getString("aposition.number"), data.getString("aposition.name"));
                }
                break;
            case "2":
                long bJobId = data.getLong("bjob.boid");
                long jobId = (long) erManFileMap.get("job_id");
                if (adminOrgId != null && (long) adminOrgId == aAdminOrgId && bJobId == jobId) {
                    isPrimaryPost = true;
                    errorMsg = ResManager.loadKDString("\u8be5\u5458\u5de5\u5728\u804c\u4f4d\u201c%1$s\uff0c%2$s\u201d\u4e0a\u5df2\u5b58\u5728\u4efb\u804c\uff0c\u8bf7\u4fee\u6539\u3002", "PartBillPChValidator_23", "hr-hdm-opplugin", data.getString("bjob.number"), data.getString("bjob.name"));
                }
                break;
            default:
                break;
        }
        // errorMsg is only filled when a match is found, so in practice both conditions hold
        // together.
        if (isPrimaryPost && StringUtils.isNotEmpty(errorMsg)) {
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
        }

    }

    /**
     * Rejects a part-time start that HRDateTimeUtils.dayBefore places before startDate. Bills that
     * have already failed are skipped, so their first error is kept.
     */
    protected void validateEffectDate(DataValidate<DynamicObject> dataValidate, Date startDate) {
        if (ValidateRangeEnum.VALIDATE_PASS != dataValidate.getValidatorContext().getRange()) {
            return;
        }
        DynamicObject data = dataValidate.getData();
        Date effectDate = data.getDate("effectdate");
        if (HRDateTimeUtils.dayBefore(effectDate, startDate)) {
            // The message shows startDate, formatted as yyyy-MM-dd, as the earliest allowed date.
            String errorMsg = ResManager.loadKDString("\u517c\u804c\u5f00\u59cb\u65e5\u671f\u5e94\u665a\u4e8e\u6216\u7b49\u4e8e\u5165\u804c\u65e5\u671f\u201c%s\u201d\u3002", "PartBillPChValidator_11", "hr-hdm-opplugin", HRDateTimeUtils.format(startDate, YYYY_MM_DD));
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
        }
    }

    /**
     * Warning and confirm ranges become warnings, and error ranges become fatal messages. Passing
     * bills add nothing. Each message is the context's collected text from map2String.
     */
    protected void showErrorMsg(List<DataValidate<DynamicObject>> dataValidates, Map<Long, ExtendedDataEntity> dataEntityMap) {
        dataValidates.forEach(dataValidate -> {
            ValidateRangeEnum range = dataValidate.getValidatorContext().getRange();
            String errMsg = dataValidate.getValidatorContext().map2String();
            // The bill id links each wrapped bill back to the ExtendedDataEntity recorded in
            // validate.
            ExtendedDataEntity dataEntity = dataEntityMap.get(dataValidate.getData().getLong("id"));
            switch (range) {
                case VALIDATE_WARN:
                case VALIDATE_CONFIRM:
                    this.addWarningMessage(dataEntity, errMsg);
                    break;
                case VALIDATE_ERROR:
                    LOGGER.info("errMsg = {}", errMsg);
                    this.addFatalErrorMessage(dataEntity, errMsg);
                    break;
                case VALIDATE_PASS:
                default:
                    break;
            }
        });
    }

    /**
     * Marks the row VALIDATE_ERROR under "all": its person has no employee file to take part-time
     * from.
     */
    protected void setNoErmanFileError(DataValidate<DynamicObject> dataValidate) {
        String errorMsg = ResManager.loadKDString("该员工不符合发起兼职业务的条件，请核实。",
                "PartBillPChValidator_5", "hr-hdm-opplugin");
        dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
    }

    /**
     * Builds a new list holding only bills still at VALIDATE_PASS. The DataValidate objects are
     * shared, so results that checks write through this list land on the originals that
     * showErrorMsg reads.
     */
    protected List<DataValidate<DynamicObject>> filterError(List<DataValidate<DynamicObject>> dataValidates) {
        return dataValidates.stream().filter(dataValidate -> ValidateRangeEnum.VALIDATE_PASS == dataValidate.getValidatorContext().getRange()).collect(Collectors.toList());
    }
}
