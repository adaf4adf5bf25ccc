/*
 * Shared implementation that decides whether a batch transfer entry changed any staffing-relevant
 * field against its stored bill. The incoming organization, job and position are compared by their
 * long values, and the actual transfer date is compared by calendar day.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.domain.transfer.service.IBatchTransferValidatorService;

/**
 * 批量调动校验服务实现
 *
 */
public class BatchTransferValidatorServiceImpl implements IBatchTransferValidatorService {

    private static final BatchTransferValidatorServiceImpl INSTANCE = new BatchTransferValidatorServiceImpl();

    /** 占编关键的基础资料字段，按 id 比较 */
    private static final List<String> MVP_REF_FIELDS = Arrays.asList("arealityorg", "arealityjob", "arealityposition");

    /** 占编关键的日期字段，按天比较 */
    private static final String MVP_DATE_FIELD = "realitydate";

    public static BatchTransferValidatorServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isMvpFieldChanged(DynamicObject newBill, DynamicObject storedBill) {
        // The first differing reference field returns true without checking the remaining fields
        // or the date.
        for (String field : MVP_REF_FIELDS) {
            if (newBill.getLong(field) != storedBill.getLong(field)) {
                return true;
            }
        }
        Date newDate = newBill.getDate(MVP_DATE_FIELD);
        Date storedDate = storedBill.getDate(MVP_DATE_FIELD);
        // When either date is null, the result is true only if exactly one is null; both null
        // counts as unchanged.
        if (newDate == null || storedDate == null) {
            return newDate != storedDate;
        }
        // Two different times on the same day count as unchanged, so no staffing update is
        // signalled.
        return !HRDateTimeUtils.dayEquals(newDate, storedDate);
    }
}
