/*
 * Runs the HR-side save, submit and submit-and-effect operations on registration bills. Before the
 * transaction it checks the process state for a single bill and does the work for each operation:
 * a batch process update for save, a service submit for submit, or marking one bill approved
 * directly for submit-and-effect. It then records the postpone-ask result and the probation
 * remark, with a source that matches the operation. After the transaction it reads the bills back
 * by primary key, releases the lock on the first bill and pushes registration and person updates
 * for that operation. If beginOperationTransaction fails, its handler releases the lock instead.
 */
package kd.hr.hdm.opplugin.web.reg;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegEffectService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.opplugin.validator.reg.RegAppBillValidator;

public class RegAppBillOp extends AbstractOperationServicePlugIn {

    private static final Log LOGGER = LogFactory.getLog(RegAppBillOp.class);

    //注册校验器
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new RegAppBillValidator());
    }

    /**
     * 描述：添加操作需要加载的字段
     *
     * @param e
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Appends to the keys the platform already loads rather than replacing them. The bills
        // passed to the events below carry only loaded properties, so a key removed here leaves
        // that property unavailable to the services that read or set it.
        fieldKeys.addAll(Arrays.asList(
                "bemployee",
                "person",
                "billno",
                "ermanfile",
                "effectdate",
                "cmpemp",
                "preactualdate",
                "laborrelstatus",
                "laborreltype",
                "affaction",
                "entrydate",
                "regbilltype",
                "probationunitex",
                "submittime",
                "regcategory",
                "regcomment",
                "probationex",
                "org",
                "ismobile",
                "postponedate",
                "probation",
                "probationunit",
                "preactualdate",
                //更新同步状态/登记状态需要加字段
                "regstatus",
                "syncstatus",
                "termreason",
                "termdate",
                "termuser",
                "isexistsworkflow",
                "modifytime",
                "billstatus",
                "auditstatus",
                //试用期备注
                "probationremark",
                "postponeaskresult"));
    }


    /**
     * 在操作事务开始时触发
     *
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] regBillObjs = e.getDataEntities();
        try {
            // Both id lists follow the order of the bills, so position i in each refers to the
            // same bill. Only the save branch uses them.
            List<Long> employeeIdList = Arrays.stream(regBillObjs).map(temp -> temp.getLong("bemployee.id")).collect(Collectors.toList());
            List<Long> personIdList = Arrays.stream(regBillObjs).map(temp -> temp.getLong("person.id")).collect(Collectors.toList());
            // For any operation key other than the three cases, both sources stay null and are
            // passed to the probation service as null.
            PostponeAskResultUpdateSourceEnum postponeAskResultUpdateSourceEnum = null;
            ProbationRemarkUpdateSourceEnum probationRemarkUpdateSourceEnum = null;
            switch (e.getOperationKey()) {
                case "submit":
                    // Each of the three operations runs the process check first, so a failed check
                    // throws before this method changes any bill data.
                    this.validateProcessIn(regBillObjs);
                    postponeAskResultUpdateSourceEnum = PostponeAskResultUpdateSourceEnum.HR_SUBMIT_BILL;
                    probationRemarkUpdateSourceEnum = ProbationRemarkUpdateSourceEnum.HR_SUBMIT_BILL;
                    // Plain submit hands the whole batch to the bill service.
                    this.executeSubmit(regBillObjs);
                    break;
                case "submiteffect":
                    this.validateProcessIn(regBillObjs);
                    postponeAskResultUpdateSourceEnum = PostponeAskResultUpdateSourceEnum.HR_SUBMIT_AND_EFFECT_BILL;
                    probationRemarkUpdateSourceEnum = ProbationRemarkUpdateSourceEnum.HR_SUBMIT_AND_EFFECT_BILL;
                    // Submit-and-effect works on the first bill only.
                    this.executeSubmitAndEffect(regBillObjs[0]);
                    break;
                case "save":
                    this.validateProcessIn(regBillObjs);
                    postponeAskResultUpdateSourceEnum = PostponeAskResultUpdateSourceEnum.HR_SAVE_BILL;
                    probationRemarkUpdateSourceEnum = ProbationRemarkUpdateSourceEnum.HR_SAVE_BILL;
                    // The quick-single flag is taken from the first bill and applied to the whole
                    // batch in updateWhenRegBatch, together with process status 1010.
                    String type = regBillObjs[0].getString("regbilltype");
                    RegProcessServiceHelper.updateWhenRegBatch(employeeIdList, personIdList,
                            RegBillTypeEnum.QUICKSINGLE.getStatus().equals(type), "1010", null);
                    break;
            }
            // Runs after the switch, so the result and remark are recorded for all bills with the
            // operation's source and after any changes the branch made.
            IRegProbationService.getInstance().setPostponeAskResult(regBillObjs,postponeAskResultUpdateSourceEnum);
            IRegProbationService.getInstance().setProbationRemark(regBillObjs, probationRemarkUpdateSourceEnum);
        } catch (Exception ex) {
            LOGGER.error("regApply beginOperationTransaction exception:", ex);
            // Any failure, including one raised by the services above, releases the lock on the
            // first bill before rethrowing, so the lock is not left held after the operation
            // fails.
            IRegBillService.getInstance().releaseDLock(regBillObjs[0]);
            // The cause is only logged. The caller gets a fixed localized message under key
            // RegAppBillOp_1.
            throw new KDBizException(ResManager.loadKDString("勾选的数据存在异常，请联系管理员处理", "RegAppBillOp_1", "hr-hdm-opplugin", new Object[0]));
        }
    }

    /**
     * 提交单据
     *
     * @param bills
     */
    private void executeSubmit(DynamicObject[] bills) {
        IRegBillService.getInstance().executeSubmit(bills);
    }

    /**
     * 提交并生效
     *
     * @param regBillObj
     */
    private void executeSubmitAndEffect(DynamicObject regBillObj) {
        //是否直接转正
        regBillObj.set("isdirectregular", "1");
        //单据类型
        regBillObj.set("regbilltype", RegBillTypeEnum.QUICKSINGLE.getStatus());
        //提交时间
        regBillObj.set("submittime", new Date());
        //审批通过
        IRegBillService service = IRegBillService.getInstance();
        // The trace is synced with 1030 before billstatus is set to approved. executeAuditPassed
        // runs last, so it receives the bill already marked approved, direct-regular and of the
        // quick-single type.
        service.syncRegTrace(new DynamicObject[]{regBillObj}, "1030");
        regBillObj.set("billstatus", RegBillStatusEnum.APPROVEPASSED.getCode());
        service.executeAuditPassed(regBillObj);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] originBills = e.getDataEntities();
        List<Object> pkS = Arrays.stream(originBills).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        // Reads the bills back by primary key, so the branches below work on the stored values
        // rather than on the in-memory operation objects.
        DynamicObject[] billObjs = HDMRegBaseBillRepository.getInstance().query(
                "bemployee,person,cmpemp,billno,ermanfile,effectdate,affaction,preactualdate,laborrelstatus," +
                        "laborreltype,entrydate,regbilltype,regcategory,regcomment,org,postponedate,probation,probationex,probationunit,termreason,termdate,termuser,preactualdate,regstatus,syncstatus,isexistsworkflow,modifytime"
                        + ",billstatus,auditstatus", new QFilter[]{new QFilter("id", "in", pkS)});
        switch (e.getOperationKey()) {
            case "save":
                // Each of the three branches releases the lock held on the first bill.
                IRegBillService.getInstance().releaseDLock(originBills[0]);
                break;
            case "submiteffect":
                IRegBillService.getInstance().releaseDLock(originBills[0]);
                // Only the first bill's stored registration status is examined. For example, a
                // bill stored as ALREADY_REGED gets syncstatus -1 and then effectReg, and one
                // stored as WAIT_REG goes to delayReg. A status outside the four listed codes gets
                // no follow-up.
                String regStatus = billObjs[0].getString("regstatus");
                if (RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(regStatus)
                        || RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
                    IRegEffectService.getInstance().updateReg(billObjs[0]);
                }
                if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
                    IRegBillService.getInstance().updateSyncStatus(Collections.singletonList(billObjs[0]), "-1");
                    IRegEffectService.getInstance().effectReg(billObjs[0]);
                }
                if (RegBusinessStatusEnum.WAIT_REG.getCode().equals(regStatus)) {
                    IRegEffectService.getInstance().delayReg(billObjs[0]);
                }
                break;
            case "submit":
                IRegBillService.getInstance().releaseDLock(originBills[0]);
                //更新登记信息
                IRegEffectService.getInstance().updateReg(billObjs);
                IPersonAboutService.getInstance().doUpdatePersonCrossData(billObjs, "1010");
                break;
        }
    }

    /**
     * Only a single-bill operation is checked. With two or more bills the method returns without
     * calling the service.
     */
    private void validateProcessIn(DynamicObject[] bills) {
        if (bills.length > 1) {
            return;
        }
        IRegBillService.getInstance().beforeBeginTransactionValidateProcessIn(bills[0]);
    }
}
