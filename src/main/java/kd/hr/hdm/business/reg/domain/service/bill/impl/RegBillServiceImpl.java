/*
 * Drives the status fields of regularization bills through submit and the approval outcomes, and
 * refuses a bill when the same person already has another bill in process. Status changes are made
 * on the objects passed in. Only executeSubmit, batchExecuteAuditPassed and updateSyncStatus also
 * copy the changed fields onto the stored hdm_regbasebill rows, through saveFields. The in-process
 * check serves two paths: the single-bill path first takes a per-person lock held in a static map,
 * and the batch path records errors on each validation context instead of throwing. syncRegTrace
 * appends trace rows, and syncRegProcess forwards each bill's status to the employee progress row.
 */
package kd.hr.hdm.business.reg.domain.service.bill.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 转正单的提交、审批与状态处理；单据锁按人员加在本进程内
 *
 */
public class RegBillServiceImpl implements IRegBillService {

    /**
     * 转正意见：同意转正
     */
    public static final long REG_COMMENT_AGREE = 1010L;

    /**
     * 在途的单据状态：已提交、审批中、待重新提交（审批通过但转正待生效的也算在途）
     */
    private static final List<String> IN_PROCESS_STATUS = Arrays.asList(RegBillStatusEnum.ALREADYSUBMIT.getCode(),
            RegBillStatusEnum.APPROVING.getCode(), RegBillStatusEnum.WAITRESUBMIT.getCode());

    /**
     * 单据锁：人员 id -> 持锁的单据 id
     */
    private static final Map<Long, Long> PERSON_LOCKS = new ConcurrentHashMap<>();

    /**
     * Trace rows are created here, one per bill per call, and never read back in this class.
     */
    private static final HRBaseServiceHelper TRACE_HELPER = new HRBaseServiceHelper("hdm_regtrace");

    @Override
    public void executeSubmit(DynamicObject[] bills) {
        // One timestamp serves the whole batch and is used only for bills with no submit time yet,
        // so a resubmitted bill keeps its first submit time.
        Date now = new Date();
        for (DynamicObject bill : bills) {
            setBillStatus(bill, RegBillStatusEnum.ALREADYSUBMIT);
            bill.set("regstatus", RegBusinessStatusEnum.WAIT_REG.getCode());
            bill.set("isexistsworkflow", Boolean.TRUE);
            if (bill.getDate("submittime") == null) {
                bill.set("submittime", now);
            }
        }
        // Persists only these fields to the stored bill with the same id; the trace rows with
        // status 1010 are written next.
        saveFields(bills, "billstatus", "auditstatus", "regstatus", "isexistsworkflow", "submittime");
        syncRegTrace(bills, "1010");
    }

    @Override
    public void beforeBeginTransactionValidateProcessIn(DynamicObject bill) {
        long personId = bill.getLong("person_id");
        // putIfAbsent returns the current holder, or null when this call took the lock. The same
        // bill calling again gets its own id back and passes. For example, if bill 7 holds person
        // 100, bill 8 for person 100 sees holder 7 and is refused.
        Long holder = PERSON_LOCKS.putIfAbsent(personId, bill.getLong("id"));
        if (holder != null && holder != bill.getLong("id")) {
            throw new KDBizException(ResManager.loadKDString("该员工的转正单正在处理中，请稍后再试。",
                    "RegBillServiceImpl_0", "hr-hdm-business"));
        }
        // Runs while the lock is held, so two bills for one person in this process cannot pass
        // this check at the same time.
        String message = getInProcessMessage(bill);
        if (message != null) {
            throw new KDBizException(message);
        }
    }

    @Override
    public void releaseDLock(DynamicObject bill) {
        // The two-argument remove clears the entry only if this bill is the holder. Releasing a
        // bill that never got the lock therefore leaves another bill's lock alone.
        PERSON_LOCKS.remove(bill.getLong("person_id"), bill.getLong("id"));
    }

    @Override
    public void doBatchValidateBillInProcess(List<DataValidate<DynamicObject>> dataValidates) {
        for (DataValidate<DynamicObject> dataValidate : dataValidates) {
            // Unlike the single-bill path, no lock is taken and nothing is thrown; each failing
            // bill gets an error under the key inprocess.
            String message = getInProcessMessage(dataValidate.getData());
            if (message != null) {
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "inprocess", message);
            }
        }
    }

    /**
     * 同一人员的其他单据在途时返回提示，否则返回 null
     */
    private String getInProcessMessage(DynamicObject bill) {
        // Checks every other stored bill of the same person, leaving this one out by id.
        DynamicObject[] others = HDMRegBaseBillRepository.getInstance().query("billno,billstatus,regstatus",
                new QFilter[]{new QFilter("person", "=", bill.getLong("person_id")),
                        new QFilter("id", "!=", bill.getLong("id"))});
        for (DynamicObject other : others) {
            String billStatus = other.getString("billstatus");
            // && binds tighter than ||. A bill counts as in process when its status is in the
            // list, or when it is approved with regstatus pending to take effect. An approved bill
            // that is already regularized does not block.
            if (IN_PROCESS_STATUS.contains(billStatus)
                    || RegBillStatusEnum.APPROVEPASSED.getCode().equals(billStatus)
                    && RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(other.getString("regstatus"))) {
                return ResManager.loadKDString("员工已有在途的转正单%s，不能重复发起。", "RegBillServiceImpl_1",
                        "hr-hdm-business", other.getString("billno"));
            }
        }
        return null;
    }

    @Override
    public void syncRegTrace(DynamicObject[] bills, String traceStatus) {
        // Builds one new trace row per bill and saves them all in one call. Each row stamps its
        // own creation time and the current user.
        DynamicObject[] traces = new DynamicObject[bills.length];
        for (int i = 0; i < bills.length; i++) {
            traces[i] = TRACE_HELPER.generateEmptyDynamicObject();
            traces[i].set("regbill_id", bills[i].getLong("id"));
            traces[i].set("person_id", bills[i].getLong("person_id"));
            traces[i].set("tracestatus", traceStatus);
            traces[i].set("creator_id", RequestContext.get().getCurrUserId());
            traces[i].set("createtime", new Date());
        }
        TRACE_HELPER.save(traces);
    }

    @Override
    public void syncRegProcess(DynamicObject[] bills, String processStatus) {
        for (DynamicObject bill : bills) {
            // updateStatus skips the write when the employee's progress already has this status.
            RegProcessServiceHelper.updateStatus(bill.getLong("bemployee_id"), bill.getLong("person_id"), processStatus);
        }
    }

    @Override
    public void updateSyncStatus(List<DynamicObject> bills, String syncStatus) {
        // Sets the value on the passed objects as well as on the stored rows.
        bills.forEach(bill -> bill.set("syncstatus", syncStatus));
        saveFields(bills.toArray(new DynamicObject[0]), "syncstatus");
    }

    /**
     * 把单据上这些字段的值写到库中同 id 的转正单上。批量转正单的分录与转正单同 id，
     * 批量处理分录时转正单随之更新，事务后按 id 重新查询即可读到
     */
    private static void saveFields(DynamicObject[] bills, String... fields) {
        HDMRegBaseBillRepository repository = HDMRegBaseBillRepository.getInstance();
        for (DynamicObject bill : bills) {
            // A bill with no stored row under its id is skipped without error.
            DynamicObject stored = repository.loadSingle(bill.getLong("id"));
            if (stored != null) {
                // Copies each value as it is, including null.
                Arrays.stream(fields).forEach(field -> stored.set(field, bill.get(field)));
                repository.updateOne(stored);
            }
        }
    }

    @Override
    public void executeAuditPassed(DynamicObject bill) {
        // Changes only the passed object; nothing is stored here.
        setBillStatus(bill, RegBillStatusEnum.APPROVEPASSED);
        bill.set("regstatus", getAuditPassedRegStatus(bill));
    }

    @Override
    public void executeAuditPassed(DynamicObject[] bills) {
        Arrays.stream(bills).forEach(this::executeAuditPassed);
    }

    @Override
    public void batchExecuteAuditPassed(DynamicObject[] bills) {
        Arrays.stream(bills).forEach(this::executeAuditPassed);
        // Statuses are set first, so the saved values are the computed ones.
        saveFields(bills, "billstatus", "auditstatus", "regstatus");
    }

    /**
     * 审批通过后的转正状态：同意转正（或没有意见）时，生效日期已到为已转正，未到为转正待生效；
     * 不同意且为延期转正的为待登记（延期），其余为不予转正
     */
    private String getAuditPassedRegStatus(DynamicObject bill) {
        // Id 0 means no comment was chosen and is treated like agreement.
        long regComment = bill.getLong("regcomment.id");
        if (regComment == 0L || regComment == REG_COMMENT_AGREE) {
            Date effectDate = bill.getDate("effectdate");
            // An effect date later than now gives pending to take effect; a null date, or one at
            // or before now, gives already regularized.
            return effectDate != null && effectDate.after(new Date())
                    ? RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode() : RegBusinessStatusEnum.ALREADY_REGED.getCode();
        }
        // The comment is already not agree here, so isPostpone reduces to the category check.
        return RegProbationServiceImpl.isPostpone(bill)
                ? RegBusinessStatusEnum.WAIT_REG.getCode() : RegBusinessStatusEnum.REJECT_REG.getCode();
    }

    @Override
    public void executeAuditNotPassed(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            setBillStatus(bill, RegBillStatusEnum.APPROVEREJECTED);
            // Rejection resets regstatus to waiting for registration. Like the other audit
            // outcomes below, nothing is saved here.
            bill.set("regstatus", RegBusinessStatusEnum.WAIT_REG.getCode());
        }
    }

    @Override
    public void executeAuditToSubmit(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            // The two statuses are set separately because they differ: bill status waits for
            // resubmission while audit status returns to temporary storage.
            bill.set("billstatus", RegBillStatusEnum.WAITRESUBMIT.getCode());
            bill.set("auditstatus", RegBillStatusEnum.TEMPSTORAGE.getCode());
        }
    }

    @Override
    public void executeAuditToEdit(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            setBillStatus(bill, RegBillStatusEnum.TEMPSTORAGE);
        }
    }

    private static void setBillStatus(DynamicObject bill, RegBillStatusEnum status) {
        // Bill status and audit status always move together through this helper.
        bill.set("billstatus", status.getCode());
        bill.set("auditstatus", status.getCode());
    }
}
