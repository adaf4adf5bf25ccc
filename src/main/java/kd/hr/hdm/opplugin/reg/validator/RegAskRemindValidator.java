/*
 * Checks each selected Reg ask detail before a reminder is sent. A detail is rejected when the
 * employee's Reg process has status code 1040 or 1050, or when the ask already has an opinion.
 * Process records for all selected employees are loaded in one batched query and then looked up
 * per entity by bemployee. With a single entity the bare message is shown; with several, each
 * message is wrapped with the employee's and the asked person's name and number so rows can be
 * told apart.
 */
package kd.hr.hdm.opplugin.reg.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.repository.RegProcessRepository;
import kd.hr.hdm.common.reg.util.RegStatusUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 用途：转正问询催办校验服务
 */
public class RegAskRemindValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Keeps the bill number out of the message content, because multi-row messages name the
        // people instead.
        setAddBillNoForContent(false);
        List<Long> employeeIds = Arrays.stream(dataEntities).map(dy -> dy.getDataEntity().getLong("bemployee")).collect(Collectors.toList());
        // One query covers all rows instead of one per row. The map is keyed by employee id, so
        // rows of the same employee share one process record.
        Map<Long, DynamicObject> regProcessMap = RegProcessRepository.getRepository().queryByEmployeeIds(employeeIds, new String[]{"person", "regstatus", "bemployee"});
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            DynamicObject regAskDetail = dataEntity.getDataEntity();
            Long employeeId = regAskDetail.getLong("bemployee");
            String personNumber = regAskDetail.getString("person.number");
            String personName = regAskDetail.getString("person.name");
            String askPersonName = regAskDetail.getString("askperson.name");
            String askPersonNumber = regAskDetail.getString("askperson.number");
            DynamicObject regProcess = regProcessMap.get(employeeId);
            String regStatus = regProcess.getString("regstatus");
            String opinion = regAskDetail.getString("opinion");
            String message = null;
            // The status check wins: for these two codes the opinion is not looked at, and the
            // status description fills the %s placeholder.
            if (HRStringUtils.equals(regStatus, "1040") || HRStringUtils.equals(regStatus, "1050")) {
                String regStatusDesc = RegStatusUtil.getRegStatusDesc(regStatus);
                message = ResManager.loadKDString("员工当前业务状态为“%s”，问询终止，无法执行催办。", "RegAskRemindValidator_0",
                    "hr-hdm-opplugin", regStatusDesc);
            } else {
                //判断意见是否有值，若有则抛提示
                if (StringUtils.isNotEmpty(opinion)) {
                    message = ResManager.loadKDString("当前问询任务已处理，无法执行“催办”操作。", "RegAskRemindValidator_1",
                        "hr-hdm-opplugin", new Object[0]);
                }
            }
            if (HRStringUtils.isNotEmpty(message)) {
                // Example: with three rows, a row whose opinion is filled gets the template filled
                // with person name, person number, asker name, asker number, and then the message.
                addFatalErrorMessage(dataEntity, dataEntities.length == 1 ? message
                    : String.format(ResManager.loadKDString("“%1$s，%2$s”的“%3$s，%4$s”问询：%5$s。", "RegAskRemindValidator_2", "hr-hdm-opplugin"),
                    personName,
                    personNumber, askPersonName, askPersonNumber, message));
            }
        });
    }
}
