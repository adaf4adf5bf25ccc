package kd.hr.hdm.opplugin.parttime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hdm.opplugin.parttime.validator.PartBillPChHrImportValidator;
import kd.hr.hdm.opplugin.parttime.validator.PartBillPChImportValidator;
import kd.hr.hdm.opplugin.parttime.validator.PartBillPChValidator;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

import org.apache.commons.lang3.time.StopWatch;

/**
 * Submit operation. It validates with PartBillPChValidator and its two import validators and
 * records an add-new person change; it effects nothing.
 */
public class PartBillSubmitOp extends PartBaseOp {

	private static final Log LOGGER = LogFactory.getLog(PartBillSubmitOp.class);

	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		args.addValidator(new PartBillPChValidator());
		args.addValidator(new PartBillPChImportValidator());
		args.addValidator(new PartBillPChHrImportValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs event) {
		doSubmitAndEffect(event);
	}

	private void doSubmitAndEffect(BeginOperationTransactionArgs event) {
		StopWatch stopWatch = new StopWatch("doSubmitAndEffect start");
		stopWatch.start();
		DynamicObject[] bills = event.getDataEntities();
		// Recorded inside the operation transaction, so a rollback takes it back and a failure
		// fails the submit.
		PerChgBizUtils.personChangeRecord(bills, PerChgBizOperateType.CHGOPERATION_ADDNEW);
		stopWatch.stop();
		LOGGER.info("doSubmitAndEffect finish ,cost time :{}", stopWatch.getNanoTime());
	}
}
