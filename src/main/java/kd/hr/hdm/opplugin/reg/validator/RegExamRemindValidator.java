/*
 * Checks each selected Reg exam detail before a reminder is sent to the examiner. A detail is
 * rejected when the employee's Reg process has status code 1040 or 1050, or when an opinion has
 * already been entered. All process records are fetched in one query keyed by employee id and then
 * read per entity. A single selected row gets the plain message; with several rows, each message
 * is prefixed by the employee and examiner names and numbers.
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
 * 用途：转正考评催办校验服务
 */
public class RegExamRemindValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Stops the bill number from being added to message content, because multi-row messages
        // identify the people themselves.
        setAddBillNoForContent(false);
        List<Long> employeeIds = Arrays.stream(dataEntities).map(dy -> dy.getDataEntity().getLong("bemployee")).collect(Collectors.toList());
        // A single batched lookup for all rows; several rows of one employee resolve to the same
        // process record.
        Map<Long, DynamicObject> regProcessMap = RegProcessRepository.getRepository().queryByEmployeeIds(employeeIds, new String[]{"person", "regstatus", "bemployee"});
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            DynamicObject regExamDetail = dataEntity.getDataEntity();
            Long employeeId = regExamDetail.getLong("bemployee");
            String personNumber = regExamDetail.getString("person.number");
            String personName = regExamDetail.getString("person.name");
            String examPersonName = regExamDetail.getString("examperson.name");
            String examPersonNumber = regExamDetail.getString("examperson.number");
            DynamicObject regProcess = regProcessMap.get(employeeId);
            String regStatus = regProcess.getString("regstatus");
            String opinion = regExamDetail.getString("opinion");
            String message = null;
            // These two status codes are checked before the opinion, and their description is
            // inserted into the %s of the message.
            if (HRStringUtils.equals(regStatus, "1040") || HRStringUtils.equals(regStatus, "1050")) {
                String regStatusDesc = RegStatusUtil.getRegStatusDesc(regStatus);
                message = ResManager.loadKDString("员工当前业务状态为“%s”，考评终止，无法执行催办。", "RegExamRemindValidator_0",
                    "hr-hdm-opplugin", regStatusDesc);
            } else {
                //判断意见是否有值，若有则抛提示
                if (StringUtils.isNotEmpty(opinion)) {
                    message = ResManager.loadKDString("当前考评任务已处理，无法执行“催办”操作。", "RegExamRemindValidator_1",
                        "hr-hdm-opplugin", new Object[0]);
                }
            }
            if (HRStringUtils.isNotEmpty(message)) {
                // Example: with two rows, a row that already has an opinion shows the template
                // filled in order with person name, person number, examiner name, examiner number,
                // and the message.
                addFatalErrorMessage(dataEntity, dataEntities.length == 1 ? message
                    : String.format(ResManager.loadKDString("“%1$s，%2$s”的“%3$s，%4$s”考评：%5$s。", "RegExamRemindValidator_2", "hr-hdm-opplugin"),
                    personName,
                    personNumber, examPersonName, examPersonNumber, message));
            }
        });
    }
}
