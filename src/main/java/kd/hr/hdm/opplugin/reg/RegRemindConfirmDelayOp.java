/*
 * Urges the workflow tasks of the selected bills with a reason from the operation variable
 * remindreason, then turns the per-bill results into operation errors. When the reason is empty,
 * onAddValidators adds no validator and beginOperationTransaction returns before doing anything.
 * Otherwise the bill ids are mapped to process instance ids, and all instances are urged in one
 * WorkflowServiceHelper.taskReminders call. Each returned message is grouped by the text before
 * its full-width colon, which is matched against the bill number. Every bill then either counts as
 * a success or gets a fatal error naming the person number, and one failure cancels the whole
 * operation.
 */
package kd.hr.hdm.opplugin.reg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.OperateResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.reg.domain.service.workflow.IRegWorkFlowService;
import kd.hr.hdm.opplugin.reg.validator.RegRemindConfirmDelayValidator;

/**
 * 按催办原因对单据的工作流任务进行催办
 */
public class RegRemindConfirmDelayOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("person");
    }

    public void onAddValidators(AddValidatorsEventArgs args) {
        // The validator is added only when a reason was passed; beginOperationTransaction applies
        // the same check and stops early.
        Map<String, String> variables = this.getOption().getVariables();
        String remindReason = variables.get("remindreason");
        if (HRStringUtils.isEmpty(remindReason)) {
            return;
        }
        args.addValidator(new RegRemindConfirmDelayValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        List<DynamicObject> successDataEntities = new ArrayList<>(dataEntities.length);
        Map<String, String> variables = this.getOption().getVariables();
        String remindReason = variables.get("remindreason");
        // With no reason nothing is urged, no errors are added and the data entities are left
        // unchanged.
        if (HRStringUtils.isEmpty(remindReason)) {
            return;
        }
        // The bill id, read as a string, is the workflow business key.
        List<String> businessKeys = Arrays.stream(dataEntities).map(dy -> dy.getString("id")).collect(Collectors.toList());
        IRegWorkFlowService workFlowService = IRegWorkFlowService.getInstance();
        // Bills without a process instance are absent from this map, so they get no result below.
        Map<String, Long> processInstanceIdMap = workFlowService.getProcessInstanceIdsByBusinessKeys(businessKeys);

        int size = processInstanceIdMap.size();
        Map<String, OperateResult> remindResultMap = new HashMap<>(size);
        String validateMsg = null;
        // With no instance at all the workflow call is skipped, validateMsg stays null and
        // remindResultMap stays empty, so every bill gets the process-exception message.
        if (size != 0) {
            // All instances are urged in a single call with the same reason.
            BatchOperateResult batchOperateResult = WorkflowServiceHelper.taskReminders(processInstanceIdMap.values().toArray(new Long[size]), new LocaleString(remindReason));
            validateMsg = batchOperateResult.getValidateMsg();
            List<OperateResult> operateResults = batchOperateResult.getOperateResults();

            if (operateResults != null && operateResults.size() > 0) {
                // 结果消息以单据编号开头，按编号归集
                for (OperateResult operateResult : operateResults) {
                    String operateMsg = operateResult.getOperateMsg();
                    if (!HRStringUtils.isEmpty(operateMsg)) {
                        // A message such as B001：done splits into B001 and done, and B001 becomes
                        // the key; a message without the full-width colon is not recorded.
                        String[] operateMsgSplit = operateMsg.split("：");
                        if (operateMsgSplit.length > 1) {
                            remindResultMap.put(operateMsgSplit[0], operateResult);
                        }
                    }
                }
            }
        }

        for (DynamicObject dataEntity : dataEntities) {
            String businessKey = dataEntity.getString("id");
            String billNo = dataEntity.getString("billno");
            String personNumber = dataEntity.getString("person.number");

            // The message stays null only when the bill's result is present and its status is
            // success; any non-null message marks the bill as failed.
            String message = null;

            //1.整个催办校验失败
            if (HRStringUtils.isNotEmpty(validateMsg)) {
                //只有一条数据，则用流程的异常提示
                message = dataEntities.length == 1 ? validateMsg : String.format("%s：%s", personNumber, validateMsg);
            } else {
                //2.按单据处理催办成功或失败的提示
                if (remindResultMap.isEmpty()) {
                    // Nothing could be grouped, so each bill gets the person number followed by
                    // the localized process-exception text.
                    message = String.format("%s：%s", personNumber, ResManager.loadKDString("流程异常", "RegRemindConfirmDelayOp_0", "hr-hdm-opplugin"));
                } else {
                    OperateResult operateResult = remindResultMap.get(billNo);
                    if (operateResult != null) {
                        String operateStatus = operateResult.getOperateStatus();
                        // Any status other than the exact string success counts as a failure and
                        // keeps the workflow's own message.
                        if (!HRStringUtils.equals(operateStatus, "success")) {
                            message = operateResult.getOperateMsg();
                            // The workflow message starts with the bill number, which is replaced
                            // by the person number, e.g. B001：x becomes P01：x; replaceAll reads
                            // billNo as a regular expression.
                            message = message.replaceAll(billNo, personNumber);
                        }
                    } else {
                        // Results exist but none is keyed by this bill's number, so the bill is
                        // reported as a process exception.
                        message = String.format("%s：%s", personNumber, ResManager.loadKDString("流程异常", "RegRemindConfirmDelayOp_0", "hr-hdm-opplugin"));
                    }
                }
            }
            if (HRStringUtils.isEmpty(message)) {
                successDataEntities.add(dataEntity);
            } else {
                // The error is tied to the bill id at FatalError level, so it is reported against
                // that bill.
                OperateErrorInfo operateErrorInfo = new OperateErrorInfo("remindconfirmdelay", ErrorLevel.FatalError, businessKey);
                operateErrorInfo.setMessage(message);
                this.getOperationResult().addErrorInfo(operateErrorInfo);
            }
        }
        // E.g. 3 bills with 2 successes gives false.
        boolean isSuccess = successDataEntities.size() == dataEntities.length;

        this.getOperationResult().setSuccess(isSuccess);
        // Only the successful bills are passed on, and with any failure the operation is also
        // cancelled.
        args.setDataEntities(successDataEntities.toArray(new DynamicObject[0]));
        args.setCancelOperation(!isSuccess);
    }
}
