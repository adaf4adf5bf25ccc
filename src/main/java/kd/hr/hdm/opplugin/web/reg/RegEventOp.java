/*
 * Handles unsubmit and the workflow approve and reject operations on registration bills, using the
 * field list loaded by RegEventBaseOp. Before the transaction, unsubmit sets every bill back to
 * WAIT_REG, while the two workflow outcomes are passed to the bill service for the whole batch.
 * After the transaction the bills are read back by primary key, and each operation triggers its
 * own registration, process, trace and person updates. On approval the bills are split by stored
 * registration status and each group is handled separately.
 */
package kd.hr.hdm.opplugin.web.reg;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegEffectService;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.opplugin.validator.reg.RegEventValidator;

public class RegEventOp extends RegEventBaseOp {

    //注册校验器
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new RegEventValidator());
    }


    /**
     * 在操作事务开始时触发
     *
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] regBillObjs = e.getDataEntities();
        switch (e.getOperationKey()) {
            case "unsubmit":
                // Every bill in the batch is set back to WAIT_REG here, unlike the audit branches,
                // which hand the whole array to the service.
                Arrays.stream(regBillObjs).forEach(temp -> temp.set("regstatus", RegBusinessStatusEnum.WAIT_REG.getCode()));
                break;
            case "wfauditnotpass":
                //审批不通过
                IRegBillService.getInstance().executeAuditNotPassed(regBillObjs);
                break;
            case "wfauditpass":
                //审批通过
                IRegBillService.getInstance().executeAuditPassed(regBillObjs);
                break;
        }

    }


    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] originBills = e.getDataEntities();
        List<Object> pkS = Arrays.stream(originBills).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        // Reads the bills back by primary key, so the branches below see stored values rather than
        // the in-memory operation objects.
        DynamicObject[] objects = HDMRegBaseBillRepository.getInstance().query(
                "bemployee,person,cmpemp,billno,ermanfile,effectdate,affaction,preactualdate,laborrelstatus," +
                        "laborreltype,entrydate,regbilltype,regcategory,regcomment,org,postponedate,probation,probationex,probationunit,termreason,termdate,termuser,preactualdate,regstatus,syncstatus,isexistsworkflow,modifytime"
                        + ",billstatus,auditstatus", new QFilter[]{new QFilter("id", "in", pkS)});
        switch (e.getOperationKey()) {
            case "wfauditpass":
                //审批通过后按登记状态分别处理
                // 待生效
                List<DynamicObject> waitEffectObjs = Arrays.stream(objects).filter(temp ->
                                RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(temp.getString("regstatus")))
                        .collect(Collectors.toList());
                if (!ObjectUtils.isEmpty(waitEffectObjs)) {
                    IRegEffectService.getInstance().updateReg(waitEffectObjs);
                    IPersonAboutService.getInstance().doUpdatePersonCrossData(waitEffectObjs, "1020");
                }
                //已登记
                List<DynamicObject> alreadyRegObjs = Arrays.stream(objects).filter(temp ->
                                RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(temp.getString("regstatus")))
                        .collect(Collectors.toList());
                if (!ObjectUtils.isEmpty(alreadyRegObjs)) {
                    // 设置同步状态
                    IRegBillService.getInstance().updateSyncStatus(alreadyRegObjs, "-1");
                    IRegEffectService.getInstance().effectReg(alreadyRegObjs);
                }
                //待登记
                List<DynamicObject> delayRegObjs = Arrays.stream(objects).filter(temp ->
                                RegBusinessStatusEnum.WAIT_REG.getCode().equals(temp.getString("regstatus")))
                        .collect(Collectors.toList());
                if (!ObjectUtils.isEmpty(delayRegObjs)) {
                    IRegEffectService.getInstance().delayReg(delayRegObjs);
                    IPersonAboutService.getInstance().doUpdatePersonCrossData(delayRegObjs, "1040");
                }
                //驳回登记
                List<DynamicObject> rejectObjs = Arrays.stream(objects).filter(temp ->
                                RegBusinessStatusEnum.REJECT_REG.getCode().equals(temp.getString("regstatus")))
                        .collect(Collectors.toList());
                // Rejected bills get the same person code 1040 as waiting bills, but updateReg
                // instead of delayReg.
                if (!ObjectUtils.isEmpty(rejectObjs)) {
                    IRegEffectService.getInstance().updateReg(rejectObjs);
                    IPersonAboutService.getInstance().doUpdatePersonCrossData(rejectObjs, "1040");
                }
                break;
            case "unsubmit":
                //同步业务流程状态
                IRegBillService.getInstance().syncRegProcess(objects, "1010");
                //同步登记跟踪状态
                IRegBillService.getInstance().syncRegTrace(objects, "1040");
                //更新人员相关数据
                IPersonAboutService.getInstance().doUpdatePersonCrossData(objects, "1040");
                //更新登记信息
                IRegEffectService.getInstance().updateReg(objects);
                break;
            case "wfauditnotpass":
                //审批不通过，更新登记信息
                IRegEffectService.getInstance().updateReg(objects);
                IPersonAboutService.getInstance().doUpdatePersonCrossData(objects, "1040");
                break;
        }

    }
}
