package com.belvodex.ipb.base.datatypes;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers. A date is a point in time with its time of day cut off.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** Today, at midnight. */
    public static Date getCurrentDate() {
        return truncate(new Date());
    }

    /** Now, to the millisecond. */
    public static Date getCurrentTimestamp() {
        return new Date();
    }

    /** True when date lies within start and end, both included. */
    public static boolean isDateBetween(Date date, Date start, Date end) {
        // Compares to the millisecond, so pass truncated dates for a check by day. Null arguments
        // throw.
        return !date.before(start) && !date.after(end);
    }

    /**
     * Number of days from one date to another, by calendar day; negative when to lies before from.
     * Example: from today to today is 0, or 1 when the first day is counted.
     *
     * @param includeFirst counts the day of from
     * @param includeLast  counts the day of to
     */
    public static long getNumberOfDaysBetween(Date from, Date to, boolean includeFirst, boolean includeLast) {
        // Rounding absorbs 23- and 25-hour days across daylight saving changes. Example: Monday to
        // Thursday is 3, 4 with includeFirst, and 5 with both flags.
        long days = Math.round((truncate(to).getTime() - truncate(from).getTime()) / (double) TimeUnit.DAYS.toMillis(1));
        return days + (includeFirst ? 1 : 0) + (includeLast ? 1 : 0);
    }

    private static Date truncate(Date date) {
        // Uses the default time zone, so day boundaries follow the JVM's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
