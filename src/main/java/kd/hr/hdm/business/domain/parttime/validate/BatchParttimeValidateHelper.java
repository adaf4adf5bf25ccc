/*
 * Marks duplicate part-time rows within one batch. The duplicate key depends on the part-time
 * strategy: per person and department when its dimension is org, otherwise per person, department
 * and post. ParttimeValidateHelper.markRepeat does the marking.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.parttime.entity.DataValidate;

/**
 * 批量兼职校验
 */
public class BatchParttimeValidateHelper {

    /**
     * 兼职策略：dimension 为 org 时同一人员在一个兼职部门只能兼职一次，否则按兼职部门与任职判断
     */
    private static final HRBaseServiceHelper STRATEGY_HELPER = new HRBaseServiceHelper("hdm_parttimestrategy");

    /**
     * 校验重复，有重复则根据兼职策略维度判断是否可以添加
     */
    public static void validateRepeatParttimeBill(List<DataValidate<DynamicObject>> dataValidates) {
        DynamicObject strategy = STRATEGY_HELPER.queryOne("dimension", new QFilter[0]);
        // A missing strategy, or any dimension other than org, falls back to the post key.
        boolean byOrg = strategy != null && "org".equals(strategy.getString("dimension"));
        ParttimeValidateHelper.markRepeat(dataValidates,
                byOrg ? ParttimeValidateHelper::orgKey : ParttimeValidateHelper::postKey);
    }
}
