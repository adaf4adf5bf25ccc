/*
 * Decides which part-time bills may be terminated. A bill qualifies only while its bill status is
 * in the allowed set and its part-time status is still the in-flow value.
 */
package kd.hr.hdm.business.domain.parttime;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;

/**
 * 兼职单据业务规则
 */
public class ParttimeServiceHelper {

    /**
     * 可终止的单据状态：待重新提交、已提交、审批中、审批通过
     */
    private static final Set<String> TERMINATE_BILLSTATUS = new HashSet<>(Arrays.asList("G", "B", "D", "C"));

    /**
     * 兼职状态：兼职流程中（未生效）
     */
    private static final String PARTTIME_IN_FLOW = "0";

    /**
     * 校验能否终止
     *
     * @return 不能终止的单据id，都能终止时为空
     */
    public static Set<Long> validateTerminateFlow(Object[] billIds) {
        // Every id starts as failing and is removed only when its loaded bill passes, so ids that
        // load no bill stay failing. Going through String.valueOf lets Long, Integer or numeric
        // String ids convert alike.
        Set<Long> failIds = Arrays.stream(billIds).map(id -> Long.valueOf(String.valueOf(id)))
                .collect(Collectors.toSet());
        DynamicObject[] bills = ParttimeApplyRepository.getInstance().load(new QFilter("id", "in", billIds).toArray());
        for (DynamicObject bill : bills) {
            // Both conditions must hold. For example, status "C" with parttimestatus "1" stays in
            // the returned set.
            if (TERMINATE_BILLSTATUS.contains(bill.getString("billstatus"))
                    && PARTTIME_IN_FLOW.equals(bill.getString("parttimestatus"))) {
                failIds.remove(bill.getLong("id"));
            }
        }
        return failIds;
    }
}
