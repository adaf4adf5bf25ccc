/*
 * Fills batch registration entries with their employee and person; getInstance returns the one
 * shared BatchRegServiceImpl.
 */
package kd.hr.hdm.business.application.reg.service;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hdm.business.application.reg.service.impl.BatchRegServiceImpl;

/**
 * 批量转正登记服务
 *
 */
public interface IBatchRegService {

    static IBatchRegService getInstance() {
        return BatchRegServiceImpl.getInstance();
    }

    /**
     * 填充批量单分录：按分录的员工加载员工及其人员
     *
     * @param entryentity 批量单分录，每行即一张登记单
     */
    void fillDynamicObjectCollection4Save(DynamicObjectCollection entryentity);
}
