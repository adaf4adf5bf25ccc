/*
 * Submit-time checks for transfer bills, each returned as a Predicate over DataDiv rows. A rule
 * writes failure messages into each row's ValidateContext, and its boolean result reports whether
 * it passed. The checks cover duplicates within the batch and among stored bills, ongoing person
 * changes, available staffing in the target organization, and effective dates against
 * establishment dates.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferSubmitValidatorServiceImpl;

/**
 * 调动单提交校验：每条规则把不通过的提示写入 DataDiv 的校验上下文，通过时返回 true
 *
 */
public interface ITransferSubmitValidatorService {

    static ITransferSubmitValidatorService getInstance() {
        return TransferSubmitValidatorServiceImpl.getInstance();
    }

    /**
     * 同一批单据中同一人员只能有一张
     */
    Predicate<List<DataDiv>> checkRepeat();

    /**
     * 人员没有其他调动中或待生效的调动单
     */
    Predicate<List<DataDiv>> checkRepeatInDb(List<DynamicObject> bills);

    /**
     * 人员异动中没有其他单据进行中的异动
     */
    Predicate<List<DataDiv>> batchCheckRepeatInPerChg();

    /**
     * 调入组织有编制可占
     */
    Predicate<List<DataDiv>> getStaffInfo();

    /**
     * 生效日期（dateField，为空时取拟调动日期）不早于调入部门、调入公司的成立日期；任职方式为 postpattern 的单据，
     * 也不早于调入岗位的成立日期。orgMsgKey、companyMsgKey 为部门、公司提示的资源 id
     */
    Predicate<List<DataDiv>> validateSubmitPostpatternEffectDate(String postpattern, String dateField,
                                                                String orgMsgKey, String companyMsgKey);
}
