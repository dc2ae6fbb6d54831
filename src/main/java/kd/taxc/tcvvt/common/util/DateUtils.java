package kd.taxc.tcvvt.common.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers of the filing periods; plain formatting is the tax base library's.
 */
public class DateUtils {

    public static String format(Date date, String pattern) {
        return kd.taxc.bdtaxr.common.util.date.DateUtils.format(date, pattern);
    }

    /**
     * Whole days from startDate to endDate; 0 when either is missing.
     */
    public static int getDayDiff(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return 0;
        }
        return Math.round((float) (endDate.getTime() - startDate.getTime()) / TimeUnit.DAYS.toMillis(1));
    }

    /**
     * True when the period is exactly one whole month, quarter or year, as taxLimit ("month",
     * "season", "year") names it.
     */
    public static boolean validDateRange(String taxLimit, Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return false;
        }
        Date first;
        Date last;
        if ("month".equals(taxLimit)) {
            first = kd.taxc.bdtaxr.common.util.date.DateUtils.getFirstDateOfMonth(startDate);
            last = kd.taxc.bdtaxr.common.util.date.DateUtils.getLastDateOfMonth(startDate);
        } else if ("season".equals(taxLimit)) {
            first = kd.taxc.bdtaxr.common.util.date.DateUtils.getFirstDateOfSeason(startDate);
            last = kd.taxc.bdtaxr.common.util.date.DateUtils.getLastDateOfSeason(startDate);
        } else if ("year".equals(taxLimit)) {
            first = kd.taxc.bdtaxr.common.util.date.DateUtils.getFirstDateOfYear(startDate);
            last = kd.taxc.bdtaxr.common.util.date.DateUtils.getLastDateOfYear(startDate);
        } else {
            return false;
        }
        return format(first, "yyyy-MM-dd").equals(format(startDate, "yyyy-MM-dd"))
                && format(last, "yyyy-MM-dd").equals(format(endDate, "yyyy-MM-dd"));
    }
}
