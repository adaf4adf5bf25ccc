/*
 * Operations on a single transfer bill: immediate save, setting the bmainorg business unit field,
 * and reloading by id. getInstance delegates to TransferBillServiceImpl.getInstance.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBillServiceImpl;

/**
 * 调动单服务
 *
 */
public interface ITransferBillService {

    static ITransferBillService getInstance() {
        return TransferBillServiceImpl.getInstance();
    }

    /**
     * 立即保存调动单（状态等字段）
     */
    void update(List<DynamicObject> bills);

    /**
     * 设置人事业务主体 bmainorg
     */
    void setBMainOrg(DynamicObject bill);

    /**
     * 按 id 重新读取调动单
     */
    DynamicObject queryOne(String selectFields, long id);
}
