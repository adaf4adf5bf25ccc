/*
 * Submits a set of registration bills and makes them effective in one operation.
 * RegAppBillValidator checks the bills, and onPreparePropertys loads the fields that later steps
 * read and write. Inside the transaction each bill is stamped as a quick single submission, a
 * trace is written, audit-passed handling runs, and the probation postpone result and remark are
 * updated. After the transaction the bills are read again by primary key, grouped by regstatus,
 * and each group is sent to update, effect or delay handling in IRegEffectService.
 */
package kd.hr.hdm.opplugin.web.reg;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegEffectService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.opplugin.validator.reg.RegAppBillValidator;

/**
 * 单据提交并生效插件
 */
public class BatchRegAppBillOp extends AbstractOperationServicePlugIn {
    private static final Log LOGGER = LogFactory.getLog(BatchRegAppBillOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new RegAppBillValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The framework loads only the keys listed here, so any field this plugin reads or sets
        // later, such as isdirectregular or submittime, has to appear in this list.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.addAll(Arrays.asList("bemployee", "person", "billno", "ermanfile", "effectdate", "cmpemp",
            "preactualdate", "laborrelstatus", "laborreltype", "affaction",
            "entrydate",
            "regbilltype", "probationunitex", "submittime", "regcategory", "regcomment", "probationex", "org",
            "ismobile", "postponedate", "probation", "probationunit", "preactualdate", "regstatus", "syncstatus",
            // 终止相关字段
            "termreason", "termdate", "termuser",
            //单据参与工作流
            "isexistsworkflow",
            //修改时间
            "modifytime",
            //业务单据状态
            "billstatus", "auditstatus",
            // 试用期备注
            "probationremark",
            //试用期延期协商结果
            "postponeaskresult",
            //试用期延期确认
            "postponeprobation",
            //是否直接转正
            "isdirectregular"));
    }

    /**
     * 执行提交与生效
     * 
     * @param e 操作事务开始事件参数
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] regBillObjs = e.getDataEntities();
        // Reading element zero means the operation expects at least one data entity; an empty
        // array throws ArrayIndexOutOfBoundsException before any work starts.
        LOGGER.info("submitEffect save start: {},{}", regBillObjs.length, regBillObjs[0].getLong("id"));
        batchExecuteSubmitAndEffect(regBillObjs);
        // 更新试用期延期协商结果
        IRegProbationService.getInstance().setPostponeAskResult(regBillObjs,
            PostponeAskResultUpdateSourceEnum.HR_SUBMIT_AND_EFFECT_BILL);
        // 更新试用期备注
        IRegProbationService.getInstance().setProbationRemark(regBillObjs,
            ProbationRemarkUpdateSourceEnum.HR_SUBMIT_AND_EFFECT_BILL);
    }

    /**
     * 批量提交并生效
     * 
     * @param regBillObjs 单据
     */
    private void batchExecuteSubmitAndEffect(DynamicObject[] regBillObjs) {
        // One Date is created before the loop, so every bill in the batch gets the same submit
        // time.
        Date date = new Date();
        // 设置是否直接转正,单据类型,提交时间
        for (DynamicObject regBillObj : regBillObjs) {
            regBillObj.set("isdirectregular", "1");
            regBillObj.set("regbilltype", RegBillTypeEnum.QUICKSINGLE.getStatus());
            regBillObj.set("submittime", date);
        }
        // syncRegTrace runs with the code "1030" before batchExecuteAuditPassed, so the trace is
        // written from the values set in the loop above.
        IRegBillService service = IRegBillService.getInstance();
        // 生成流转记录
        service.syncRegTrace(regBillObjs, "1030");
        // 审核通过处理
        service.batchExecuteAuditPassed(regBillObjs);
    }

    /**
     * 业务单据执行完毕后操作
     *
     * @param e 操作事务结束后事件参数
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] originBills = e.getDataEntities();
        // Only primary keys are taken from the operation's entities; the bills are re-read below,
        // so grouping uses the regstatus the repository returns rather than the in-memory copies.
        List<Object> pkS = Arrays.stream(originBills).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        DynamicObject[] billObjs = HDMRegBaseBillRepository.getInstance().query(
            "bemployee,person,cmpemp,billno,ermanfile,effectdate,affaction" + ",preactualdate,laborrelstatus,"
                + "laborreltype,entrydate,regbilltype,regcategory,regcomment,org,postponedate"
                + ",probation,probationex,probationunit,termreason," + "termdate,termuser,preactualdate,regstatus,"
                + "syncstatus,isexistsworkflow,modifytime,billstatus,auditstatus",
            new QFilter[] {new QFilter("id", "in", pkS)});
        // 按状态分组
        Map<String, List<DynamicObject>> billMap =
            Arrays.stream(billObjs).collect(Collectors.groupingBy(bill -> bill.getString("regstatus")));
        // Collectors.groupingBy rejects a null key, so a bill without a regstatus makes this step
        // throw NullPointerException. REG_PENDINGTOBEVALID and REJECT_REG groups are updated,
        // ALREADY_REGED groups are effected, WAIT_REG groups are delayed, and any other status is
        // left untouched.
        billMap.forEach((regStatus, list) -> {
            // 根据单据状态执行对应逻辑
            if (RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(regStatus) || RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
                // 更新单据
                IRegEffectService.getInstance().updateReg(list);
            } else if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
                // The sync status is set to "-1" before effectReg runs, so effectReg receives the
                // list after this update.
                IRegBillService.getInstance().updateSyncStatus(list, "-1");

                // 数据生效
                IRegEffectService.getInstance().effectReg(list);
            }
            // 等待状态的单据执行延期处理
            if (RegBusinessStatusEnum.WAIT_REG.getCode().equals(regStatus)) {
                // WAIT_REG is tested in a separate if rather than in the else-if chain; since each
                // group has a single status, this branch never runs for a group already handled
                // above.
                IRegEffectService.getInstance().delayReg(list);
            }
        });
    }
}
