/*
 * Reacts to workflow rejection operations on registration bills, running the base class's begin
 * step first. "wfrejecttosubmit" re-executes the audit-to-submit step and "wfrejecttoedit" the
 * audit-to-edit step. After the transaction, only a resubmit reloads the bills by id, refreshes
 * their effect data and then updates person cross data with status 1040.
 */
package kd.hr.hdm.opplugin.web.reg;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegEffectService;

/**
 * 登记单重新提交操作
 *
 */
public class RegRejectToSubmitEventOp extends RegEventBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] regBillObjs = e.getDataEntities();
        // Keys other than the two listed change nothing here beyond what the base class does.
        switch (e.getOperationKey()) {
            // 驳回后重新提交
            case "wfrejecttosubmit":
                IRegBillService.getInstance().executeAuditToSubmit(regBillObjs);
                break;
            // 驳回到编辑
            case "wfrejecttoedit":
                IRegBillService.getInstance().executeAuditToEdit(regBillObjs);
                break;
            default:
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] originBills = e.getDataEntities();
        // 重新提交后更新生效信息数据
        if ("wfrejecttosubmit".equals(e.getOperationKey())) {
            // The bills are queried again by primary key so updateReg and the cross-data update
            // work on the stored field values.
            List<Object> pkS = Arrays.stream(originBills).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            DynamicObject[] objects = HDMRegBaseBillRepository.getInstance().query(
                "bemployee,person,cmpemp,billno,ermanfile,effectdate,affaction,preactualdate,laborrelstatus,laborreltype,entrydate,regbilltype,regcategory,regcomment,org,postponedate,probation,probationex,probationunit,termreason,termdate,termuser,preactualdate,regstatus,syncstatus,isexistsworkflow,modifytime,billstatus,auditstatus",
                new QFilter[] {new QFilter("id", "in", pkS)});
            // The effect data is updated before the cross data, and both receive the same reloaded
            // array.
            IRegEffectService.getInstance().updateReg(objects);

            // 更新人员交叉数据
            IPersonAboutService.getInstance().doUpdatePersonCrossData(objects, "1040");
        }
    }
}
