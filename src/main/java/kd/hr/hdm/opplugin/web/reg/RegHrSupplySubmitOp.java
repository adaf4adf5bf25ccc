/*
 * Handles submission of HR supply registration bills. Before the transaction, the probation
 * service writes the postpone-request result and the probation remark onto the bills, tagged as an
 * HR submit. After the transaction, the bills are read again by id with a fixed field list, and
 * for the "supplement" key the person cross data is updated with status 1030.
 */
package kd.hr.hdm.opplugin.web.reg;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;

/**
 * hdm-登记补录单提交操作
 *
 */
public class RegHrSupplySubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // The list also includes probationremark and postponeaskresult, because
        // beginOperationTransaction writes those two fields.
        fieldKeys.addAll(Arrays.asList("bemployee", "person", "billno", "ermanfile", "effectdate", "cmpemp",
            "preactualdate", "laborrelstatus", "laborreltype", "affaction", "entrydate", "regbilltype", "probationunitex",
            "submittime", "regcategory", "regcomment", "probationex", "org", "ismobile", "postponedate", "probation", "probationunit",
            "preactualdate", "regstatus", "syncstatus", "termreason", "termdate", "termuser", "isexistsworkflow", "modifytime",
            "billstatus", "auditstatus", "probationremark", "postponeaskresult"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Both service calls get the whole array, so every bill in the batch is handled, not just
        // the first.
        DynamicObject[] regBillObjects = e.getDataEntities();
        // 将延长试用期申请结果写入登记单据
        IRegProbationService.getInstance().setPostponeAskResult(regBillObjects, PostponeAskResultUpdateSourceEnum.HR_SUBMIT_BILL);
        // 将试用期备注信息写入登记单据
        IRegProbationService.getInstance().setProbationRemark(regBillObjects, ProbationRemarkUpdateSourceEnum.HR_SUBMIT_BILL);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] originBills = e.getDataEntities();
        // Primary keys are collected so the saved bills can be queried again with the full field
        // set the cross-data update reads.
        List<Object> idList = Arrays.stream(originBills).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        DynamicObject[] billObjs = HDMRegBaseBillRepository.getInstance().query(
            "bemployee,person,cmpemp,billno,ermanfile,effectdate,affaction,preactualdate,laborrelstatus,laborreltype,entrydate,regbilltype,regcategory,regcomment,org,postponedate,probation,probationex,probationunit,termreason,termdate,termuser,preactualdate,regstatus,syncstatus,isexistsworkflow,modifytime,billstatus,auditstatus",
            new QFilter[] {new QFilter("id", "in", idList)});
        // Only "supplement" does any further work; any other key falls through to the empty
        // default.
        switch (e.getOperationKey()) {
            // 更新人员交叉数据
            case "supplement":
                IPersonAboutService.getInstance().doUpdatePersonCrossData(billObjs, "1030");
                break;
            default:
        }
    }
}
