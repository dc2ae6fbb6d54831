/*
 * Replacement of the tax base library's DateUtils (called members only). Derived dates fall at
 * the start of their day; a null date or text gives null.
 */
package kd.taxc.bdtaxr.common.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static final String YYYY_MM_DD = "yyyy-MM-dd";

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    public static Date getFirstDateOfMonth(Date date) {
        return firstOf(date, 1);
    }

    public static Date getLastDateOfMonth(Date date) {
        return lastOf(date, 1);
    }

    public static Date getFirstDateOfSeason(Date date) {
        return firstOf(date, 3);
    }

    public static Date getLastDateOfSeason(Date date) {
        return lastOf(date, 3);
    }

    public static Date getFirstDateOfYear(Date date) {
        return firstOf(date, 12);
    }

    public static Date getLastDateOfYear(Date date) {
        return lastOf(date, 12);
    }

    public static String format(Date date) {
        return format(date, YYYY_MM_DD);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date at the start of its day. */
    public static Date trunc(Date date) {
        return date == null ? null : stringToDate(format(date));
    }

    /** Reads the yyyy-MM-dd head of the text, so "2026-11-01 00:00:00.000" reads too. */
    public static Date stringToDate(String text) {
        return stringToDate(text, YYYY_MM_DD);
    }

    public static Date stringToDate(String text, String pattern) {
        try {
            return text == null ? null : new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /** The first day of the span of that many months (1, 3 or 12) that holds the date. */
    private static Date firstOf(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(trunc(date));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / months * months);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    private static Date lastOf(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(firstOf(date, months));
        calendar.add(Calendar.MONTH, months);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }
}
