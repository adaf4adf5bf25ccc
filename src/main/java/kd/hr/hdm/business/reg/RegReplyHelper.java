/*
 * Shared read and write steps for inquiry and assessment detail and result rows. The caller passes
 * the HRBaseServiceHelper for its own entity and the field that holds the handler, so one routine
 * serves both kinds.
 */
package kd.hr.hdm.business.reg;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 问询与考评共用的明细、结果读写
 *
 */
final class RegReplyHelper {

    private RegReplyHelper() {
    }

    /**
     * 将该员工这些处理人（personField）之前的最新明细置为非最新，当前明细除外
     */
    static void updateOldDetails(HRBaseServiceHelper helper, String personField, Long employeeId,
                                 List<Long> personIds, Long detailId) {
        // Matches rows of this employee whose handler is in personIds, that are not the current
        // detail, and that are still flagged newest. After the update, no other row of these
        // handlers stays flagged newest.
        QFilter filter = new QFilter("bemployee", "=", employeeId).and(personField, "in", personIds)
                .and("id", "!=", detailId).and("isnewest", "=", Boolean.TRUE);
        DynamicObject[] details = helper.query("id,isnewest", new QFilter[]{filter});
        for (DynamicObject detail : details) {
            detail.set("isnewest", Boolean.FALSE);
        }
        // Runs even when the query found nothing, passing an empty array.
        helper.update(details);
    }

    /**
     * 员工的结果行，没有时新建一行
     */
    static DynamicObject loadResult(HRBaseServiceHelper helper, Long employeeId, Long personId) {
        DynamicObject result = helper.queryOne("", new QFilter[]{new QFilter("bemployee", "=", employeeId)});
        // As with loadOrCreate for progress rows, a new result row is not saved here.
        if (result == null) {
            result = helper.generateEmptyDynamicObject();
            result.set("bemployee_id", employeeId);
            result.set("person_id", personId);
        }
        return result;
    }
}
