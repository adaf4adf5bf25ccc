/*
 * Submits ask detail records and works out the overall ask result once every asker has answered.
 * beginOperationTransaction turns the agree checkbox and the shown comment into the stored opinion
 * and comment, sets the completed status 1030 and stamps the finish time. endOperationTransaction
 * then loads the newest details that share the submitted detail's result and keeps one per asker.
 * If none of those is still at 1020, it writes the agreed-or-not result and updates the process
 * status. The boolean from that update is kept in isChangeStatus by detail id, and
 * afterExecuteOperationTransaction sends a process-status sync only for details whose entry is
 * true.
 */
package kd.hr.hdm.opplugin.web.reg;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.mq.sender.RegMQHelper;
import kd.hr.hdm.business.reg.RegAskServiceHelper;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;

/**
 * @Description :询问明细提交
 */
public class RegAskSubmitOp extends HRDataBaseOp {
    /**
     * Carries the process-status result of each detail, by id, from endOperationTransaction to
     * afterExecuteOperationTransaction. It is set only when the result is shown.
     */
    private final Map<Long, Boolean> isChangeStatus = Maps.newHashMap();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        for (DynamicObject object : e.getDataEntities()) {
            //提交
            if (HRStringUtils.equals(e.getOperationKey(), "submit")) {
                //意见：0不同意 1同意
                boolean isAgree = object.getBoolean("checkboxagree");
                // endOperationTransaction treats opinion "0" as a disagreement when it decides the
                // overall result.
                String opinion = isAgree ? "1" : "0";
                object.set("opinion", opinion);
                object.set("status", "1030");

                String comment = object.getString("commentshow");
                object.set("comment", comment);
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
                Long personId = object.getDynamicObject("person").getLong("id");
                Long resultId = object.getLong("result");
                Long detailId = object.getLong("id");

                //询问结果
                QFilter commonFilter = new QFilter("result", "=", resultId)
                        .and("isnewest", "=", Boolean.TRUE);
                // Only details marked isnewest for this result are considered, across all askers.
                DynamicObject[] objects = RegAskServiceHelper.DETAILS_SERVICE_HELPER.query(
                        "result,bemployee,person,askperson,opinion,status,isnewest", new QFilter[]{commonFilter});

                // Set from every loaded row, including duplicate rows for the same asker. It is
                // recomputed below from the kept rows once all of them are complete.
                boolean hasDisagree = false; // 是否有不同意
                Map<Long, DynamicObject> maps = Maps.newHashMapWithExpectedSize(objects.length);
                for (DynamicObject obj : objects) {
                    if (!hasDisagree && "0".equals(obj.getString("opinion"))) {
                        hasDisagree = true;
                    }
                    long askPersonId = obj.getLong("askperson_id");
                    String status = obj.getString("status");
                    // 每个询问人保留一条记录，已完成的记录优先
                    if (!maps.containsKey(askPersonId) || (maps.containsKey(askPersonId) && "1030".equals(status))){
                        maps.put(askPersonId, obj);
                    }
                }
                // The result is shown only when no kept row is still at 1020. Rows with any other
                // status do not block it.
                boolean showResult = maps.values().stream().noneMatch(
                        dynamicObject -> "1020".equals(dynamicObject.getString("status")));
                boolean allComplete = maps.values().stream().allMatch(dynamicObject -> "1030".equals(dynamicObject.getString("status")));
                if (allComplete) {
                    // For example, suppose an asker has an older completed row with opinion "0"
                    // that was replaced by a later completed row with opinion "1". The first pass
                    // counted that "0" as a disagreement, but once every kept row is 1030 it no
                    // longer counts.
                    hasDisagree = maps.values().stream().anyMatch(dynamicObject -> dynamicObject.getString("opinion").equals("0"));
                }
                //置为之前的询问记录为失效状态
                List<Long> askPerson = new ArrayList<>();
                askPerson.add(object.getLong("askperson_id"));
                // Called for every submitted detail, whether or not the result is shown, with a
                // one-element list holding this detail's asker.
                RegAskServiceHelper.updateOldAskDetails(employee,askPerson, detailId);

                if (showResult) {
                    String askResult = hasDisagree ? "0" : "1";
                    //询问结果表，是否全部同意
                    RegAskServiceHelper.updateAskResult(employee, personId, askResult);
                    //更新流程状态
                    isChangeStatus.put(detailId, RegProcessServiceHelper.updateWhenAsk(employee, personId, "1030"));
                }
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        for (DynamicObject detail : e.getDataEntities()) {
            // Details with no entry, including those whose result was not shown, default to false
            // and send nothing.
            boolean changeStatus = isChangeStatus.getOrDefault(detail.getLong("id"), false);
            //状态变更后同步流程状态
            if (changeStatus) {
                Long erManFileId = detail.getLong("ermanfile");
                // changeStatus is always true at this point.
                RegMQHelper.getInstance().syncProcessStatus(erManFileId, changeStatus, false);
            }
        }
    }
}
