/*
 * When a workflow audit does not pass, sets parttimestatus to "-1" on every bill, saves the bills
 * and records a person change with the CHGOPERATION_DISCARDSCHEDULE type, all at the start of the
 * operation transaction.
 */
package kd.hr.hdm.opplugin.parttime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

public class WFAuditNotPassOp extends PartBaseOp {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        //修改状态
        for (DynamicObject bill : bills) {
            bill.set("parttimestatus", "-1");
        }
        // The status change is saved before the change record is written.
        ParttimeApplyRepository.getInstance().update(bills);
        PerChgBizUtils.personChangeRecord(bills,PerChgBizOperateType.CHGOPERATION_DISCARDSCHEDULE);
    }
}
