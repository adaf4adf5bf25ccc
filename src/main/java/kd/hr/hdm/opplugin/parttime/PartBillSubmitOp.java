package kd.hr.hdm.opplugin.parttime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hdm.opplugin.parttime.validator.PartBillPChHrImportValidator;
import kd.hr.hdm.opplugin.parttime.validator.PartBillPChImportValidator;
import kd.hr.hdm.opplugin.parttime.validator.PartBillPChValidator;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

import org.apache.commons.lang3.time.StopWatch;

/**
 * Submit operation. It validates with PartBillPChValidator and its two import validators and
 * queues an add-new person change record; it effects nothing.
 */
public class PartBillSubmitOp extends PartBaseOp {

	private static final Log LOGGER = LogFactory.getLog(PartBillSubmitOp.class);

	private final static int CORE_THREAD = Runtime.getRuntime().availableProcessors();

	private final static int MAX_THREAD = CORE_THREAD * 5;

	private static final String APP_ID = "hr";

	/**
	 * One pool shared by every instance. Core threads equal the processor count and the maximum is
	 * five times that.
	 */
	private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool(
		"partBillSubmitExecutor-Thread", CORE_THREAD, MAX_THREAD, APP_ID);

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
		// Runs asynchronously, outside this transaction. The stopwatch measures only the queuing,
		// not the recording itself.
		THREAD_POOL.execute(() -> PerChgBizUtils.personChangeRecord(bills, PerChgBizOperateType.CHGOPERATION_ADDNEW));
		stopWatch.stop();
		LOGGER.info("doSubmitAndEffect finish ,cost time :{}", stopWatch.getNanoTime());
	}
}
