/*
 * Runs the submit checks for a batch of transfer bills and returns one DataDiv per bill, in input
 * order, each with its own ValidateContext in which failures are recorded under a field key. The
 * status loop runs first. Each service then builds a check that is applied to the whole list with
 * test. Every check is therefore handed all bills, including those that already have a result.
 */
package kd.hr.hdm.opplugin.transfer.validator;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferSubmitValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;

/**
 * 我的转入提交，后台校验（整批一起校验，提示按任职经历对应到单据）：
 * 1. 只有暂存（A）或待重新提交（G）的单据能提交；
 * 2. 同批无重复人员，人员没有其他调动中的调动单，人员异动中没有其他进行中的异动；
 * 3. 人员信息中有有效员工与任职经历；调入组织有编制可占；
 * 4. 拟调动日期不早于调入公司、部门（按岗位任职时还有岗位）的成立日期；调入基础资料未禁用
 */
public class MyTransferSubmitValidator extends AbstractTransferAbstractValidator {

    @Override
    protected List<DataDiv> ownValidate(List<DynamicObject> dynamicObjects) {
        // A fresh ValidateContext per bill keeps results apart, and the ordered collect keeps
        // index i of this list matched to index i of dynamicObjects.
        List<DataDiv> dataDivs = dynamicObjects.stream().map(bill -> new DataDiv(bill, new ValidateContext()))
            .collect(Collectors.toList());
        for (DataDiv dataDiv : dataDivs) {
            String billStatus = dataDiv.getDynamicObject().getString("billstatus");
            // Only codes A and G pass. Any other value, null included, adds a billstatus result,
            // because calling equals on the literal is null-safe.
            if (!"A".equals(billStatus) && !"G".equals(billStatus)) {
                dataDiv.getValidatorContext().addResult("billstatus", ResManager.loadKDString(
                    "只有暂存或待重新提交的调动单能提交。", "MyTransferSubmitValidator_0", "hr-hdm-opplugin",
                    new Object[0]));
            }
        }
        ITransferSubmitValidatorService submitValidatorService = ITransferSubmitValidatorService.getInstance();
        ITransferValidatorService validatorService = ITransferValidatorService.getInstance();
        submitValidatorService.checkRepeat().test(dataDivs);
        // Unlike the other checks, this one is built from the raw bill list as well as being run
        // on the DataDivs.
        submitValidatorService.checkRepeatInDb(dynamicObjects).test(dataDivs);
        // Collects one employee id per DataDiv, in the same order, keeping duplicates and nulls.
        List<Object> bemployeeIds = dataDivs.stream().map(temp -> temp.getDynamicObject().get("bemployee.id"))
            .collect(Collectors.toList());
        validatorService.validateExternalProfileAndChgRecord(bemployeeIds).test(dataDivs);
        submitValidatorService.batchCheckRepeatInPerChg().test(dataDivs);
        submitValidatorService.getStaffInfo().test(dataDivs);
        submitValidatorService.validateSubmitPostpatternEffectDate("1", "", "hdm_my_transfer_org_createdate_validate",
            "hdm_my_transfer_company_createdate_validate").test(dataDivs);
        validatorService.validateBaseDataEnable(ResManager.loadKDString("提交", "MyTransferSubmitValidator_1",
            "hr-hdm-opplugin", new Object[0])).test(dataDivs);
        return dataDivs;
    }
}
