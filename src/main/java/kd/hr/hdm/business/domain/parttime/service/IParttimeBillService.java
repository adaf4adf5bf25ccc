/*
 * Part-time bill services: leader lookup, approval with immediate effect, dark-position requests
 * and fill-back, and version-to-business id conversion. getInstance returns a new
 * ParttimeBillServiceImpl each time.
 */
package kd.hr.hdm.business.domain.parttime.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.parttime.service.impl.ParttimeBillServiceImpl;

/**
 * 兼职单据服务
 */
public interface IParttimeBillService {

    static IParttimeBillService getInstance() {
        return new ParttimeBillServiceImpl();
    }

    /**
     * 按规则从人员信息获取直接上级
     *
     * @param params 每行一个入参，person 为虚拟人员id
     * @return 虚拟人员id -> 上级列表（每行含 person.id）
     */
    Map<Long, List<Map<String, Object>>> getLeaderByRuleFromHRPI(List<Map<String, Object>> params);

    /**
     * 审批通过：单据置为审批通过并保存，生效日期不晚于今天的立即生效
     *
     * @return 立即生效的单据，没有时为空数组
     */
    DynamicObject[] auditPassEvent(DynamicObject[] bills);

    /**
     * 创建动态异动字段行映射：按职位（job）或标准岗位（standardposition）任职的单据各一行，用于获取暗岗位
     */
    List<Map<String, Object>> createReqList(DynamicObject[] effectBills);

    /**
     * 把获取到的暗岗位回写到单据的兼职岗位
     */
    void fillTheDarkPosition(DynamicObject[] effectBills, Map<String, Object> darkPositionResult);

    /**
     * 多版本基础资料由版本id转为业务id
     */
    void changeToBoId(DynamicObject[] bills);

    /**
     * Single-bill form used by the array overload for each bill.
     */
    void changeToBoId(DynamicObject bill);
}
