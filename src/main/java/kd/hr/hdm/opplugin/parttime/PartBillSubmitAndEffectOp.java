/*
 * Submits part-time bills and puts into effect those whose effect date is today or earlier. Inside
 * the operation transaction, doSubmitAndEffect picks the due bills and clears their workflow flag.
 * It then fills their dark positions from the job and standard-position services, calls
 * changeToBoId on them and records an add-new person change for the rest, keeping the due bills in
 * effectBillArray. After the transaction, for the submiteffect key, they are reloaded by id and
 * passed to PerChgBizUtils.personChangeOfPart.
 */
package kd.hr.hdm.opplugin.parttime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hdm.business.domain.parttime.external.IJobExternalService;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.transfer.service.external.PositionExternalService;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hdm.opplugin.parttime.validator.PartBillPChValidator;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

/**
 * <p>点击兼职异动提交并生效按钮操作</p>
 */
public class PartBillSubmitAndEffectOp extends PartBaseOp {

	private static final Log LOGGER = LogFactory.getLog(PartBillSubmitAndEffectOp.class);
	/**
	 * Due bills from the last doSubmitAndEffect call, replaced rather than appended on each call
	 * and read by afterExecuteOperationTransaction.
	 */
	private DynamicObject[] effectBillArray;

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs event) {
		// apositiontype and isexistsworkflow are loaded on top of the base fields;
		// isexistsworkflow is written for the due bills below.
		super.onPreparePropertys(event);
		List<String> fieldKeys = event.getFieldKeys();
		// 职位类别
		fieldKeys.add("apositiontype");
		fieldKeys.add("isexistsworkflow");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		// Only PartBillPChValidator is registered, since the base class's onAddValidators is not
		// called.
		args.addValidator(new PartBillPChValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		doSubmitAndEffect(args);
	}

	private void doSubmitAndEffect(BeginOperationTransactionArgs args) {
		DynamicObject[] bills = args.getDataEntities();
		// Both dates are cut to the day, so a bill dated today at 18:00 is due now, one dated
		// tomorrow is not, and a bill with no effect date is never due. Unlike the batch
		// operation, parttimestatus is not set here.
		DynamicObject[] effectBills = Arrays.stream(bills)
				.filter((bill) -> {
					// 扩充找到其符合执行生效条件的进行生效
					Date effectDate = bill.getDate("effectdate");
					if (null == effectDate){
						return false;
					}
					effectDate = HRDateTimeUtils.truncateDate(effectDate);
					Date now = HRDateTimeUtils.truncateDate(new Date());
					// 只有立即生效日期小于等于当前日期时立即生效
					if (HRDateTimeUtils.dayAfter(now, effectDate) || HRDateTimeUtils.dayEquals(now, effectDate)) {
						return true;
					}
					return false;
				})
				.toArray(DynamicObject[]::new);
		// 流程中调整为否
		Arrays.stream(effectBills)
				.forEach((effectBill) -> effectBill.set("isexistsworkflow", Boolean.FALSE));
        // 创建动态异动字段行映射
        List<Map<String, Object>> reqList = IParttimeBillService.getInstance().createReqList(effectBills);
        // 获取暗职位，只有选择了岗位，岗位需要进行设置暗职位，触发的事务：岗位+编制信息回写
        if (null != reqList && reqList.size() > 0) {
            // 岗位集合
            List<Map<String, Object>> bJobReqList = new ArrayList<>(reqList.size());
            // 标准岗位集合
            List<Map<String, Object>> stdPositionReqList = new ArrayList<>(reqList.size());
            // A request carrying both a job and a standard position goes to both services, and
            // both results are filled into the same bills.
            for (Map<String, Object> map : reqList) {
                if (map.get("job") != null) {
                    bJobReqList.add(map);
                }
                if (map.get("standardposition") != null) {
                    stdPositionReqList.add(map);
                }
            }
            if (bJobReqList.size() > 0) {
                Map<String, Object> darkPositionByJob = IJobExternalService.getInstance().getDarkPositionByJob(bJobReqList);
                IParttimeBillService.getInstance().fillTheDarkPosition(effectBills, darkPositionByJob);
            }
            if (stdPositionReqList.size() > 0) {
                Map<String, Object> darkPositionByStdPosition = PositionExternalService.getInstance().invokerAddDarkPosition(stdPositionReqList);
                IParttimeBillService.getInstance().fillTheDarkPosition(effectBills, darkPositionByStdPosition);
            }
        }
        // 字典转boid
        IParttimeBillService.getInstance().changeToBoId(effectBills);
		// 未立即生效的单据记录人员变动
		Set<Long> effectSet = Arrays.stream(effectBills)
				.map((effectBill) -> effectBill.getLong("id"))
				.collect(Collectors.toSet());
		// Bills are matched by id, so every bill not picked, including one with no effect date,
		// gets the add-new record instead of being effected.
		DynamicObject[] notEffectDys = Arrays.stream(bills)
							.filter((filterBill) -> !effectSet.contains(filterBill.getLong("id")))
							.toArray(DynamicObject[]::new);
		this.effectBillArray = effectBills;

		PerChgBizUtils.personChangeRecord(notEffectDys, PerChgBizOperateType.CHGOPERATION_ADDNEW);
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		// Runs only for the submiteffect key; the due bills are loaded again by id from the
		// repository before personChangeOfPart runs on them.
		if ("submiteffect".equals(e.getOperationKey())) {
			Set<Long> effectBillIds = Arrays.stream(effectBillArray)
					.map(dy -> dy.getLong("id"))
					.collect(Collectors.toSet());
			LOGGER.info("提交并生效开始调用事务变动: {}", effectBillArray);
			DynamicObject[] effectBills = ParttimeApplyRepository.getInstance()
					.load(new QFilter("id", "in", effectBillIds).toArray());
			// 触发兼职生效事务机制执行
			PerChgBizUtils.personChangeOfPart(effectBills);
		}
	}
}
