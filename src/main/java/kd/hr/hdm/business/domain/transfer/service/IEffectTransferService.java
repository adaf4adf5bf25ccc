/*
 * Contract for making a transfer bill effective, either from a stored id or from an already loaded
 * bill. getInstance returns EffectTransferServiceImpl's shared instance.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.impl.EffectTransferServiceImpl;

/**
 * 调动生效
 *
 */
public interface IEffectTransferService {

    static IEffectTransferService getInstance() {
        return EffectTransferServiceImpl.getInstance();
    }

    /**
     * 按 id 读取调动单并执行生效
     */
    void executeEffectTransfer(long billId);

    /**
     * 调动单生效：标记为已生效，人员异动生效到任职信息
     */
    void effectTransfer(DynamicObject bill);
}
