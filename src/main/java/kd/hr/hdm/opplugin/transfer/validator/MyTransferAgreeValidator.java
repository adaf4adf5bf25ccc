/*
 * Validates the submission of a transfer record from the draft area in three stages. First come
 * the required fields, then whether the transfer action matches a change or no change of company.
 * Last comes a chain of service checks for repeats, external services, staffing, effective dates
 * and base data. The first two stages stop at their first failure and report one message. The
 * service checks all run on one DataDiv whose context collects every failure, and those messages
 * are reported together at the end.
 */
package kd.hr.hdm.opplugin.transfer.validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferSubmitValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.DevParamConfigExternalService;

/**
 * 调动档案我的暂存区提交操作后台校验
 *
 */
public class MyTransferAgreeValidator extends AbstractValidator {

    @Override
    public void validate() {
        // The checks read the first data entity of the batch.
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        // 获取数据包
        DynamicObject transferBill = dataEntities[0].getDataEntity();
        // 必录字段未录入进行提示
        String errorMsg = this.validateMustInput(transferBill);
        // Missing required fields are reported alone and end the check, so neither the company
        // check nor the service checks run on that record.
        if (errorMsg != null) {
            addFatalErrorMessage(this.dataEntities[0], errorMsg);
            return;
        }
        // 事务和调入公司校验
        String validateResult = this.validateCrossAndInAffaction(transferBill);
        // A mismatch between action and company is also reported alone, before any service call is
        // made.
        if (validateResult != null) {
            addFatalErrorMessage(this.dataEntities[0], validateResult);
            return;
        }
        // 生成校验实体类
        List<DynamicObject> dynamicObjects = Collections.singletonList(transferBill);
        // The record is wrapped in a DataDiv with a fresh ValidateContext. Each predicate below
        // writes its failures into that context, and the boolean each test returns is not used
        // here.
        List<DataDiv> dataDivs =
            Collections.singleton(transferBill).stream().map(temp -> new DataDiv(temp, new ValidateContext()))
                .collect(Collectors.toList());
        // 依次调用校验
        ITransferSubmitValidatorService transferValidatorService = ITransferSubmitValidatorService.getInstance();
        transferValidatorService.checkRepeat().test(dataDivs);
        transferValidatorService.checkRepeatInDb(dynamicObjects).test(dataDivs);
        // The employee ids for the external service check are taken from the wrapped records, one
        // per DataDiv.
        List<Object> bemployeeIds = dataDivs.stream().map(temp -> temp.getDynamicObject().get("bemployee.id"))
            .collect(Collectors.toList());
        // 校验外部人力云人员信息服务是否启用&外部人力云人员异动服务是否启用
        ITransferValidatorService.getInstance().validateExternalProfileAndChgRecord(bemployeeIds).test(dataDivs);
        // 校验该批量调动单是否存在人员异动中重复记录
        transferValidatorService.batchCheckRepeatInPerChg().test(dataDivs);
        // 编制校验
        transferValidatorService.getStaffInfo().test(dataDivs);
        // 校验生效日期与组织、公司创建日期
        transferValidatorService.validateSubmitPostpatternEffectDate("1", "",
            "hdm_my_transfer_org_createdate_validate", "hdm_my_transfer_company_createdate_validate").test(dataDivs);
        // 基础资料可用性校验
        ITransferValidatorService.getInstance()
            .validateBaseDataEnable(ResManager.loadKDString("提交", "TransferValidatorServiceImpl_4",
                "hr-hdm-business", new Object[0]))
            .test(dataDivs);
        // Every service check has run by now, whatever the earlier ones found. A record failing
        // several of them gets all their messages joined into one fatal error by map2String.
        boolean validateFalse = dataDivs.get(0).getValidatorContext().getValidateResult().size() > 0;
        if (validateFalse) {
            addFatalErrorMessage(this.dataEntities[0], dataDivs.get(0).getValidatorContext().map2String());
        }
    }

    /**
     * 事务和调入公司校验
     */
    private String validateCrossAndInAffaction(DynamicObject transferbill) {
        // 如果单据的事务处于跨公司进出，但是调入公司和调出公司相同，提示用户修改调入部门
        Long affactionId = transferbill.getLong("affaction_id");
        // Either company may be null. Comparing primary keys through Objects.equals means one
        // missing company and one set company count as a change of company.
        DynamicObject comSource = transferbill.getDynamicObject("bcompany");
        DynamicObject comTarget = transferbill.getDynamicObject("acompany");
        // The companies are compared by id, so two nulls count as the same company.
        boolean comRemained = Objects.equals(comSource == null ? null : comSource.getPkValue(),
            comTarget == null ? null : comTarget.getPkValue());

        // Worked example: the same company key on both sides with affaction_id 1060 returns the
        // cross-company message, and the same companies with 1050 pass. Different companies with
        // 201050 return the in-company message. Any other affaction id passes whatever the
        // companies are.
        if (comRemained && (affactionId.longValue() == 1060L || affactionId.longValue() == 201060L)) {
            return ResManager.loadKDString("跨公司调动时，调入公司应与调出公司不同，请重新选择调入部门。",
                "TransferPropertyChangeValidatorServiceImpl_1", "hr-hdm-business", new Object[0]);
        } else {
            // 如果单据的事务处于公司内调动，但是调入公司和调出公司不同，提示用户修改调入部门
            if (!comRemained && (affactionId.longValue() == 1050L || affactionId.longValue() == 201050L)) {
                return ResManager.loadKDString("公司内调动时，调入公司应与调出公司相同，请重新选择调入部门。",
                    "TransferBillPropChangedEdit_3", "hr-hdm-formplugin", new Object[0]);
            }
        }
        // 校验通过
        return null;
    }

    /**
     * 必录字段校验
     */
    private String validateMustInput(DynamicObject transferBill) {
        // Missing fields are collected in check order, and the message lists them in that same
        // order.
        List<String> nullFieldList = new ArrayList<>(16);

        // 必录逻辑，事务变动操作，调动原因，公司，部门，所属管理范围
        Object affaction = transferBill.get("affaction");
        Object reason = transferBill.get("transferreason");
        Object company = transferBill.get("acompany");
        Object org = transferBill.get("aorg");
        Object amanagescope = transferBill.get("amanagescope");
        Object abaselocation = transferBill.get("abaselocation");
        Object aposition = transferBill.get("aposition");
        Object astposition = transferBill.get("astposition");
        Object ajob = transferBill.get("ajob");
        Object plandate = transferBill.get("plandate");
        String postpattern = transferBill.getString("postpattern");

        if (affaction == null) {
            nullFieldList.add("affaction");
        }
        if (reason == null) {
            nullFieldList.add("transferreason");
        }
        if (company == null) {
            nullFieldList.add("acompany");
        }
        if (org == null) {
            nullFieldList.add("aorg");
        }
        if (amanagescope == null) {
            nullFieldList.add("amanagescope");
        }
        if (abaselocation == null) {
            nullFieldList.add("abaselocation");
        }
        if (plandate == null) {
            nullFieldList.add("plandate");
        }

        // aposition, astposition and ajob become required only when the hdm development parameter
        // with the matching business key is true and postpattern matches. The matching values are
        // 1 for aposition, 0 for astposition and 2 for ajob. Other business keys are ignored.
        String selectFields = "businesskey,app,businessvalue,description";
        DynamicObject[] devConfigList =
            DevParamConfigExternalService.getInstance().listDevParamConfigByAppNumber(selectFields, "hdm");
        // 取对应的配置值
        for (DynamicObject dynamicObject : devConfigList) {
            String businessKey = dynamicObject.getString("businesskey");
            // Boolean.parseBoolean yields true only for the text true in any letter case, so a
            // blank, missing or other value leaves the field optional.
            Boolean requireNotNull = Boolean.parseBoolean(dynamicObject.getString("businessvalue"));
            switch (businessKey) {
                case "hdm_my_transfer_require_aposition":
                    if (requireNotNull && (aposition == null) && ("1".equals(postpattern))) {
                        nullFieldList.add("aposition");
                    }
                    break;
                case "hdm_my_transfer_require_astposition":
                    if (requireNotNull && (astposition == null) && ("0".equals(postpattern))) {
                        nullFieldList.add("astposition");
                    }
                    break;
                case "hdm_my_transfer_require_ajob":
                    if (requireNotNull && (ajob == null) && ("2".equals(postpattern))) {
                        nullFieldList.add("ajob");
                    }
                    break;
                default:
                    break;
            }
        }

        // Example: with affaction and plandate missing, the message is 请按要求填写 followed by
        // “事务变动操作”、“拟调动日期”。 with labels joined by 、 and the last one ended by 。.
        if (nullFieldList.size() > 0) {
            String msg = ResManager.loadKDString("请按要求填写", "", "", new Object[0]);
            StringBuilder msgBuilder = new StringBuilder(msg);
            for (int i = 0; i < nullFieldList.size(); i++) {
                boolean hasNext = true;
                // hasNext is false only for the last field, which decides its trailing mark.
                if (i + 1 == nullFieldList.size()) {
                    hasNext = false;
                }
                msgAppend(msgBuilder, nullFieldList.get(i), hasNext);
            }
            return msgBuilder.toString();
        }
        return null;
    }

    /**
     * 枚举值映射
     */
    private String msgMapping(String fieldName) {
        // Maps a collected field key to its display label. An unknown key gives an empty label, so
        // only its trailing mark would be appended.
        String fieldMsg;
        switch (fieldName) {
            case "affaction":
                fieldMsg = ResManager.loadKDString("“事务变动操作”", "", "", new Object[0]);
                break;
            case "transferreason":
                fieldMsg = ResManager.loadKDString("“调动原因”", "", "", new Object[0]);
                break;
            case "acompany":
                fieldMsg = ResManager.loadKDString("“公司”", "", "", new Object[0]);
                break;
            case "aorg":
                fieldMsg = ResManager.loadKDString("“部门”", "", "", new Object[0]);
                break;
            case "amanagescope":
                fieldMsg = ResManager.loadKDString("“所属管理范围”", "", "", new Object[0]);
                break;
            case "abaselocation":
                fieldMsg = ResManager.loadKDString("“常驻工作地”", "", "", new Object[0]);
                break;
            case "plandate":
                fieldMsg = ResManager.loadKDString("“拟调动日期”", "", "", new Object[0]);
                break;
            case "ajob":
                fieldMsg = ResManager.loadKDString("“职位”", "", "", new Object[0]);
                break;
            case "aposition":
                fieldMsg = ResManager.loadKDString("“岗位”", "", "", new Object[0]);
                break;
            case "astposition":
                fieldMsg = ResManager.loadKDString("“标准岗位”", "", "", new Object[0]);
                break;
            default:
                fieldMsg = "";
        }
        return fieldMsg;
    }

    /**
     * 拼接文案
     */
    private StringBuilder msgAppend(StringBuilder msg, String field, boolean hasNext) {
        // Appends the label and then 、 or 。 to the builder passed in, and returns that same
        // builder.
        if (hasNext) {
            msg.append(msgMapping(field));
            msg.append("、");
        } else {
            msg.append(msgMapping(field));
            msg.append("。");
        }
        return msg;
    }

}
