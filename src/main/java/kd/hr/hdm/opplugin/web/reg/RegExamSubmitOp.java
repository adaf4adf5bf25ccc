/*
 * On the "submit" key, fills each evaluation detail before the transaction with the examiner's
 * opinion, submitted status 1030, comment, average row score and finish time. At the end of the
 * transaction it reads every newest detail of the same result, keeps one record per examiner and
 * marks this examiner's older details as not newest. When no kept record is still 1020, it writes
 * the overall result and the registration progress, and records per-detail flags in the two maps.
 * After the transaction, it reads those flags to decide which details send a sync message.
 */
package kd.hr.hdm.opplugin.web.reg;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.mq.sender.RegMQHelper;
import kd.hr.hdm.business.reg.RegExamServiceHelper;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;

/**
 * hdm-考核评估提交
 *
 */
public class RegExamSubmitOp extends HRDataBaseOp {
    /**
     * Both flags are kept per detail id because they are set in endOperationTransaction and read
     * later in afterExecuteOperationTransaction; they stay false unless the submit path reaches
     * the result update.
     */
    private final Map<Long, Boolean> isChangeStatus = Maps.newHashMap();
    /**
     * Keyed by the detail's own id, so several submitted details in one batch each keep their own
     * flag.
     */
    private final Map<Long, Boolean> isChangeScore = Maps.newHashMap();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // 获取选中单据
        for (DynamicObject object : e.getDataEntities()) {
            // Other operation keys pass through without any field being set.
            if (HRStringUtils.equals(e.getOperationKey(), "submit")) {
                // 是否同意
                boolean isAgree = object.getBoolean("checkboxagree");
                // 意见：1 同意，0 不同意
                String opinion = isAgree ? "1" : "0";
                object.set("opinion", opinion);
                object.set("status", "1030");
                String comment = object.getString("commentshow");
                object.set("comment", comment);
                object.set("iscomment", Boolean.TRUE);
                // The score is the exact sum of entryscore over all detail rows, fractions included.
                BigDecimal total = BigDecimal.ZERO;
                // 获取评分细则
                DynamicObjectCollection entryObjects = object.getDynamicObjectCollection("entryentity");
                for (DynamicObject rowObject : entryObjects) {
                    total = total.add(rowObject.getBigDecimal("entryscore"));
                }
                // The stored score is the average of the rows, not their sum, rounded half up to
                // two decimals; for example, rows 80, 90 and 85.5 total 255.5, and 255.5 / 3 =
                // 85.1666… gives 85.17. At least one row is needed, because with none the division
                // by zero throws ArithmeticException.
                object.set("score", total.divide(new BigDecimal(entryObjects.size()), 2, BigDecimal.ROUND_HALF_UP));
                object.set("finshtime", new Date());
            }
        }

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        for (DynamicObject object : e.getDataEntities()) {
            if (HRStringUtils.equals(e.getOperationKey(), "submit")) {
                Long employee = object.getLong("bemployee");
                // The person reference must be loaded and non-null, or this line throws.
                Long personId = object.getDynamicObject("person").getLong("id");
                Long resultId = object.getLong("result");
                Long detailId = object.getLong("id");
                // Only details flagged as newest for this result batch are considered, so
                // superseded evaluations do not affect the outcome.
                QFilter commonFilter = new QFilter("result", "=", resultId)
                        .and("isnewest", "=", Boolean.TRUE);
                // 查询此批考核下的最新评分信息
                DynamicObject[] objects =
                        RegExamServiceHelper.DETAILS_SERVICE_HELPER.query(
                                "result,bemployee,person,template,opinion,status,isnewest,score,role,examperson",
                                new QFilter[] { commonFilter });
                boolean hasDisagree = false;
                // 获取所有考核人员的最新评分信息
                Map<Long, DynamicObject> maps = Maps.newHashMapWithExpectedSize(objects.length);
                for (DynamicObject obj : objects) {
                    // This first pass sets the flag if any newest record, including one that is
                    // later dropped from the map, has opinion "0".
                    if (!hasDisagree && "0".equals(obj.getString("opinion"))) {
                        hasDisagree = true;
                    }
                    long examPersonId = obj.getLong("examperson_id");
                    String status = obj.getString("status");
                    // 每个考核人保留一条记录，已提交（1030）的记录会覆盖已有记录
                    if (!maps.containsKey(examPersonId) || (maps.containsKey(examPersonId) && "1030".equals(status))) {
                        maps.put(examPersonId, obj);
                    }
                }

                // 是否展示考核结果：只要存在未完成的试用期考核评估就不展示
                boolean showResult = maps.values().stream()
                        .noneMatch(dynamicObject -> "1020".equals(dynamicObject.getString("status")));
                // 判断所有考核人是否都已提交
                boolean allComplete = maps.values().stream()
                        .allMatch(dynamicObject -> "1030".equals(dynamicObject.getString("status")));
                if (allComplete) {
                    // Once everyone has submitted, the flag is recomputed over the kept records
                    // only, so a "0" on a record that was replaced no longer counts.
                    hasDisagree = maps.values().stream()
                            .anyMatch(dynamicObject -> dynamicObject.getString("opinion").equals("0"));
                }
                List<Long> examPerson = new ArrayList<>();
                examPerson.add(object.getLong("examperson_id"));
                // 提交后，将此员工之前的考核记录修改为非最新
                RegExamServiceHelper.updateOldExamDetails(employee, examPerson, detailId);
                // 考核完成后，更新考核结果
                if (showResult) {
                    // For example, if two examiners are kept, both with status 1030 and one with
                    // opinion "0", the result is "0"; if both agree, it is "1".
                    String examResult = hasDisagree ? "0" : "1";
                    BigDecimal score = RegExamServiceHelper.getScore(resultId);
                    Map<String, Object> resultMap = RegExamServiceHelper.updateExamResult(employee, personId, null, examResult, null, score);
                    // 考核完成后，更新登记进度状态
                    isChangeScore.put(detailId, (boolean) resultMap.get("isChangeScore"));
                    isChangeStatus.put(detailId, RegProcessServiceHelper.updateWhenExam(employee, personId, "1030"));
                }

            }
        }

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        for (DynamicObject detail : e.getDataEntities()) {
            // Details that never reached the result update have no entry and default to false, so
            // they send nothing.
            boolean changeStatus = isChangeStatus.getOrDefault(detail.getLong("id"), false);
            boolean changeScore = isChangeScore.getOrDefault(detail.getLong("id"), false);
            if (changeStatus || changeScore) {
                // 登记状态或者考核结果发生变化时同步数据
                Long erManFileId = detail.getLong("ermanfile");
                // A single message carries both flags, so the receiver can tell which of the two
                // changed.
                RegMQHelper.getInstance().syncProcessStatus(erManFileId, changeStatus, changeScore);
            }
        }
    }
}
