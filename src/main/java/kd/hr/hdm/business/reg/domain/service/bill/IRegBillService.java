/*
 * Contract for moving regularization bills through submit, the approval outcomes and rejection,
 * plus the side records each step leaves: trace rows, employee progress and sync status. Locking
 * is split across two calls: beforeBeginTransactionValidateProcessIn takes a per-person lock and
 * releaseDLock gives it back, so every successful call needs a matching release.
 */
package kd.hr.hdm.business.reg.domain.service.bill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.reg.domain.service.bill.impl.RegBillServiceImpl;
import kd.hr.hdm.common.parttime.entity.DataValidate;

/**
 * 转正单的提交、审批与状态处理
 *
 */
public interface IRegBillService {

    /**
     * Creates a new object on each call. The lock map in the implementation is static, so locks
     * taken through one instance are seen by all instances in the process.
     */
    static IRegBillService getInstance() {
        return new RegBillServiceImpl();
    }

    /**
     * 提交单据：已提交状态、待登记，状态写到库中同 id 的转正单（批量单的分录即转正单），生成流转记录 1010
     */
    void executeSubmit(DynamicObject[] bills);

    /**
     * 事务前校验：给单据的人员加锁，人员已有在途转正单时抛出业务异常（锁由调用方 releaseDLock 释放）
     */
    void beforeBeginTransactionValidateProcessIn(DynamicObject bill);

    /**
     * 释放单据加的人员锁
     */
    void releaseDLock(DynamicObject bill);

    /**
     * 批量校验转正人员是否有在途流程，不通过的记在各自的校验上下文上
     */
    void doBatchValidateBillInProcess(List<DataValidate<DynamicObject>> dataValidates);

    /**
     * 生成流转记录（hdm_regtrace），每张单据一行
     */
    void syncRegTrace(DynamicObject[] bills, String traceStatus);

    /**
     * 同步员工的转正进度状态
     */
    void syncRegProcess(DynamicObject[] bills, String processStatus);

    /**
     * 设置已保存单据的同步状态
     */
    void updateSyncStatus(List<DynamicObject> bills, String syncStatus);

    /**
     * 审批通过：审批通过状态，并按转正意见、类别与生效日期定出转正状态
     */
    void executeAuditPassed(DynamicObject bill);

    /**
     * Array form applies the single-bill rule to each bill in turn.
     */
    void executeAuditPassed(DynamicObject[] bills);

    /**
     * 批量审批通过，状态同时写到库中同 id 的转正单
     */
    void batchExecuteAuditPassed(DynamicObject[] bills);

    /**
     * 审批不通过：审批不通过状态，转正状态回到待登记
     */
    void executeAuditNotPassed(DynamicObject[] bills);

    /**
     * 驳回到提交人：待重新提交
     */
    void executeAuditToSubmit(DynamicObject[] bills);

    /**
     * 驳回到编辑：回到暂存
     */
    void executeAuditToEdit(DynamicObject[] bills);
}
