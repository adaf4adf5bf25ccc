// Stand-in for the HR base platform's kd.hr.hbp.common.util.HRDateTimeUtils: day-level date helpers.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HRDateTimeUtils {

    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Whether a falls on a later day than b. */
    public static boolean dayAfter(Date a, Date b) {
        return truncateDate(a).after(truncateDate(b));
    }

    /** Whether a falls on an earlier day than b. */
    public static boolean dayBefore(Date a, Date b) {
        return truncateDate(a).before(truncateDate(b));
    }

    public static boolean dayEquals(Date a, Date b) {
        return truncateDate(a).equals(truncateDate(b));
    }

    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /** The distance from one date to another in whole days ("d"), hours ("h") or minutes ("m"). */
    public static long dateDiff(String unit, Date from, Date to) {
        long millis = truncateIfDays(unit, to).getTime() - truncateIfDays(unit, from).getTime();
        switch (unit) {
            case "h":
                return TimeUnit.MILLISECONDS.toHours(millis);
            case "m":
                return TimeUnit.MILLISECONDS.toMinutes(millis);
            default:
                return Math.round(millis / (double) TimeUnit.DAYS.toMillis(1));
        }
    }

    private static Date truncateIfDays(String unit, Date date) {
        return "d".equals(unit) ? truncateDate(date) : date;
    }
}
