/*
 * Checks the withdraw operation on one Reg exam detail and stores the employee's primary ER file
 * id in the option variable ermanfile. The detail is loaded by the id in the option variable
 * CURRENT_SELECT_ROW_ID rather than from the data entity. A fatal error is raised when an opinion
 * exists or the detail is no longer marked newest.
 */
package kd.hr.hdm.opplugin.reg.validator;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.service.hspm.IHSPMService;
import kd.hr.hdm.business.repository.RegExamDetailsRepository;

/**
 * 用途：转正考评撤回校验
 */
public class RegExamUnSubmitValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        setAddBillNoForContent(false);

        // Text id of the selected row, parsed as a long for the lookup.
        String id = this.getOption().getVariableValue("CURRENT_SELECT_ROW_ID");

        ExtendedDataEntity dataEntity = dataEntities[0];
        DynamicObject regExamDetail = RegExamDetailsRepository.getRepository().queryById(Long.parseLong(id), new String[]{"person", "opinion",
            "isnewest"});
        String opinion = regExamDetail.getString("opinion");
        // Withdrawal is refused once an opinion is recorded or a newer detail exists.
        if (HRStringUtils.isNotEmpty(opinion) || !regExamDetail.getBoolean("isnewest")) {
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前考评任务已处理，无法执行“撤回”操作。", "RegExamUnSubmitValidator_0",
                "hr-hdm-opplugin", new Object[0]));
        }
        String personNumber = regExamDetail.getString("person.number");
        DynamicObject[] erManFiles = IHSPMService.getInstance().listPrimaryErManFilesByEmpNumber(Lists.newArrayList(personNumber));
        // 0 is kept when no primary file comes back; otherwise the first returned file is used.
        long erManFileId = 0;
        if (erManFiles.length > 0) {
            erManFileId = erManFiles[0].getLong("id");
        }
        // Written whether or not an error was added, as a decimal string such as "0".
        this.getOption().setVariableValue("ermanfile", erManFileId + "");
    }
}
