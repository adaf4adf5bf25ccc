/*
 * Handles a passed workflow audit in two phases that share the effectBillArray field. Inside the
 * transaction, the bill service's auditPassEvent returns the bills that take effect. After the
 * transaction, those bills are reloaded by id and passed to personChangeOfPart to generate person
 * changes. The after hook relies on the begin hook having filled the field first.
 */
package kd.hr.hdm.opplugin.parttime;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;

/**
 * 工作流审批通过操作插件
 */
public class WFAuditPassOp extends PartBaseOp {

    /**
     * Holds the bills returned by auditPassEvent; it is set in beginOperationTransaction and read
     * in afterExecuteOperationTransaction.
     */
    private DynamicObject[] effectBillArray;

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        addCommonFields(fieldKeys);
        fieldKeys.add("apositiontype");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        effectBillArray = IParttimeBillService.getInstance().auditPassEvent(bills);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // An empty result means there is nothing to reload and no change is generated.
        if (effectBillArray.length == 0) {
            return;
        }
        Set<Long> effectBillIds = Arrays.stream(effectBillArray)
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toSet());
        // The bills are reloaded by id so personChangeOfPart gets them as stored; duplicate ids
        // collapse in the set.
        DynamicObject[] effectBills = ParttimeApplyRepository.getInstance().load(new QFilter("id", "in", effectBillIds).toArray());

        //生成异动
        PerChgBizUtils.personChangeOfPart(effectBills);
    }

}
