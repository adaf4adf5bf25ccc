/*
 * Holds the shared validation rules for part-time bills. Each rule is a Consumer or helper over a
 * list of DataValidate rows, and it flags a failing row through setError on that row's validator
 * context instead of throwing. The person-level rules make one batched lookup over the distinct
 * person ids, then check each row against the result by person.id. Duplicate and overlap checks
 * compare string keys made by orgKey, postKey and depempPostKey, where getBoId reduces each
 * referenced object to a number. listCrossValidate applies the same key shape to stored bills and
 * to non-primary employment records.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.util.HRServiceUtil;
import kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper;

/**
 * 兼职单据的公共校验规则：只处理传入的（仍校验通过的）行，不通过时写入该行的校验上下文
 */
public class ParttimeValidateHelper {

    /**
     * 可编辑的单据状态：新建、暂存、待重新提交
     */
    private static final Set<String> EDITABLE_BILLSTATUS = new HashSet<>(Arrays.asList("", "A", "G"));

    /**
     * 流程中的单据状态：已提交、审批中、待重新提交
     */
    private static final Set<String> INPROCESS_BILLSTATUS = new HashSet<>(Arrays.asList("B", "D", "G"));

    /**
     * 用工状态类型：离职
     */
    private static final String LABOR_TYPE_QUIT = "2";

    /**
     * 任职类型 -> 兼职单上的任职字段（0 标准岗位，1 岗位，2 职位）
     */
    private static final Map<String, String> BILL_POST_FIELDS = new HashMap<>();

    /**
     * 任职类型 -> 兼职任职记录上的任职字段
     */
    private static final Map<String, String> DEPEMP_POST_FIELDS = new HashMap<>();

    static {
        // Keys are the bill's apositiontype values. postKey reads aposition when a type has no
        // entry here.
        BILL_POST_FIELDS.put("0", "astdposition");
        BILL_POST_FIELDS.put("1", "aposition");
        BILL_POST_FIELDS.put("2", "bjob");
        // Uses the same type keys as BILL_POST_FIELDS, so depempPostKey reads the matching field
        // on an employment record and falls back to position.
        DEPEMP_POST_FIELDS.put("0", "stdposition");
        DEPEMP_POST_FIELDS.put("1", "position");
        DEPEMP_POST_FIELDS.put("2", "job");
    }

    /**
     * listCrossValidate uses this to load stored part-time bills of the same persons.
     */
    private static final HRBaseServiceHelper BILL_HELPER = new HRBaseServiceHelper("hdm_parttimeapplybill");

    /**
     * Employment records; listCrossValidate reads only the non-primary ones.
     */
    private static final HRBaseServiceHelper DEPEMP_HELPER = new HRBaseServiceHelper("hrpi_depemp");

    /**
     * 单据状态可编辑
     */
    public static final Predicate<ExtendedDataEntity> filterBillStatus = dataEntity -> {
        String billStatus = dataEntity.getDataEntity().getString("billstatus");
        // A null status counts as editable.
        return billStatus == null || EDITABLE_BILLSTATUS.contains(billStatus);
    };

    /**
     * 人事档案变更校验：兼职人员的档案须仍是该人员的主任职档案
     */
    public static final Consumer<List<DataValidate<DynamicObject>>> listErmanFileChangeValidate = dataValidates -> {
        // Makes one batched lookup for all distinct persons in the list; each row then reads its
        // own entry by person.id.
        Map<Long, DynamicObject> primaryFiles = HRServiceUtil.listPrimaryErmanFile(personIds(dataValidates));
        dataValidates.forEach(dataValidate -> {
            DynamicObject data = dataValidate.getData();
            DynamicObject primaryFile = primaryFiles.get(data.getLong("person.id"));
            // The row fails when no primary file is found for the person, or when that file's id
            // differs from the partperson file: primary file 10 against partperson 12 fails.
            if (primaryFile == null || primaryFile.getLong("id") != data.getLong("partperson.id")) {
                setError(dataValidate, ResManager.loadKDString("兼职人员的人事档案已变更，请重新选择兼职人员。",
                        "ParttimeValidateHelper_0", "hr-hdm-business"));
            }
        });
    };

    /**
     * 离职状态校验
     */
    public static final Consumer<List<DataValidate<DynamicObject>>> listQuitValidate = dataValidates -> {
        Map<Long, DynamicObject> primaryFiles = HRServiceUtil.listPrimaryErmanFile(personIds(dataValidates));
        dataValidates.forEach(dataValidate -> {
            DynamicObject primaryFile = primaryFiles.get(dataValidate.getData().getLong("person.id"));
            // A person with no primary file found passes this rule. Only a file whose labor type
            // equals LABOR_TYPE_QUIT fails.
            if (primaryFile != null && LABOR_TYPE_QUIT.equals(primaryFile.getString("laborrelstatus.labortype"))) {
                setError(dataValidate, ResManager.loadKDString("该员工已离职，不能发起兼职。",
                        "ParttimeValidateHelper_1", "hr-hdm-business"));
            }
        });
    };

    /**
     * 跨单据与兼职任职记录的跨期校验：同一人员同一兼职部门与任职不能有流程中的其他单据，也不能有仍在期的兼职任职记录
     */
    public static final Consumer<List<DataValidate<DynamicObject>>> listCrossValidate = dataValidates -> {
        // With no rows, neither query runs.
        if (dataValidates.isEmpty()) {
            return;
        }
        // One filter limits both queries to the persons in this batch.
        QFilter personFilter = new QFilter("person", "in", personIds(dataValidates));
        DynamicObject[] otherBills = BILL_HELPER.query("id,billstatus,parttimestatus", new QFilter[]{personFilter});
        // The isprimary false filter keeps only part-time employment records, not the person's
        // primary one.
        DynamicObject[] partDepemps = DEPEMP_HELPER.query("enddate",
                new QFilter[]{personFilter, new QFilter("isprimary", "=", Boolean.FALSE)});
        dataValidates.forEach(dataValidate -> {
            DynamicObject data = dataValidate.getData();
            String postKey = postKey(data);
            // Another bill blocks this row when its id differs, isInProcess accepts it and it
            // yields the same postKey. The id check skips the row's own stored copy.
            boolean inProcess = Arrays.stream(otherBills).anyMatch(other -> other.getLong("id") != data.getLong("id")
                    && isInProcess(other) && postKey.equals(postKey(other)));
            if (inProcess) {
                setError(dataValidate, ResManager.loadKDString("该员工在同一兼职部门和任职上已有流程中的兼职单据。",
                        "ParttimeValidateHelper_2", "hr-hdm-business"));
                // An in-process conflict is reported on its own, and the employment-record check
                // is skipped for this row.
                return;
            }
            Date effectDate = data.getDate("effectdate");
            // A record with the same key overlaps when it has no end date or ends at or after the
            // row's effectdate. An end date equal to effectdate fails; one strictly before it
            // passes.
            boolean cross = Arrays.stream(partDepemps).anyMatch(depemp -> postKey.equals(depempPostKey(depemp))
                    && (depemp.getDate("enddate") == null || !depemp.getDate("enddate").before(effectDate)));
            if (cross) {
                setError(dataValidate, ResManager.loadKDString("该员工在同一兼职部门和任职上已有兼职任职记录，兼职期间不能交叉。",
                        "ParttimeValidateHelper_3", "hr-hdm-business"));
            }
        });
    };

    /**
     * 许可校验
     */
    public static final Consumer<List<DataValidate<DynamicObject>>> listLicenseCheck = dataValidates -> {
        // With no rows, the license service is not called.
        if (dataValidates.isEmpty()) {
            return;
        }
        // Makes one license check for all distinct persons; the result is read per row by
        // person.id.
        Map<Long, Map<String, Object>> licenses = HRCertValidateServiceHelper.checkPersonLicenses(personIds(dataValidates));
        dataValidates.forEach(dataValidate -> {
            DynamicObject data = dataValidate.getData();
            Map<String, Object> license = licenses.get(data.getLong("person.id"));
            // A row fails when no result exists or when status is Boolean.FALSE; any other status
            // value passes.
            if (license == null || Boolean.FALSE.equals(license.get("status"))) {
                setError(dataValidate, ResManager.loadKDString("人员“%s”未通过许可校验，不能发起兼职。",
                        "ParttimeValidateHelper_4", "hr-hdm-business", data.getString("person.name")));
            }
        });
    };

    /**
     * 兼职人员重复校验：同一批数据中同一人员同一兼职部门与任职只能有一行
     */
    public static final Consumer<List<DataValidate<DynamicObject>>> listPartPersonCheckRepeat = dataValidates ->
            markRepeat(dataValidates, ParttimeValidateHelper::postKey);

    /**
     * 按键重复的行（首行除外）校验不通过
     */
    static void markRepeat(List<DataValidate<DynamicObject>> dataValidates, Function<DynamicObject, String> keyFunction) {
        // Holds the keys seen so far in list order, so the first row with a key passes and every
        // later row with it fails. For rows keyed A, B, A, only the third is marked.
        Set<String> keys = new HashSet<>();
        dataValidates.forEach(dataValidate -> {
            if (!keys.add(keyFunction.apply(dataValidate.getData()))) {
                setError(dataValidate, ResManager.loadKDString("该员工在同一兼职部门和任职上重复兼职。",
                        "ParttimeValidateHelper_5", "hr-hdm-business"));
            }
        });
    }

    /**
     * 人员 + 兼职部门
     */
    static String orgKey(DynamicObject bill) {
        // Person 7 in a department with boid 300 gives "7|300"; a missing department gives "7|0".
        return bill.getLong("person.id") + "|" + getBoId(bill.getDynamicObject("aadminorg"));
    }

    /**
     * 人员 + 兼职部门 + 任职类型 + 所选任职
     */
    static String postKey(DynamicObject bill) {
        // The post field depends on the position type. Person 7, department 300, type 1 and post
        // 55 give "7|300|1|55". An unknown type also reads aposition.
        String positionType = bill.getString("apositiontype");
        return orgKey(bill) + "|" + positionType + "|"
                + getBoId(bill.getDynamicObject(BILL_POST_FIELDS.getOrDefault(positionType, "aposition")));
    }

    /**
     * Builds the same key shape as postKey from an employment record's own field names, so the two
     * can be compared with equals.
     */
    private static String depempPostKey(DynamicObject depemp) {
        String positionType = depemp.getString("postype");
        return depemp.getLong("person.id") + "|" + getBoId(depemp.getDynamicObject("adminorg")) + "|" + positionType
                + "|" + getBoId(depemp.getDynamicObject(DEPEMP_POST_FIELDS.getOrDefault(positionType, "position")));
    }

    /**
     * 流程中或已审批待生效（兼职状态 0）的单据
     */
    private static boolean isInProcess(DynamicObject bill) {
        String billStatus = bill.getString("billstatus");
        // Besides the INPROCESS_BILLSTATUS statuses, status C counts only while parttimestatus is
        // 0.
        return INPROCESS_BILLSTATUS.contains(billStatus)
                || ("C".equals(billStatus) && "0".equals(bill.getString("parttimestatus")));
    }

    private static long getBoId(DynamicObject value) {
        if (value == null) {
            // A missing reference contributes 0 to a key, so two rows both lacking the value match
            // on that part.
            return 0L;
        }
        long boId = value.getLong("boid");
        // Prefers boid and falls back to id when boid is 0: boid 0 with id 88 gives 88.
        return boId == 0L ? value.getLong("id") : boId;
    }

    private static List<Long> personIds(List<DataValidate<DynamicObject>> dataValidates) {
        // Returns distinct ids, so a person on several rows is looked up only once.
        return dataValidates.stream().map(dataValidate -> dataValidate.getData().getLong("person.id"))
                .distinct().collect(Collectors.toList());
    }

    static void setError(DataValidate<DynamicObject> dataValidate, String message) {
        // Records the message as a VALIDATE_ERROR result with scope all on the row's own context;
        // nothing is thrown.
        dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", message);
    }
}
