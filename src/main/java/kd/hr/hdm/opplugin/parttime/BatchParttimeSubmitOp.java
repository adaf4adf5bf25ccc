/*
 * Submits batch part-time bills without effecting them: inside the operation transaction, each
 * batch bill's entries get an add-new person change record, and then the batch bill is flagged as
 * submitted.
 */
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
        DynamicObject[] batchParttimeBills = event.getDataEntities();
        for (DynamicObject batchParttimeBill : batchParttimeBills) {
            DynamicObjectCollection entryentity = batchParttimeBill.getDynamicObjectCollection(
                    "entryentity");
            // The entry collection is copied into an array of the same size because
            // personChangeRecord takes an array.
            DynamicObject[] parttimeBills = new DynamicObject[entryentity.size()];
            entryentity.toArray(parttimeBills);
            // Recorded inside the operation transaction: a failure fails the submit, and a rollback
            // takes the record back with the submit flag.
            PerChgBizUtils.personChangeRecord(parttimeBills, PerChgBizOperateType.CHGOPERATION_ADDNEW);
            batchParttimeBill.set("issubmit", "1");
        }
    }
}
