/*
 * When a workflow rejects a bill back to submission, records a person change for the operation's
 * bills with the CHGOPERATION_DISCARDSCHEDULE type once the transaction ends, after the parent's
 * own end handling.
 */
package kd.hr.hdm.opplugin.parttime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

public class WFRejectToSubmitOp extends PartBaseOp {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs event) {
        super.endOperationTransaction(event);
        DynamicObject[] bills = event.getDataEntities();
        PerChgBizUtils.personChangeRecord(bills,PerChgBizOperateType.CHGOPERATION_DISCARDSCHEDULE);
    }
}
