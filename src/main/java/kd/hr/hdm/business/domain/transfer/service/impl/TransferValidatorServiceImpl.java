/*
 * Builds the checks used before terminating transfer bills and before operations that depend on
 * the moving employee and the incoming base data. The terminate checks are per-bill predicates
 * that add every applicable message to the bill's validator context. They pass only when that
 * context holds no result at all. The list predicates check that the employee record is present
 * and enabled, that the employment record exists, and that the five incoming base-data fields are
 * not disabled.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;

/**
 * 调动单校验实现
 *
 */
public class TransferValidatorServiceImpl implements ITransferValidatorService {

    private static final TransferValidatorServiceImpl INSTANCE = new TransferValidatorServiceImpl();

    private static final String SYSTEM_TYPE = "hr-hdm-business";

    /**
     * 校验可用性的调入基础资料
     */
    private static final List<String> BASE_DATA_FIELDS = Arrays.asList("acompany", "aorg", "aposition",
            "astposition", "ajob");

    private final HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hrpi_employee");

    private final HRBaseServiceHelper depempHelper = new HRBaseServiceHelper("hrpi_depemp");

    public static TransferValidatorServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public Predicate<DataDiv> batchTransferTerminalValidate() {
        return dataDiv -> {
            DynamicObject bill = dataDiv.getDynamicObject();
            ValidateContext context = dataDiv.getValidatorContext();
            // A draft bill gets the draft message, but its entry rows are still checked, so both
            // kinds of message can appear together.
            if ("A".equals(bill.getString("billstatus"))) {
                context.addResult("billstatus", notSubmittedMessage());
            }
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
            // Each entry row goes through the same refusal rules as a single bill, and the key and
            // message identify the row. Example: a terminated second row gives key entryentity1
            // and a message for row 2.
            for (int i = 0; i < entries.size(); i++) {
                String refusal = terminalRefusal(entries.get(i));
                if (refusal != null) {
                    context.addResult("entryentity" + i, ResManager.loadKDString("第%1$s行：%2$s",
                            "TransferValidatorServiceImpl_0", SYSTEM_TYPE, i + 1, refusal));
                }
            }
            // The result depends on the whole context, so results recorded on this wrapper by
            // earlier checks also make it fail.
            return context.getValidateResult().isEmpty();
        };
    }

    @Override
    public Predicate<DataDiv> transferTerminalValidate() {
        return dataDiv -> {
            DynamicObject bill = dataDiv.getDynamicObject();
            ValidateContext context = dataDiv.getValidatorContext();
            // Unlike the batch form, the single bill is judged a draft by auditstatus rather than
            // by billstatus.
            if ("A".equals(bill.getString("auditstatus"))) {
                context.addResult("auditstatus", notSubmittedMessage());
            }
            String refusal = terminalRefusal(bill);
            if (refusal != null) {
                context.addResult("transferstatus", refusal);
            }
            return context.getValidateResult().isEmpty();
        };
    }

    private static String notSubmittedMessage() {
        return ResManager.loadKDString("暂存的调动单不能终止。", "TransferValidatorServiceImpl_1", SYSTEM_TYPE);
    }

    /**
     * 已终止或已生效的调动单不能终止
     */
    private static String terminalRefusal(DynamicObject bill) {
        // Terminated is tested first, so a bill that is both terminated and effective gets only
        // the terminated message. A null return means no refusal.
        if (TransferStatusEnum.TERMINATED.getStatus().equals(bill.getString("transferstatus"))) {
            return ResManager.loadKDString("调动单已终止。", "TransferValidatorServiceImpl_2", SYSTEM_TYPE);
        }
        if ("1".equals(bill.getString("transfereffectstatus"))) {
            return ResManager.loadKDString("调动单已生效，不能终止。", "TransferValidatorServiceImpl_3", SYSTEM_TYPE);
        }
        return null;
    }

    @Override
    public Predicate<List<DataDiv>> validateExternalProfileAndChgRecord(List<Object> bemployeeIds) {
        return dataDivs -> {
            // Employees are fetched in one query per call, using the ids given when the predicate
            // was built. A bill whose employee is not among the results is reported as missing.
            Map<Long, DynamicObject> employees = new HashMap<>(bemployeeIds.size());
            for (DynamicObject employee : employeeHelper.query("id,enable",
                    new QFilter[]{new QFilter("id", "in", bemployeeIds)})) {
                employees.put(employee.getLong("id"), employee);
            }
            boolean pass = true;
            for (DataDiv dataDiv : dataDivs) {
                DynamicObject bill = dataDiv.getDynamicObject();
                DynamicObject employee = employees.get(bill.getLong("bemployee.id"));
                // An employee that is missing and one that has enable 0 both fail with the same
                // message.
                if (employee == null || "0".equals(employee.getString("enable"))) {
                    dataDiv.getValidatorContext().addResult("bemployee", ResManager.loadKDString(
                            "人员信息中没有调动人员的有效员工。", "TransferValidatorServiceImpl_5", SYSTEM_TYPE));
                    pass = false;
                }
                // Unlike the single batched employee query, this runs one existence query per bill
                // for its employment record.
                if (!depempHelper.isExists(new QFilter[]{new QFilter("id", "=", bill.getLong("bdepemp.id"))})) {
                    dataDiv.getValidatorContext().addResult("bdepemp", ResManager.loadKDString(
                            "人员信息中没有调动人员的任职经历。", "TransferValidatorServiceImpl_6", SYSTEM_TYPE));
                    pass = false;
                }
            }
            return pass;
        };
    }

    @Override
    public Predicate<List<DataDiv>> validateBaseDataEnable(String operationName) {
        return dataDivs -> {
            boolean pass = true;
            for (DataDiv dataDiv : dataDivs) {
                // Only fields that are set are checked, and any enable value other than 0 passes.
                // Each disabled item gets its own keyed message naming the item and the operation.
                for (String field : BASE_DATA_FIELDS) {
                    DynamicObject baseData = dataDiv.getDynamicObject().getDynamicObject(field);
                    if (baseData != null && "0".equals(baseData.getString("enable"))) {
                        dataDiv.getValidatorContext().addResult("enable_" + field, ResManager.loadKDString(
                                "“%1$s”已禁用，不能%2$s。", "TransferValidatorServiceImpl_7", SYSTEM_TYPE,
                                baseData.getString("name"), operationName));
                        pass = false;
                    }
                }
            }
            return pass;
        };
    }
}
