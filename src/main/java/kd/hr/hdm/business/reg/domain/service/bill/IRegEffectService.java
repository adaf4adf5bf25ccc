/*
 * Contract for writing approved regularization results. updateReg copies bill status to the
 * employee's progress row. effectReg and delayReg first change the archive or the employee, then
 * call updateReg themselves.
 */
package kd.hr.hdm.business.reg.domain.service.bill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.reg.domain.service.bill.impl.RegEffectServiceImpl;

/**
 * 转正结果的登记、生效与延期
 *
 */
public interface IRegEffectService {

    static IRegEffectService getInstance() {
        return new RegEffectServiceImpl();
    }

    /**
     * 更新登记信息：把单据当前的状态与生效日期写到员工的转正进度上
     */
    void updateReg(List<DynamicObject> bills);

    /**
     * Varargs form of the list method.
     */
    void updateReg(DynamicObject... bills);

    /**
     * 数据生效：主人事档案改为转正后用工关系状态并记下转正日期，单据同步完成
     */
    void effectReg(List<DynamicObject> bills);

    /**
     * Wraps the bill in a one-element list.
     */
    void effectReg(DynamicObject bill);

    /**
     * 延期处理：员工的试用期改为延长后的试用期
     */
    void delayReg(List<DynamicObject> bills);

    void delayReg(DynamicObject bill);
}
