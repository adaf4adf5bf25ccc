/*
 * Terminates part-time bills. A validator limits which bills may be terminated, using failure ids
 * passed in the operation option or, when a single bill is submitted, a check by
 * ParttimeServiceHelper. Inside the operation transaction, each bill's running workflow is
 * abandoned and its shared-service task ended, then its statuses are set to terminated and all
 * bills are saved. After the transaction, a discard-schedule person change is recorded for the
 * same bills.
 */
package kd.hr.hdm.opplugin.parttime;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.parttime.ParttimeServiceHelper;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hdm.business.domain.service.hssc.IHSSCService;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

/**
 * <p>终止兼职异动单</p>
 */
public class PartBillDiscardOp extends PartBaseOp {

    private static final Log LOGGER = LogFactory.getLog(PartBillDiscardOp.class);

	/**
	 * Bill states treated as still in a process; only these lead to the workflow and
	 * shared-service termination in discardWorkFlow.
	 */
	private static final Set<String> INPROCESS_BILLSTATUS = Arrays.stream(new String[]{"B", "G", "D"}).collect(Collectors.toSet());

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                OperateOption option = getOption();
                // A caller that sets the "success" variable skips every check below, including the
                // single-bill check.
                if (option.containsVariable("success")) {
                    return;
                }
                // failIds carries a JSON set of bill ids already found not terminable; each data
                // entity whose primary key is in it gets the error.
                if (option.containsVariable("failIds")) {
                    String fails = option.getVariableValue("failIds");
                    if (!StringUtils.isEmpty(fails)) {
                        Set<Long> failIds = SerializationUtils.fromJsonString(fails, Set.class);
                        for (ExtendedDataEntity dataEntity : dataEntities) {
                            Long pkValue = (Long) dataEntity.getDataEntity().getPkValue();
                            if (failIds.contains(pkValue)) {
                                addErrorMessage(dataEntity, ResManager.loadKDString("只能终止单据状态为“待重新提交”“已提交”“审批中”“审批通过”且兼职流程状态为“兼职流程中”的单据。", "PartBillDiscardOp_0", "hr-hdm-opplugin", new Object[0]));
                            }
                        }
                    }
                }
                // The service check runs only when exactly one bill is submitted; with several
                // bills and no failIds variable, no bill is checked here.
                if (dataEntities.length == 1){
                    Set<Long> failIds = ParttimeServiceHelper.validateTerminateFlow(new Object[]{dataEntities[0].getDataEntity().getPkValue()});
                    if (failIds.isEmpty()) {
                        return;
                    }
                    addErrorMessage(dataEntities[0], ResManager.loadKDString("只能终止单据状态为“待重新提交”“已提交”“审批中”“审批通过”且兼职流程状态为“兼职流程中”的单据。", "PartBillDiscardOp_0", "hr-hdm-opplugin", new Object[0]));
                }
            }

        });
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs event) {
        super.afterExecuteOperationTransaction(event);
        DynamicObject[] bills = event.getDataEntities();
        // 触发事务
        PerChgBizUtils.personChangeRecord(bills, PerChgBizOperateType.CHGOPERATION_DISCARDSCHEDULE);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs event) {
        super.beginOperationTransaction(event);
        DynamicObject[] bills = event.getDataEntities();
        for (DynamicObject bill : bills){
			// discardWorkFlow must run before billstatus changes, since it decides from the
			// current status whether a process is running; once set to F, the bill would no longer
			// match B, G or D.
			discardWorkFlow(bill);
            // A bill already in state C keeps that bill status and every other bill becomes F,
            // while auditstatus and parttimestatus change for all bills.
            if (!HRStringUtils.equals(bill.getString("billstatus"), "C")) {
                bill.set("billstatus", "F");
            }
            bill.set("auditstatus", "F");
            bill.set("parttimestatus",
                    "-1");
        }
        ParttimeApplyRepository.getInstance().update(bills);
    }

	/**
	 * 单据处于流程中状态时，终止其共享服务任务并废弃工作流实例
	 * @param partTimeBill
	 */
    private void discardWorkFlow(DynamicObject partTimeBill) {
        String billStatus = partTimeBill.getString("billstatus");
        if(INPROCESS_BILLSTATUS.contains(billStatus)){
            String billId = partTimeBill.get("id").toString();
            Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(billId);
            // A null or zero instance id means there is no process to abandon, so the
            // shared-service task is left alone too.
            if (Objects.isNull(instanceId) || instanceId.equals(0L)){
                return;
            }
            // TX.notSupported runs the termination outside the operation transaction, so a
            // rollback of the operation does not undo it; any exception is only logged, and the
            // discard carries on.
            try (TXHandle txHandle = TX.notSupported()) {
                LOGGER.info("PartBill terminate work flow , instanceid : [{}]", instanceId);
                // 终止共享服务任务
                IHSSCService.getInstance().terminateSSCTask(partTimeBill);
                // 废弃流程实例
                WorkflowServiceHelper.abandon(instanceId);
            } catch (Exception e) {
                LOGGER.error(e);
            }
        }
    }
}
