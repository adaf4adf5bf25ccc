/*
 * Turns part-time bills, or rows of a batch part-time bill, into person-change maps and hands them
 * to PerChgBizServiceHelper. personChangeRecord passes them to record with an operate type.
 * personChangeOfPart passes them to effect, then marks each bill effective and writes the bills
 * back through ParttimeApplyRepository. Both return without any call for a null or empty array.
 */
package kd.hr.hdm.business.domain.parttime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hpfs.business.perchg.PerChgBizServiceHelper;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

/**
 * 兼职单据的人员变动：预约记录、废弃预约与兼职生效
 */
public class PerChgBizUtils {

    private static final Log LOGGER = LogFactory.getLog(PerChgBizUtils.class);

    /**
     * 记录人员变动，新增预约或废弃已预约的变动；单据可以是兼职申请单或批量兼职单的分录行
     */
    public static void personChangeRecord(DynamicObject[] bills, PerChgBizOperateType operateType) {
        if (bills == null || bills.length == 0) {
            return;
        }
        LOGGER.info("PerChgBizUtils personChangeRecord {}, size: {}", operateType, bills.length);
        // All bills go in one call, with one change map per bill.
        PerChgBizServiceHelper.record(operateType, buildChanges(bills));
    }

    /**
     * 兼职生效：执行人员变动，生成兼职任职，单据兼职状态回写为已生效
     */
    public static void personChangeOfPart(DynamicObject[] effectBills) {
        if (effectBills == null || effectBills.length == 0) {
            return;
        }
        LOGGER.info("PerChgBizUtils personChangeOfPart size: {}", effectBills.length);
        // The status is set and saved only after effect returns, so if effect throws, the bills
        // are neither marked nor updated.
        PerChgBizServiceHelper.effect(buildChanges(effectBills));
        for (DynamicObject effectBill : effectBills) {
            // "1" is the effective part-time status, the same value auditPassEvent writes for
            // bills it effects at once.
            effectBill.set("parttimestatus", "1");
        }
        // All effected bills are written back in one update call.
        ParttimeApplyRepository.getInstance().update(effectBills);
    }

    private static List<Map<String, Object>> buildChanges(DynamicObject[] bills) {
        // Maps keep the bills' order, one per bill.
        List<Map<String, Object>> changes = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            Map<String, Object> change = new HashMap<>(16);
            change.put("billid", bill.getLong("id"));
            String billNo = bill.getString("billno");
            // 批量兼职单分录行的单据编号为 ebillno
            change.put("billno", billNo == null ? bill.getString("ebillno") : billNo);
            // References are read by their nested id and renamed to the change keys: aadminorg to
            // adminorg, aposition to position, astdposition to stdposition, bjob to job,
            // apositiontype to postype.
            change.put("person", bill.getLong("person.id"));
            change.put("affaction", bill.getLong("affaction.id"));
            change.put("effectdate", bill.getDate("effectdate"));
            change.put("adminorg", bill.getLong("aadminorg.id"));
            change.put("position", bill.getLong("aposition.id"));
            change.put("stdposition", bill.getLong("astdposition.id"));
            change.put("job", bill.getLong("bjob.id"));
            change.put("postype", bill.getString("apositiontype"));
            changes.add(change);
        }
        return changes;
    }
}
