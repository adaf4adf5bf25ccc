/*
 * Marks part-time apply bills as taking part in a workflow. It has the audit status, bill status,
 * isconpos and isexistsworkflow fields loaded. At the start of the transaction it sets
 * isexistsworkflow to true on every bill and saves them through ParttimeApplyRepository.
 */
package kd.hr.hdm.opplugin.parttime;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;

/**
 * 兼职申请-更新工作流参与标记
 *
 */
public class WFAuditPendingOp extends PartBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs event) {
        super.onPreparePropertys(event);
        List<String> fieldKeys = event.getFieldKeys();
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("isconpos");
        fieldKeys.add("isexistsworkflow");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        updateWorkFlowTag(args);
    }

    /**
     * 更新流程标识
     *
     * @param args args
     */
    private void updateWorkFlowTag(BeginOperationTransactionArgs args) {
        DynamicObject[] bills = args.getDataEntities();
        Arrays.stream(bills).forEach(effectBill -> effectBill.set("isexistsworkflow", true));
        // A single update call writes the flag for the whole batch.
        ParttimeApplyRepository.getInstance().update(bills);
    }
}
