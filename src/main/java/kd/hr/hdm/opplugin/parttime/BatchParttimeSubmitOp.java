package kd.hr.hdm.opplugin.parttime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

/**
 * <p>兼职异动批量提交</p>
 */
public class BatchParttimeSubmitOp extends BatchPartBaseOp {

    private final static int CORE_THREAD = Runtime.getRuntime().availableProcessors();

    private final static int MAX_THREAD = CORE_THREAD * 5;

    private static final String APP_ID = "hr";

    /**
     * One pool shared by every instance of this op. Core threads equal the processor count and the
     * maximum is five times that; with 8 processors that is 8 and 40.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool(
            "BatchPartBillSubmitExecutor-Thread", CORE_THREAD, MAX_THREAD, APP_ID);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        doSubmit(args);
    }

    private void doSubmit(BeginOperationTransactionArgs event) {
        DynamicObject[] batchRegBills = event.getDataEntities();
        // Only the first batch bill's entry rows are submitted.
        DynamicObjectCollection entryentity = batchRegBills[0].getDynamicObjectCollection(
                "entryentity");
        DynamicObject[] regBills = new DynamicObject[entryentity.size()];
        entryentity.toArray(regBills);
        // Runs asynchronously on the pool after this method returns. An exception in the task does
        // not reach this operation or roll back the submit flag.
        THREAD_POOL.execute(() -> PerChgBizUtils.personChangeRecord(regBills, PerChgBizOperateType.CHGOPERATION_ADDNEW));
        batchRegBills[0].set("issubmit", "1");
    }
}
