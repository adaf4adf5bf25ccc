package kd.hr.hdm.opplugin.parttime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

/**
 * <p>兼职异动批量提交</p>
 */
public class BatchParttimeSubmitOp extends BatchPartBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        doSubmit(args);
    }

    private void doSubmit(BeginOperationTransactionArgs event) {
        DynamicObject[] batchRegBills = event.getDataEntities();
        for (DynamicObject batchRegBill : batchRegBills) {
            DynamicObjectCollection entryentity = batchRegBill.getDynamicObjectCollection(
                    "entryentity");
            DynamicObject[] regBills = new DynamicObject[entryentity.size()];
            entryentity.toArray(regBills);
            // Recorded inside the operation transaction: a failure fails the submit, and a rollback
            // takes the record back with the submit flag.
            PerChgBizUtils.personChangeRecord(regBills, PerChgBizOperateType.CHGOPERATION_ADDNEW);
            batchRegBill.set("issubmit", "1");
        }
    }
}
