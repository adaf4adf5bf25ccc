/*
 * Maintains regularization evaluation data. It retires older evaluation details per assessor,
 * averages the newest submitted detail scores into an overall score, and writes the evaluation
 * result. updateExamResult compares the score it is given with the stored one and reports whether
 * it changed.
 */
package kd.hr.hdm.business.reg;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正考评：考评明细与考评结果
 *
 */
public class RegExamServiceHelper {

    /**
     * 考评明细
     */
    public static final HRBaseServiceHelper DETAILS_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regexamdetail");

    private static final HRBaseServiceHelper RESULT_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regexamresult");

    /**
     * 将该员工这些考核人之前的考评明细置为非最新，当前明细除外
     */
    public static void updateOldExamDetails(Long employeeId, List<Long> examPersonIds, Long detailId) {
        RegReplyHelper.updateOldDetails(DETAILS_SERVICE_HELPER, "examperson", employeeId, examPersonIds, detailId);
    }

    /**
     * 考评结果的综合得分：该结果下已提交的最新明细得分的平均值，保留两位小数（四舍五入）；没有时返回 null
     */
    public static BigDecimal getScore(Long resultId) {
        // Only details of this result that are flagged newest and have status 1030 are counted.
        DynamicObject[] details = DETAILS_SERVICE_HELPER.query("score", new QFilter[]{
                new QFilter("result", "=", resultId).and("isnewest", "=", Boolean.TRUE).and("status", "=", "1030")});
        if (details.length == 0) {
            return null;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject detail : details) {
            total = total.add(detail.getBigDecimal("score"));
        }
        // The sum is divided by the detail count to scale 2, rounding half up. Example: scores 80,
        // 85 and 90.5 sum to 255.5, and 255.5 / 3 = 85.1666… becomes 85.17.
        return total.divide(new BigDecimal(details.length), 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 写考评结果：1 同意，0 不同意；考评模板、评语为空时不改
     *
     * @return isChangeScore：综合得分是否变化
     */
    public static Map<String, Object> updateExamResult(Long employeeId, Long personId, Long templateId,
                                                       String examResult, String comment, BigDecimal score) {
        DynamicObject result = RegReplyHelper.loadResult(RESULT_SERVICE_HELPER, employeeId, personId);
        BigDecimal oldScore = result.get("score") == null ? null : result.getBigDecimal("score");
        // compareTo ignores scale, so 85.5 and 85.50 count as unchanged. Null to a value, or a
        // value to null, counts as changed, and null to null does not.
        boolean isChangeScore = oldScore == null ? score != null : score == null || oldScore.compareTo(score) != 0;
        // Template and comment are updated only when given, but examresult and score are always
        // overwritten, so a null score clears the stored one.
        if (templateId != null) {
            result.set("template_id", templateId);
        }
        if (comment != null) {
            result.set("comment", comment);
        }
        result.set("examresult", examResult);
        result.set("score", score);
        RESULT_SERVICE_HELPER.updateOne(result);
        Map<String, Object> resultMap = new HashMap<>(1);
        resultMap.put("isChangeScore", isChangeScore);
        return resultMap;
    }
}
