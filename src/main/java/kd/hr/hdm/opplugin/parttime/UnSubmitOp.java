/*
 * After the unsubmit transaction ends, passes the operation's bills to
 * PerChgBizUtils.personChangeRecord with the CHGOPERATION_DISCARDSCHEDULE operate type.
 */
package kd.hr.hdm.opplugin.parttime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

public class UnSubmitOp extends PartBaseOp {
	@Override
	public void endOperationTransaction(EndOperationTransactionArgs event){
		// The parent's end-of-transaction handling runs before the change record is written.
		super.endOperationTransaction(event);
		DynamicObject[] bills = event.getDataEntities();
		PerChgBizUtils.personChangeRecord(bills,PerChgBizOperateType.CHGOPERATION_DISCARDSCHEDULE);
	}
}
