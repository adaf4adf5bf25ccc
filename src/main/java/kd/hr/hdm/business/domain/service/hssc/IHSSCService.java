/*
 * Contract for terminating a bill's shared-service task. getInstance returns a new HSSCServiceImpl
 * each call.
 */
package kd.hr.hdm.business.domain.service.hssc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.service.hssc.impl.HSSCServiceImpl;

/**
 * 共享服务
 */
public interface IHSSCService {

    static IHSSCService getInstance() {
        return new HSSCServiceImpl();
    }

    /**
     * 终止单据的共享服务任务
     */
    void terminateSSCTask(DynamicObject bill);
}
