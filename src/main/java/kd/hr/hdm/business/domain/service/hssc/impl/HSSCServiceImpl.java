/*
 * Terminates a bill's shared-service task by passing only the bill id to
 * HSSCTaskServiceHelper.terminateTask; no other bill field is read.
 */
package kd.hr.hdm.business.domain.service.hssc.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.service.hssc.IHSSCService;
import kd.hr.hssc.business.servicehelper.HSSCTaskServiceHelper;

/**
 * 共享服务实现
 */
public class HSSCServiceImpl implements IHSSCService {

    @Override
    public void terminateSSCTask(DynamicObject bill) {
        HSSCTaskServiceHelper.terminateTask(bill.getLong("id"));
    }
}
