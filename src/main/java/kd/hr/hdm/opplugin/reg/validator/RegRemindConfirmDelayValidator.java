/*
 * Decides, for each selected Reg apply bill, whether a reminder to confirm the postponement result
 * may still be sent. Bills are reloaded in one query by id for their postponement ask result, bill
 * status and person. Each entity gets at most one fatal error, starting with the person number. A
 * reminder passes only when the ask result is pending feedback and the bill is approving, waiting
 * to be resubmitted, or already submitted.
 */
package kd.hr.hdm.opplugin.reg.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.repository.RegApplyRepository;
import kd.hr.hdm.common.reg.enums.PostponeAskResultEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;

/**
 * 用途：提醒延期确认结果校验
 */
public class RegRemindConfirmDelayValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        List<Long> ids = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getDataEntity().getLong("id")).collect(Collectors.toList());
        // Values come fresh from storage, keyed by bill id, so a result fed back after the list
        // was shown is taken into account.
        Map<Long, DynamicObject> regBillMap = RegApplyRepository.getRepository().queryByIds(new String[]{"postponeaskresult", "billstatus", "person"}, ids);

        // Messages start with the person number, so the bill number is not added to their content.
        setAddBillNoForContent(false);
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            DynamicObject regBill = regBillMap.get(dynamicObject.getLong("id"));
            String personNumber = regBill.getString("person.number");
            String postponeAskResult = regBill.getString("postponeaskresult");
            String message = null;
            // An empty ask result means no postponement question is open for this bill.
            if (HRStringUtils.isEmpty(postponeAskResult)) {
                // Locale.ROOT keeps the formatting independent of the server's default locale.
                message = String.format(Locale.ROOT,
                    ResManager.loadKDString("%1$s：单据信息已发生变化，员工无需确认延期信息。",
                        "RegRemindConfirmDelayValidator_2", "hr-hdm-opplugin"),
                    personNumber);
            } else if (!HRStringUtils.equals(postponeAskResult, PostponeAskResultEnum.PENDING_FEEDBACK.getCode())) {
                // Any non-empty result other than pending feedback is reported with its display
                // name. A code that getName cannot resolve prints as an empty name instead of
                // "null".
                message = String.format(Locale.ROOT,
                    ResManager.loadKDString("%1$s：员工已反馈延期结果为“%2$s”，无需提醒确认。", "RegRemindConfirmDelayValidator_0",
                        "hr-hdm-opplugin"),
                    personNumber,
                    Optional.ofNullable(PostponeAskResultEnum.getName(postponeAskResult)).orElse(""));
            } else {
                String billStatus = regBill.getString("billstatus");
                // Only these three bill statuses keep the reminder valid. Any other status,
                // including an empty one, is reported by its RegBillStatusEnum name.
                if (!HRStringUtils.equals(billStatus, RegBillStatusEnum.APPROVING.getCode()) && !HRStringUtils.equals(billStatus, RegBillStatusEnum.WAITRESUBMIT.getCode()) && !HRStringUtils.equals(
                    billStatus, RegBillStatusEnum.ALREADYSUBMIT.getCode())) {
                    message = String.format(Locale.ROOT,
                        ResManager.loadKDString("%1$s：单据状态已变更为”%2$s“，无需提醒确认。",
                            "RegRemindConfirmDelayValidator_1", "hr-hdm-opplugin"),
                        personNumber, RegBillStatusEnum.getName(billStatus));
                }
            }
            // A null message means every check passed, and no error is added for that entity.
            if (HRStringUtils.isNotEmpty(message)) {
                addFatalErrorMessage(dataEntity, message);
            }
        });
    }
}
