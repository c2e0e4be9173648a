/*
 * Formats epoch-millisecond timestamps and second counts into display strings. The Local methods
 * and formatRelative first add the default zone's raw offset, which ignores daylight saving. They
 * then format with a formatter in that same default zone, while formatWithPattern formats the
 * value unchanged.
 */
package com.talviren.bluervoice.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateStampUtils {
    public static String formatDateTime(long milis) {
        return formatLocalWithPattern(milis, "yyyy-MM-dd HH:mm");
    }

    public static String formatWithPattern(long milis, String pattern) {
        SimpleDateFormat sdr = new SimpleDateFormat(pattern);
        return sdr.format(milis);
    }

    public static long toLocalMillis(long milis) {
        // Example: in a zone at UTC+8 the raw offset is 28,800,000 ms, so the value moves eight
        // hours forward.
        return (TimeZone.getDefault().getRawOffset() + milis);
    }

    public static String formatLocalWithPattern(long milis, String pattern) {
        SimpleDateFormat sdr = new SimpleDateFormat(pattern);
        return sdr.format(toLocalMillis(milis));
    }

    /**
     * duration is in seconds. Example: 3725 gives hour 1, minute 2 and second 5, so "01:02:05". 65
     * gives "01:05", because a zero hour is omitted while zero minutes still print as "00".
     */
    public static String formatDurationHms(long duration) {
        long hour, minute, second;
        hour = duration / 60 / 60;
        minute = duration - hour * 60 * 60 > 0 ? (duration - hour * 60 * 60) / 60 : 0;
        second = duration >= 60 ? duration % 60 : duration;
        String str = hour == 0 ? "" : hour < 10 ? "0" + hour + ":" : hour + ":";
        str += minute == 0 ? "00:" : minute < 10 ? "0" + minute + ":" : minute + ":";
        str += second == 0 ? "00" : second < 10 ? "0" + second : second + "";
        return str;
    }

    /**
     * Same split as formatDurationHms, but with ' after hours and minutes and '' after seconds: 65
     * gives 01'05''.
     */
    public static String formatDurationMs(long duration) {
        long hour, minute, second;
        hour = duration / 60 / 60;
        minute = duration - hour * 60 * 60 > 0 ? (duration - hour * 60 * 60) / 60 : 0;
        second = duration >= 60 ? duration % 60 : duration;
        String str = hour == 0 ? "" : hour < 10 ? "0" + hour + "\'" : hour + "\'";
        str += minute == 0 ? "00\'" : minute < 10 ? "0" + minute + "\'" : minute + "\'";
        str += second == 0 ? "00\'\'" : (second < 10 ? "0" + second : second + "") + "\'\'";
        return str;
    }

    public static String formatRelative(long milis) {
        // The shifted value is used both for the calendar comparison and for every later
        // formatWithPattern call.
        milis = toLocalMillis(milis);
        Calendar curCal = Calendar.getInstance();
        Calendar thatCal = Calendar.getInstance();
        thatCal.setTimeInMillis(milis);
        String result;
        if (curCal.get(Calendar.YEAR) == thatCal.get(Calendar.YEAR)) {
            if (curCal.get(Calendar.MONTH) == thatCal.get(Calendar.MONTH)) {
                if (curCal.get(Calendar.DAY_OF_MONTH) == thatCal.get(Calendar.DAY_OF_MONTH)) {
                    // The gap is absolute, so a time up to an hour in the future also shows as
                    // minutes, and a gap under one minute gives the fixed just-now label.
                    long gap = Math.abs(new Date().getTime() - milis);
                    if (gap < (60L * 60 * 1000)) {
                        int minuteOfHour = (int) (gap / 1000 / 60);
                        result = minuteOfHour < 1 ? "刚刚" : minuteOfHour + "分钟前";
                    } else {
                        result = formatWithPattern(milis, "HH:mm");
                    }
                } else {
                    // Within the same month, today is stepped back one day and then two to test
                    // for yesterday and the day before; older days show month and day.
                    curCal.add(Calendar.DAY_OF_MONTH, -1);
                    if (curCal.get(Calendar.DAY_OF_MONTH) == thatCal.get(Calendar.DAY_OF_MONTH)) {
                        result = "昨天" + formatWithPattern(milis, "HH:mm");
                    } else {
                        curCal.add(Calendar.DAY_OF_MONTH, -1);
                        if (curCal.get(Calendar.DAY_OF_MONTH) == thatCal.get(Calendar.DAY_OF_MONTH)) {
                            result = "前天" + formatWithPattern(milis, "HH:mm");
                        } else {
                            result = formatWithPattern(milis, "MM月dd日 HH:mm");
                        }
                    }
                }
            } else {
                result = formatWithPattern(milis, "MM月dd日 HH:mm");
            }
        } else {
            // A different year shows the full date without the time.
            result = formatWithPattern(milis, "yyyy年MM月dd日 ");
        }
        return result;
    }
}
