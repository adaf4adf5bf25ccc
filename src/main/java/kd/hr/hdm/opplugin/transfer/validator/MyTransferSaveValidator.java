/*
 * Checks transfer applications before they are saved. A bill fails at once when neither the file
 * on the bill nor a primary file can be found for the person. Otherwise the transfer action is
 * compared with whether the in-company and out-company ids are equal. Each failure adds a fatal
 * error to its own bill and does not stop the others from being checked.
 */
package kd.hr.hdm.opplugin.transfer.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hdm.common.util.HRServiceUtil;

/**
 * 我的调动申请保存校验：
 * 1. 调动人员要有人事档案（单据上的档案或主任职档案），人事业务主体由它确定；
 * 2. 已选事务变动操作时，跨公司调动（1060、201060）的调入公司与调出公司不同，公司内调动（1050、201050）的相同
 */
public class MyTransferSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            // The primary-file query runs only when the bill carries no file, which saves a query
            // per bill in the common case.
            if (bill.getDynamicObject("ermanfile") == null
                    && HRServiceUtil.getPrimaryErmanFile(bill.getLong("person.id")) == null) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("调动人员没有人事档案，不能保存。",
                        "MyTransferSaveValidator_0", "hr-hdm-opplugin", new Object[0]));
                // Without a file, the company checks are skipped, so such a bill gets only this
                // one error.
                continue;
            }
            long affaction = bill.getLong("affaction.id");
            // Ids are compared as longs, so two empty company references (both 0) count as the
            // same company.
            boolean sameCompany = bill.getLong("bcompany.id") == bill.getLong("acompany.id");
            // Actions 1060 and 201060 need different companies; for example, with action 1060 and
            // both companies 88, the bill is rejected.
            if (sameCompany && (affaction == 1060L || affaction == 201060L)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("跨公司调动时，调入公司应与调出公司不同。",
                        "MyTransferSaveValidator_1", "hr-hdm-opplugin", new Object[0]));
            } else if (!sameCompany && (affaction == 1050L || affaction == 201050L)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("公司内调动时，调入公司应与调出公司相同。",
                        "MyTransferSaveValidator_2", "hr-hdm-opplugin", new Object[0]));
            }
        }
    }
}
