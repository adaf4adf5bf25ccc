/*
 * Checks the withdraw operation on one Reg ask detail and publishes the employee's primary ER file
 * id as an option variable. The detail is reloaded using the row id passed in the option variable
 * CURRENT_SELECT_ROW_ID, not taken from the data entity. A fatal error is added when the detail
 * already has an opinion or is no longer the newest one.
 */
package kd.hr.hdm.opplugin.reg.validator;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.service.hspm.IHSPMService;
import kd.hr.hdm.business.repository.RegAskDetailsRepository;

/**
 * 用途：转正问询撤回校验服务
 */
public class RegAskUnSubmitValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        setAddBillNoForContent(false);

        // The row id arrives as text and is parsed as a long below.
        String id = this.getOption().getVariableValue("CURRENT_SELECT_ROW_ID");

        ExtendedDataEntity dataEntity = dataEntities[0];
        DynamicObject regAskDetail = RegAskDetailsRepository.getRepository().queryById(Long.parseLong(id), new String[]{"person", "opinion",
            "isnewest"});
        String opinion = regAskDetail.getString("opinion");
        // Either a recorded opinion or a newer detail makes withdrawal impossible.
        if (HRStringUtils.isNotEmpty(opinion) || !regAskDetail.getBoolean("isnewest")) {
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前问询任务已处理，无法执行“撤回”操作。", "RegAskUnSubmitValidator_0",
                "hr-hdm-opplugin", new Object[0]));
        }
        String personNumber = regAskDetail.getString("person.number");
        DynamicObject[] erManFiles = IHSPMService.getInstance().listPrimaryErManFilesByEmpNumber(Lists.newArrayList(personNumber));
        // Stays 0 when no primary file is found; when several are returned, only the first is
        // used.
        long erManFileId = 0;
        if (erManFiles.length != 0) {
            erManFileId = erManFiles[0].getLong("id");
        }
        // Set even after a fatal error was added, as a decimal string such as "0".
        this.getOption().setVariableValue("ermanfile", erManFileId + "");
    }
}
