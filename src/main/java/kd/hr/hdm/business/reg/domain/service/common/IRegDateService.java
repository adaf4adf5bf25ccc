/*
 * Declares how a start date is shifted by a count of days or months, and gives a factory that
 * builds a new implementation on every call.
 */
package kd.hr.hdm.business.reg.domain.service.common;

import java.util.Date;

import kd.hr.hdm.business.reg.domain.service.common.impl.RegDateServiceImpl;

/**
 * 转正日期计算
 *
 */
public interface IRegDateService {

    static IRegDateService getInstance() {
        return new RegDateServiceImpl();
    }

    /**
     * 起始日期加上若干个单位（RegDateUnitEnum 编码）后的日期；起始日期为空或单位未知时返回 null
     */
    Date calcDate(Date startDate, int count, String unitCode);
}
