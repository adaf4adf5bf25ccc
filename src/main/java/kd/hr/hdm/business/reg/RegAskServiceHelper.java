/*
 * Maintains regularization inquiry data. It marks an employee's older inquiry details as no longer
 * newest for the given inquirers, and records the overall inquiry result. Both operations hand the
 * lookup to RegReplyHelper, passing either the details helper or the result helper.
 */
package kd.hr.hdm.business.reg;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正问询：问询明细与问询结果
 *
 */
public class RegAskServiceHelper {

    /**
     * 问询明细
     */
    public static final HRBaseServiceHelper DETAILS_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regaskdetail");

    private static final HRBaseServiceHelper RESULT_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regaskresult");

    /**
     * 将该员工这些询问人之前的问询明细置为非最新，当前明细除外
     */
    public static void updateOldAskDetails(Long employeeId, List<Long> askPersonIds, Long detailId) {
        RegReplyHelper.updateOldDetails(DETAILS_SERVICE_HELPER, "askperson", employeeId, askPersonIds, detailId);
    }

    /**
     * 写问询结果：1 全部同意，0 有不同意
     */
    public static void updateAskResult(Long employeeId, Long personId, String askResult) {
        // Loads the existing result for the employee and person, changes only askresult, and
        // writes the whole object back.
        DynamicObject result = RegReplyHelper.loadResult(RESULT_SERVICE_HELPER, employeeId, personId);
        result.set("askresult", askResult);
        RESULT_SERVICE_HELPER.updateOne(result);
    }
}
