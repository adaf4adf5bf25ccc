/*
 * Unsubmit operation plugin. It loads the originator, status, stage, workflow and position-related
 * fields on each transfer bill. When the operation transaction begins, it passes all bills at once
 * to ITransferOperationService.uncommitTransfer, which does the actual withdrawal.
 */
package kd.hr.hdm.opplugin.transfer;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.domain.transfer.service.ITransferOperationService;

public class TransferUnSubmitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("originator");
        fieldKeys.add("transferstatus");
        fieldKeys.add("transferstage");
        fieldKeys.add("transferinstatus");
        fieldKeys.add("transferoutstatus");
        fieldKeys.add("workflowflag");
        fieldKeys.add("issubmit");
        fieldKeys.add("person");
        fieldKeys.add("bdepemp");
        fieldKeys.add("arealityorg");
        fieldKeys.add("arealityposition");
        fieldKeys.add("arealityjob");
        fieldKeys.add("laborreltype");
        fieldKeys.add("realitydate");
        fieldKeys.add("bjob");
        fieldKeys.add("bposition");
        fieldKeys.add("borg");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // The base-class step runs first, before any bill is handed to the service.
        super.beginOperationTransaction(args);
        // 获取调动单据
        DynamicObject[] billDys = args.getDataEntities();
        // The service instance is fetched once and the whole array goes over in one list, so all
        // bills are handled in a single call rather than one call per bill.
        ITransferOperationService transferOperationService = ITransferOperationService.getInstance();
        // 取消提交调动单据
        transferOperationService.uncommitTransfer(Arrays.asList(billDys));
    }
}
