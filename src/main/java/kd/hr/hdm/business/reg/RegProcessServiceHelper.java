/*
 * Keeps one regularization-progress row per employee in hdm_regprocess and moves its regstatus as
 * bills are saved, inquiries finish and assessments finish. Every write path goes through
 * loadOrCreate, which finds the row by bemployee or builds an unsaved one. It then goes through
 * save, which stamps the modifier and time before persisting. updateWhenAsk and updateWhenExam
 * both reduce to updateStatus, which skips the write when the status is unchanged.
 */
package kd.hr.hdm.business.reg;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正进度（hdm_regprocess）的更新，每个员工一行
 *
 */
public class RegProcessServiceHelper {

    /**
     * Single helper for hdm_regprocess used by every method here.
     */
    public static final HRBaseServiceHelper PROCESS_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regprocess");

    /**
     * 保存转正单时把这些员工的进度状态更新为 regStatus，员工与人员按位置一一对应
     *
     * @param isHrStart 是否由 HR 发起，记在进度的 ishrstart 上
     * @param regBillId 发起进度的单据，为空时不记录
     */
    public static void updateWhenRegBatch(List<Long> employeeIds, List<Long> personIds, boolean isHrStart,
                                          String regStatus, Long regBillId) {
        // Walks both lists by index, so personIds must be at least as long as employeeIds. Each
        // employee's row is saved even when its status already matches.
        for (int i = 0; i < employeeIds.size(); i++) {
            DynamicObject process = loadOrCreate(employeeIds.get(i), personIds.get(i));
            process.set("regstatus", regStatus);
            process.set("ishrstart", isHrStart);
            // A null bill id leaves any bill already recorded on an existing row in place.
            if (regBillId != null) {
                process.set("regbill_id", regBillId);
            }
            save(process);
        }
    }

    /**
     * 问询完成后更新进度状态，状态有变化时返回 true
     */
    public static boolean updateWhenAsk(Long employeeId, Long personId, String regStatus) {
        return updateStatus(employeeId, personId, regStatus);
    }

    /**
     * 考核完成后更新进度状态，状态有变化时返回 true
     */
    public static boolean updateWhenExam(Long employeeId, Long personId, String regStatus) {
        return updateStatus(employeeId, personId, regStatus);
    }

    /**
     * 把员工的进度状态更新为 regStatus（没有进度时新增），状态有变化时返回 true
     */
    public static boolean updateStatus(Long employeeId, Long personId, String regStatus) {
        DynamicObject process = loadOrCreate(employeeId, personId);
        // regStatus must not be null, since equals is called on it. An equal status returns false
        // without touching modifytime.
        if (regStatus.equals(process.getString("regstatus"))) {
            return false;
        }
        process.set("regstatus", regStatus);
        save(process);
        return true;
    }

    /**
     * 员工的进度，没有时生成一行新的（未保存）
     */
    public static DynamicObject loadOrCreate(Long employeeId, Long personId) {
        DynamicObject process = PROCESS_SERVICE_HELPER.queryOne("",
                new QFilter[]{new QFilter("bemployee", "=", employeeId)});
        // The new row carries only employee and person until the caller sets a status and calls
        // save.
        if (process == null) {
            process = PROCESS_SERVICE_HELPER.generateEmptyDynamicObject();
            process.set("bemployee_id", employeeId);
            process.set("person_id", personId);
        }
        return process;
    }

    public static void save(DynamicObject process) {
        // Every save stamps the current time and the user of the current request before
        // persisting.
        process.set("modifytime", new Date());
        process.set("modifier_id", RequestContext.get().getCurrUserId());
        PROCESS_SERVICE_HELPER.saveOne(process);
    }
}
