/*
 * Submits batch transfer bills for effect in two phases that share the effectBillList field.
 * Inside the transaction, every header is marked C in auditstatus and billstatus. The stored
 * transfer bills behind all its entries are reloaded and set to the to-effect status with the same
 * C values. They are then saved with batchUpdate, given a staffing reservation and queued in
 * effectBillList. After the transaction, a pooled thread walks the queued bills: those that
 * dayBefore places before the current time take effect one by one, and the rest get a
 * person-change notice instead. beginOperationTransaction must therefore run before
 * afterExecuteOperationTransaction on the same instance.
 */
package kd.hr.hdm.opplugin.transfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.IEffectTransferService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;

/**
 * 批量调动未生效提交生效
 *
 */
public class BatchTransferSubmitEffectOp extends HRDataBaseOp {

    // 异步执行生效的线程池
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool(
            "kd.hr.hdm.opplugin.transfer.BatchTransferSubmitEffectOp",
            5, 1000);

    // 事务提交后才执行生效的调动单
    private final List<DynamicObject> effectBillList = new ArrayList<>();

    /**
     * 预置字段值
     *
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("entryentity");
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
        fieldKeys.addAll(TransferStaffService.getInstance().getMapFieldSet());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        List<DynamicObject> transferBillCollection = new ArrayList<>();
        for (DynamicObject batchTransferBill : dataEntities) {
            if (null == batchTransferBill) {
                continue;
            }
            // Entries from all headers are pooled so the stored bills can be reloaded with one
            // query by entry id.
            transferBillCollection.addAll(batchTransferBill.getDynamicObjectCollection("entryentity"));

            batchTransferBill.set("auditstatus", "C");
            batchTransferBill.set("billstatus", "C");
        }
        // The reload selects the properties TransferStaffService names, so the reservation and
        // effect steps that follow see those fields.
        List<DynamicObject> transferBillList = Arrays.asList(TransferBillRepository.getInstance()
                .query(TransferStaffService.getInstance().getSelectProperties(),
                        transferBillCollection.stream().map(transferBill -> transferBill.getLong("id")).collect(Collectors.toList())
        ));

        transferBillList.forEach(transferBill -> {
            transferBill.set("transferstatus", TransferStatusEnum.TO_EFFECT.getStatus());
            transferBill.set("auditstatus", "C");
            transferBill.set("billstatus", "C");
        });
        TransferBillRepository.getInstance().batchUpdate(transferBillList);
        createOccupyStaff(transferBillList);            //同步创建编制
        effectBillList.addAll(transferBillList);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // The effect work runs on a shared pool after the transaction, so the operation returns
        // before any bill takes effect and exceptions inside the task do not reach the operation.
        THREAD_POOL.execute(() -> {
            //执行生效
            effectTransfer(effectBillList);
        });
    }

    /**
     * 占位用人计划人数
     *
     * @param transferBillList
     */
    private void createOccupyStaff(List<DynamicObject> transferBillList) {
        TransferStaffService.getInstance().occupyStaff(transferBillList, false);
    }

    /**
     * 判断是否要执行生效，通过生效日期判断
     *
     * @param transferBill
     * @return
     */
    private boolean isEffectTransfer(DynamicObject transferBill) {
        Calendar now = Calendar.getInstance();
        return HRDateTimeUtils.dayBefore(transferBill.getDate("realitydate"), now.getTime());
    }

    /**
     * 逐条生效
     *
     * @param transferBillList
     */
    private void effectTransfer(List<DynamicObject> transferBillList) {
        List<DynamicObject> sendMsgDyList = new ArrayList<>();
        transferBillList.forEach(transferBill -> {
            // Bills whose effect date has not passed are gathered and notified in one batch call
            // after the loop; that call is made even when the list is empty.
            if (isEffectTransfer(transferBill)) {
                IEffectTransferService.getInstance().effectTransfer(transferBill);
            } else {
                //未生效的单据发送人员变动通知
                sendMsgDyList.add(transferBill);
            }

        });
        ITransferPersonChangeService.getInstance().executeBatchPersonChangeNotice(sendMsgDyList,
                PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_CREATE);
    }

}
