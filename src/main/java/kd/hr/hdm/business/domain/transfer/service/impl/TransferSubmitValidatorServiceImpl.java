/*
 * Builds the checks run when transfer bills are submitted, each returned as a predicate over a
 * batch of bill wrappers. Every predicate walks all wrappers, writes a message into each failing
 * wrapper's validator context, and returns false if any bill failed. One call therefore reports
 * every problem instead of stopping at the first. The checks cover repeated persons within the
 * batch, other in-progress bills in the database, pending person changes, staffing availability,
 * and the establishment dates of the incoming company, department and position.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.TransferStaffVO;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferSubmitValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferStaffEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hpfs.business.servicehelper.PersonChangeServiceHelper;

/**
 * 调动单提交校验实现
 *
 */
public class TransferSubmitValidatorServiceImpl implements ITransferSubmitValidatorService {

    private static final TransferSubmitValidatorServiceImpl INSTANCE = new TransferSubmitValidatorServiceImpl();

    /**
     * Resource project name passed with every message key when localized text is loaded.
     */
    private static final String SYSTEM_TYPE = "hr-hdm-business";

    public static TransferSubmitValidatorServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 第一张之后同一人员的单据不通过
     */
    @Override
    public Predicate<List<DataDiv>> checkRepeat() {
        return dataDivs -> {
            // Holds the persons seen so far. add returns false on a repeat, which is how a
            // duplicate is detected. Example: bills for persons 7, 8, 7 give pass, pass, fail, and
            // only the third bill gets the message.
            Set<Long> persons = new HashSet<>();
            boolean pass = true;
            for (DataDiv dataDiv : dataDivs) {
                DynamicObject bill = dataDiv.getDynamicObject();
                if (!persons.add(bill.getLong("person.id"))) {
                    dataDiv.getValidatorContext().addResult("checkRepeat", ResManager.loadKDString(
                            "%s在本次提交的单据中重复。", "TransferSubmitValidatorServiceImpl_0", SYSTEM_TYPE,
                            bill.getString("person.name")));
                    pass = false;
                }
            }
            return pass;
        };
    }

    @Override
    public Predicate<List<DataDiv>> checkRepeatInDb(List<DynamicObject> bills) {
        return dataDivs -> {
            // The ids and persons come from the bills list given when the predicate was built, not
            // from the wrappers passed when it runs. The query runs again on every call.
            List<Long> billIds = bills.stream().map(bill -> bill.getLong("id")).collect(Collectors.toList());
            List<Long> personIds = bills.stream().map(bill -> bill.getLong("person.id")).collect(Collectors.toList());
            // Finds other bills of the same persons that are in progress or waiting to take
            // effect. The bills being checked are excluded so a bill does not clash with itself.
            DynamicObject[] others = TransferBillRepository.getInstance().query("id,billno,person",
                    new QFilter[]{new QFilter("person", "in", personIds), new QFilter("id", "not in", billIds),
                        new QFilter("transferstatus", "in", new String[]{TransferStatusEnum.TRANSFERING.getStatus(),
                            TransferStatusEnum.TO_EFFECT.getStatus()})});
            boolean pass = true;
            for (DataDiv dataDiv : dataDivs) {
                DynamicObject bill = dataDiv.getDynamicObject();
                // A person with several such bills gets one message for each bill found.
                for (DynamicObject other : others) {
                    if (other.getLong("person.id") == bill.getLong("person.id")) {
                        dataDiv.getValidatorContext().addResult("checkRepeatInDb", ResManager.loadKDString(
                                "%1$s已有进行中的调动单%2$s。", "TransferSubmitValidatorServiceImpl_1", SYSTEM_TYPE,
                                bill.getString("person.name"), other.getString("billno")));
                        pass = false;
                    }
                }
            }
            return pass;
        };
    }

    @Override
    public Predicate<List<DataDiv>> batchCheckRepeatInPerChg() {
        return dataDivs -> {
            List<Long> personIds = dataDivs.stream().map(dataDiv -> dataDiv.getDynamicObject().getLong("person.id"))
                    .collect(Collectors.toList());
            // One query covers all persons in the batch, and the pending changes are then matched
            // back to each bill by person id.
            DynamicObject[] pending = PersonChangeServiceHelper.queryPending(personIds);
            boolean pass = true;
            for (DataDiv dataDiv : dataDivs) {
                DynamicObject bill = dataDiv.getDynamicObject();
                for (DynamicObject change : pending) {
                    // A pending change whose billid equals this bill's own id is ignored, so a
                    // bill already recorded in person change does not block itself.
                    if (change.getLong("person.id") == bill.getLong("person.id")
                            && change.getLong("billid") != bill.getLong("id")) {
                        dataDiv.getValidatorContext().addResult("checkRepeatInPerChg", ResManager.loadKDString(
                                "%1$s在人员异动中已有进行中的异动（单据%2$s）。", "TransferSubmitValidatorServiceImpl_2",
                                SYSTEM_TYPE, bill.getString("person.name"), change.getString("billno")));
                        pass = false;
                    }
                }
            }
            return pass;
        };
    }

    /**
     * 单据已占的编制不重复计算
     */
    @Override
    public Predicate<List<DataDiv>> getStaffInfo() {
        return dataDivs -> {
            // Asks the staffing service about all bills at once, passing the UPDATE type name. The
            // answers are keyed by a per-bill key that TransferStaffVO builds from the bill.
            List<DynamicObject> bills = dataDivs.stream().map(DataDiv::getDynamicObject).collect(Collectors.toList());
            StaffResponse<StaffQueryOutParamMap> response = TransferStaffService.getInstance()
                    .getStaffUseInfoDetail(TransferStaffEnum.UPDATE.name(), bills);
            boolean pass = true;
            for (DataDiv dataDiv : dataDivs) {
                // A null response, or no entry for the bill's key, is reported as a staffing query
                // failure. An entry that is not allowed records its reasons joined with a
                // full-width semicolon.
                StaffQueryOutParam staff = response == null ? null
                        : response.getData().get(TransferStaffVO.getQueryStaffKey(dataDiv.getDynamicObject()));
                if (staff == null) {
                    dataDiv.getValidatorContext().addResult("staff", ResManager.loadKDString(
                            "编制查询接口异常，请联系管理员。", "TransferSubmitValidatorServiceImpl_3", SYSTEM_TYPE));
                    pass = false;
                } else if (!staff.isAllow()) {
                    dataDiv.getValidatorContext().addResult("staff", String.join("；", staff.getReasonList()));
                    pass = false;
                }
            }
            return pass;
        };
    }

    @Override
    public Predicate<List<DataDiv>> validateSubmitPostpatternEffectDate(String postpattern, String dateField,
                                                                       String orgMsgKey, String companyMsgKey) {
        return dataDivs -> {
            boolean pass = true;
            for (DataDiv dataDiv : dataDivs) {
                DynamicObject bill = dataDiv.getDynamicObject();
                // An empty dateField falls back to plandate. Bills with no date are skipped and
                // count as passed.
                Date effectDate = bill.getDate(HRStringUtils.isEmpty(dateField) ? "plandate" : dateField);
                if (effectDate == null) {
                    continue;
                }
                // &= runs all three checks, so each failing field gets its own message, and any
                // single false fails the whole batch.
                pass &= checkEstablished(dataDiv, "acompany", effectDate, ResManager.loadKDString(
                        "调动日期早于调入公司%1$s的成立日期%2$s。", companyMsgKey, SYSTEM_TYPE));
                pass &= checkEstablished(dataDiv, "aorg", effectDate, ResManager.loadKDString(
                        "调动日期早于调入部门%1$s的成立日期%2$s。", orgMsgKey, SYSTEM_TYPE));
                // The position check runs only when the bill's postpattern equals the one passed
                // in.
                if (HRStringUtils.equals(postpattern, bill.getString("postpattern"))) {
                    pass &= checkEstablished(dataDiv, "aposition", effectDate, ResManager.loadKDString(
                            "调动日期早于调入岗位%1$s的成立日期%2$s。", "TransferSubmitValidatorServiceImpl_4",
                            SYSTEM_TYPE));
                }
            }
            return pass;
        };
    }

    /**
     * 基础资料的成立日期晚于生效日期时记录提示（message 为带名称与日期占位的文案）
     */
    private static boolean checkEstablished(DataDiv dataDiv, String field, Date effectDate, String message) {
        DynamicObject baseData = dataDiv.getDynamicObject().getDynamicObject(field);
        Date established = baseData == null ? null : baseData.getDate("establishmentdate");
        // The check passes when the base data or its establishment date is missing. It fails only
        // when dayBefore reports the effect date as falling before the establishment date.
        if (established == null || !HRDateTimeUtils.dayBefore(effectDate, established)) {
            return true;
        }
        // The key includes the field name, so company, department and position failures are
        // recorded separately. The message's two placeholders take the item's name and the date
        // formatted as yyyy-MM-dd.
        dataDiv.getValidatorContext().addResult("establishment_" + field, String.format(message,
                baseData.getString("name"), HRDateTimeUtils.format(established, "yyyy-MM-dd")));
        return false;
    }
}
