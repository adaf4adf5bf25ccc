/*
 * Submits batch part-time bills and, at once, puts into effect each entry whose effect date is
 * today or earlier. Inside the operation transaction, doSubmitEffect marks the batch bill and all
 * its entries with state C and picks the due entries. It fills their dark positions from the job
 * and standard-position services, calls changeToBoId on them and saves the batch bill. Entries not
 * picked get an add-new person change record. The picked entries build up in effectBillArray, and
 * after the transaction afterExecuteOperationTransaction reloads them by id and runs the part-time
 * effect through PerChgBizUtils.personChangeOfPart.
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
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hdm.business.domain.parttime.external.IJobExternalService;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.transfer.service.external.PositionExternalService;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

import org.apache.commons.lang3.ArrayUtils;

/**
 * <p>兼职异动批量提交生效</p>
 */
public class BatchParttimeSubmitEffectOp extends BatchPartBaseOp {

    /**
     * Bills picked for immediate effect in beginOperationTransaction, from every batch bill.
     * afterExecuteOperationTransaction reloads them by id. Stays null until doSubmitEffect has
     * run.
     */
    private DynamicObject[] effectBillArray;

    /**
     * Registers no validators and does not call the base implementation, so this operation adds
     * none.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Each non-null batch bill is handled on its own, but the picked entries from all of them
        // build up in effectBillArray for the step after the transaction.
        for (DynamicObject batchParttimeBill : dataEntities) {
            if (null == batchParttimeBill) {
                continue;
            }
            doSubmitEffect(batchParttimeBill);
        }
    }

    private void doSubmitEffect(DynamicObject batchParttimeBill) {
        // The entries are the individual part-time bills; the status changes below are made on
        // them in memory and reach the database through the update of the batch bill further down.
        DynamicObjectCollection batchParttimeBillCollection = batchParttimeBill.getDynamicObjectCollection(
                "entryentity");
        // 审批状态、单据状态调整为C，流程中调整为否
        batchParttimeBill.set("auditstatus", "C");
        batchParttimeBill.set("billstatus", "C");
        batchParttimeBill.set("isexistsworkflow", Boolean.FALSE);
        // 批量处理子单据状态处理
        batchParttimeBillCollection.forEach(parttimeBill -> {
            parttimeBill.set("entrybillstatus", "C");
            parttimeBill.set("entryauditstatus", "C");
        });
        // The filter also sets parttimestatus: "1" for a due entry and "0" for a future one, while
        // an entry with no effect date is dropped with its status untouched. Both dates are cut to
        // the day, so an entry dated yesterday at 15:00 is due today and one dated tomorrow is
        // not.
        DynamicObject[] effectBills = batchParttimeBillCollection.stream().filter(bill -> {
            // 扩充找到其符合执行生效条件的进行生效
            Date effectDate = bill.getDate("effectdate");
            if (null == effectDate) {
                return false;
            }
            effectDate = HRDateTimeUtils.truncateDate(effectDate);
            Date now = HRDateTimeUtils.truncateDate(new Date());
            // 只有立即生效日期小于等于当前日期时立即生效
            if (HRDateTimeUtils.dayAfter(now, effectDate) || HRDateTimeUtils.dayEquals(now, effectDate)) {
                bill.set("parttimestatus", "1");
                return true;
            }
            bill.set("parttimestatus", "0");
            return false;
        }).toArray(DynamicObject[]::new);
        // 创建动态异动字段行映射
        List<Map<String, Object>> reqList = IParttimeBillService.getInstance().createReqList(effectBills);
        // 获取暗职位，只有选择了岗位，岗位需要进行设置暗职位，触发的事务：岗位+编制信息回写
        if (null != reqList && reqList.size() > 0) {
            // 岗位集合
            List<Map<String, Object>> bJobReqList = new ArrayList<>(reqList.size());
            // 标准岗位集合
            List<Map<String, Object>> stdPositionReqList = new ArrayList<>(reqList.size());
            // An entry with both a job and a standard position lands in both lists, so each
            // service's result is filled into the same effect bills.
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
                Map<String, Object> darkPositionByStdPosition = PositionExternalService.getInstance()
                                                                                      .invokerAddDarkPosition(
                                                                                              stdPositionReqList);
                IParttimeBillService.getInstance().fillTheDarkPosition(effectBills, darkPositionByStdPosition);
            }
        }
        // 字典转boid
        IParttimeBillService.getInstance().changeToBoId(effectBills);
        // 兼职异动单进行更新兼职异动单至数据库
        ParttimeApplyRepository.getInstance().update(batchParttimeBill);
        // Entries are matched by id, so an entry without an effect date falls among the
        // not-effected ones and gets the add-new record.
        Set<Long> effectSet = Arrays.stream(effectBills).map((DynamicObject effectBill) -> effectBill.getLong("id"))
                                    .collect(Collectors.toSet());
        // 未立即生效的单据记录人员变动
        DynamicObject[] notEffectDys = batchParttimeBillCollection.stream()
                                                                  .filter((DynamicObject bill) -> !effectSet.contains(bill.getLong("id")))
                                                                  .toArray(DynamicObject[]::new);
        // ArrayUtils.addAll accepts the null starting value, so the first batch bill starts the
        // array and later ones append to it.
        this.effectBillArray = ArrayUtils.addAll(this.effectBillArray, effectBills);
        PerChgBizUtils.personChangeRecord(notEffectDys, PerChgBizOperateType.CHGOPERATION_ADDNEW);
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		// Runs only for the submiteffect key; the picked bills are read again by id from the
		// part-time apply repository after the transaction, and personChangeOfPart runs on those
		// loaded copies.
		if ("submiteffect".equals(e.getOperationKey())) {
			Set<Long> effectBillIds = Arrays.stream(effectBillArray)
					.map(dy -> dy.getLong("id"))
					.collect(Collectors.toSet());
			DynamicObject[] effectBills = ParttimeApplyRepository.getInstance()
					.load(new QFilter("id", "in", effectBillIds).toArray());
			// 触发兼职生效事务机制执行
			PerChgBizUtils.personChangeOfPart(effectBills);
		}
	}
}
