/*
 * Shifts a date by a number of days or months using a Calendar in the default time zone and
 * locale, and returns null for a null start date or an unknown unit code.
 */
package kd.hr.hdm.business.reg.domain.service.common.impl;

import java.util.Calendar;
import java.util.Date;

import kd.hr.hdm.business.reg.domain.service.common.IRegDateService;
import kd.hr.hdm.common.reg.enums.RegDateUnitEnum;

/**
 * 按天或按月推算日期
 *
 */
public class RegDateServiceImpl implements IRegDateService {

    @Override
    public Date calcDate(Date startDate, int count, String unitCode) {
        if (startDate == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        if (RegDateUnitEnum.DAY.getCode().equals(unitCode)) {
            // A negative count moves the date backwards.
            calendar.add(Calendar.DAY_OF_MONTH, count);
        } else if (RegDateUnitEnum.MONTH.getCode().equals(unitCode)) {
            // Calendar clamps to the end of the month, so January 31 plus 1 month gives the last
            // day of February rather than early March.
            calendar.add(Calendar.MONTH, count);
        } else {
            return null;
        }
        return calendar.getTime();
    }
}
