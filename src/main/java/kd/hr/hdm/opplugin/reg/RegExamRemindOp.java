/*
 * Sends a reminder message for each selected exam-detail record before the operation transaction
 * runs. beforeExecuteOperationTransaction first loads the primary erManFile of every distinct
 * person in one batch query. For each record it then deletes the previous message, builds a reply
 * link and picks a template by whether the exam person is the person's own user. It then sends the
 * notice and stores the new message id on the record. endOperationTransaction saves the records
 * through RegExamDetailsRepository so the new ids persist.
 */
package kd.hr.hdm.opplugin.reg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.url.UrlService;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.business.reg.RegMessageServiceHelper;
import kd.hr.hdm.business.reg.RegPersonalBillHelper;
import kd.hr.hdm.business.repository.RegExamDetailsRepository;
import kd.hr.hdm.opplugin.reg.validator.RegExamRemindValidator;

/**
 * 转正考评催办操作
 */
public class RegExamRemindOp extends AbstractOperationServicePlugIn {
    /**
     * Placeholders are the domain context URL, the detail id and the erManFile id, e.g. base, 7, 3
     * gives base/?formId=hdm_regexamreply&detailId=7&ermanfile=3.
     */
    private final static String CONTENT_URL_STR = "%s/?formId=hdm_regexamreply&detailId=%s&ermanfile=%s";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Loaded so that person.id, examperson.id and message can be read from each entity in
        // beforeExecuteOperationTransaction.
        args.getFieldKeys().add("person");
        args.getFieldKeys().add("bemployee.id");
        args.getFieldKeys().add("examperson");
        args.getFieldKeys().add("opinion");
        args.getFieldKeys().add("message");
    }

    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new RegExamRemindValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        // 查条件，人员ID集合
        Set<Long> personIds = Arrays.stream(dataEntities).map(dy -> dy.getLong("person.id")).collect(Collectors.toSet());
        // One query covers all distinct person ids and returns a map keyed by person id; the loop
        // below looks up an entry for every record's person.
        Map<Long, DynamicObject> erManFileMap = IHRPIService.getInstance().queryPrimaryErManFileByPersonIds(new String[]{"id", "person"}, new ArrayList<>(personIds));
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            // 人力云档案ID
            long erManFileId = erManFileMap.get(dataEntity.getLong("person.id")).getLong("id");
            // 删除之前的消息
            Long messageId = dataEntity.getLong("message");
            // The earlier reminder is removed before its replacement is sent, and the
            // replacement's id overwrites the message field below.
            RegMessageServiceHelper.deleteMessage(messageId);

            Long personId = dataEntity.getLong("person.id");
            Long examPersonId = dataEntity.getLong("examperson.id");
            Long detailId = dataEntity.getLong("id");
            String contentUrl = String.format(CONTENT_URL_STR, UrlService.getDomainContextUrl(), detailId, erManFileId);

            // 考评人是否为转正人本人
            String messageTemplateNumber = "hdm_regexam_other_urge";
            Map<Long, Long> userIdMap = RegPersonalBillHelper.getInstance().queryUserIdMap(Collections.singletonList(personId));
            // The exam person's id is compared with the user id mapped from the person; on a match
            // the self-urge template is used, while a missing mapping yields null and keeps the
            // other-urge default.
            if (examPersonId.equals(userIdMap.get(personId))) {
                messageTemplateNumber = "hdm_regexam_yourself_urge";
            }
            LocaleString tag = ResManager.getLocaleString("转正考评", "RegExamRemindOp_0", "hr-hdm-opplugin");
            // The notice goes only to the exam person, carries the reply link and erManFile id,
            // and is tagged with the localized label.
            long newMessageId = RegMessageServiceHelper.sendMessageNotice(contentUrl, Collections.singletonList(examPersonId), messageTemplateNumber, erManFileId, tag);
            // Set only in memory here; the save in endOperationTransaction persists it.
            dataEntity.set("message", newMessageId);
        });

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        // Persists the message ids written onto the entities in beforeExecuteOperationTransaction.
        RegExamDetailsRepository.getRepository().save(args.getDataEntities());
    }


}
