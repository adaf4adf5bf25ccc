/*
 * Drives the batch part-time bill through workflow operations and keeps each linked part-time
 * sub-bill in step. Inside the transaction, the operation key chooses the header bill status and
 * the status, audit status and sometimes part-time status written to the sub-bills. Sub-bills
 * whose part-time status is "-1" are always skipped. After the transaction, a rejection records
 * discarded person changes for the entries' sub-bills. An approval runs person-change handling for
 * the bills that auditPassEvent returned, carried over from the first phase in effectBillArray.
 */
package kd.hr.hdm.opplugin.parttime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

/**
 * @Description 兼职单相关操作
 */
public class BatchParttimeEventOp extends HRDataBaseOp {

    /**
     * This field is filled only by the wfauditpass branch of beginOperationTransaction and read by
     * the same branch of afterExecuteOperationTransaction, so both phases must run on the same
     * instance.
     */
    private DynamicObject[] effectBillArray;

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs event) {
        List<String> fieldKeys = event.getFieldKeys();
        // entryentity must be loaded, because the entries' primary keys are the ids used to load
        // the linked sub-bills.
        fieldKeys.addAll(Arrays.asList("id", "billstatus", "entryentity", "issubmit"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // The base handling runs before any status is changed for the operation key.
        super.beginOperationTransaction(e);

        DynamicObject[] batchPartBills = e.getDataEntities();
        switch (e.getOperationKey()) {
            case "unsubmit":
                // 反提交
                unSubmit(batchPartBills);
                break;
            case "wfrejecttosubmit":
                // 审批驳回
                auditReject(batchPartBills);
                break;
            case "wfauditnotpass":
                // 审批不同意
                auditDisagree(batchPartBills);
                break;
            case "wfauditpass":
                // 审批同意
                List<DynamicObject> dynamicObjects = auditPass(batchPartBills);
                // The list is kept as an array for the after-transaction phase, where its ids are
                // reloaded.
                this.effectBillArray = dynamicObjects.toArray(new DynamicObject[0]);
                break;
            default:
                break;
        }

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] batchBills = e.getDataEntities();
        List<DynamicObjectCollection> dynamicObjectCollectionList = Arrays.stream(batchBills)
            .map(batchBill -> batchBill.getDynamicObjectCollection("entryentity")).collect(Collectors.toList());
        // Primary keys from the entries of every batch bill go into one list, so a single query
        // loads all the sub-bills.
        List<Object> pkValueList = new ArrayList<>();
        dynamicObjectCollectionList
            .forEach(dynamicObjectCollection -> dynamicObjectCollection.forEach(dynamicObject -> {
                pkValueList.add(dynamicObject.getPkValue());
            }));
        // 查询分录单据
        DynamicObject[] partBills = ParttimeApplyRepository.getInstance()
            .load(new QFilter[] {new QFilter("id", "in", pkValueList)});
        switch (e.getOperationKey()) {
            case "wfrejecttosubmit":
                // Sub-bills ended for an external reason ("-1") were left untouched, so are their changes.
                PerChgBizUtils.personChangeRecord(Arrays.stream(partBills)
                    .filter(bill -> !"-1".equals(bill.getString("parttimestatus"))).toArray(DynamicObject[]::new),
                    PerChgBizOperateType.CHGOPERATION_DISCARDSCHEDULE);
                break;
            case "wfauditpass":
                // 生效单据的人员变动处理
                Set<Long> effectBillIds =
                    Arrays.stream(effectBillArray).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
                DynamicObject[] effectBills =
                    ParttimeApplyRepository.getInstance().load(new QFilter("id", "in", effectBillIds).toArray());
                PerChgBizUtils.personChangeOfPart(effectBills);
                break;
            default:
                break;
        }

    }

    /**
     * Withdraws the submission. The header returns to "A" with issubmit "0", and the sub-bills go
     * to bill status "A" and audit status "A". Passing null for the part-time status leaves it as
     * it was. The sub-bills are updated and their scheduled person changes are discarded.
     */
    private void unSubmit(DynamicObject[] batchPartBills) {
        Arrays.stream(batchPartBills).forEach(temp -> {
            // 批量兼职主单状态更新为创建
            temp.set("billstatus", "A");
            // 更新是否提交/审批状态状态：0 未提交 1已提交
            temp.set("issubmit", "0");
            DynamicObject[] bills =
                setParttimeBillStatusByBatchPart(temp, "A", null, "A");
            // 更新兼职分录子单据的单据状态、审批状态
            ParttimeApplyRepository.getInstance().update(bills);
            PerChgBizUtils.personChangeRecord(bills, PerChgBizOperateType.CHGOPERATION_DISCARDSCHEDULE);
        });
    }

    /**
     * On a "not pass" decision, the header and sub-bills get bill status "E", and the sub-bills
     * get audit status "C" and part-time status "-1". The scheduled person changes are then
     * discarded.
     */
    private void auditDisagree(DynamicObject[] batchPartBills) {
        Arrays.stream(batchPartBills).forEach(temp -> {
            temp.set("billstatus", "E");
            DynamicObject[] bills =
                setParttimeBillStatusByBatchPart(temp, "E", "-1", "C");
            ParttimeApplyRepository.getInstance().update(bills);
            PerChgBizUtils.personChangeRecord(bills, PerChgBizOperateType.CHGOPERATION_DISCARDSCHEDULE);
        });
    }

    private DynamicObject[] setParttimeBillStatusByBatchPart(DynamicObject batchPart, String targetBillStatus,
        String parttimeStatus, String targetAuditStatus) {
        DynamicObjectCollection entryEntity = batchPart.getDynamicObjectCollection("entryentity");
        // 获取分录关联的兼职单
        DynamicObject[] bills = this.getParttimeBillById(entryEntity);
        List<DynamicObject> billList = new ArrayList<>(Arrays.asList(bills));
        Iterator<DynamicObject> iterator = billList.iterator();
        while (iterator.hasNext()) {
            DynamicObject bill = iterator.next();
            // 兼职结束-外部原因 不同步结果
            String originParttimeStatus = bill.getString("parttimestatus");
            // A sub-bill already at "-1" is removed from the result, so the caller neither updates
            // it nor records changes for it. For example, three entries with one at "-1" return
            // two bills.
            if ("-1".equals(originParttimeStatus)) {
                iterator.remove();
                continue;
            }
            // 设置单据状态、审核状态
            bill.set("billstatus", targetBillStatus);
            bill.set("auditstatus", targetAuditStatus);
            // A null or empty parttimeStatus leaves the sub-bill's part-time status unchanged.
            if (HRStringUtils.isNotEmpty(parttimeStatus)) {
                bill.set("parttimestatus", parttimeStatus);
            }

        }
        return billList.toArray(new DynamicObject[0]);
    }

    /**
     * The sub-bills are given status "C" and passed to auditPassEvent without a direct update
     * here. The bills it returns are gathered across all batch bills for later person-change
     * handling.
     */
    private List<DynamicObject> auditPass(DynamicObject[] batchPartBills) {
        List<DynamicObject> effectBills = new ArrayList<>();
        Arrays.stream(batchPartBills).forEach(temp -> {
            // 兼职主表设置审核成功的状态
            temp.set("billstatus", "C");
            DynamicObject[] bills =
                setParttimeBillStatusByBatchPart(temp, "C", null, "C");
            DynamicObject[] dynamicObjects = IParttimeBillService.getInstance().auditPassEvent(bills);
            effectBills.addAll(Arrays.asList(dynamicObjects));
        });
        return effectBills;
    }

    /**
     * A rejection back to the submitter sets bill status "G" on the header and sub-bills, with
     * audit status "A" on the sub-bills. Person-change discarding for this key happens after the
     * transaction instead.
     */
    private void auditReject(DynamicObject[] batchPartBills) {
        Arrays.stream(batchPartBills).forEach(temp -> {
            temp.set("billstatus", "G");
            DynamicObject[] bills =
                setParttimeBillStatusByBatchPart(temp, "G", null, "A");
            ParttimeApplyRepository.getInstance().update(bills);
        });
    }

    private DynamicObject[] getParttimeBillById(DynamicObjectCollection dynamicObjectCollection) {
        // 获取分录单据Id的集合
        List<Object> pkValueIdList =
            dynamicObjectCollection.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());

        // One query loads every sub-bill whose id is among the entries' primary keys.
        QFilter qFilter = new QFilter("id", "in", pkValueIdList);
        // 查询分录单据对应的兼职兼岗主业务单据
        return ParttimeApplyRepository.getInstance().load(new QFilter[] {qFilter});
    }

}
