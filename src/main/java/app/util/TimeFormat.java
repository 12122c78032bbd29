/*
 * Formats timestamps as fixed dates or, when AppSettings.useSmartTime is on, as relative phrases
 * built from the gap between now and date, and parses dates back from text. Every formatting path
 * shares the two static SimpleDateFormat instances.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class TimeFormat {
    public static final int[] zeroTime = new int[]{0, 0, 0};
    public static final int[] endDayTime = new int[]{23, 59, 59};
    public static final int[] ymdhms = new int[]{0, 1, 2, 3, 4, 5}; //年月日时分秒
    public static final int[] epochDateTime = new int[]{1970, 0, 1, 0, 0, 0}; //时间纪元起点
    public static final String[] dateUnits = new String[]{"年", "月", "日", "时", "分", "秒"};
    public static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm");

    public static String dateFormat(long now, long date) {
        if (AppSettings.useSmartTime) {
            return dateFormatForSmartTime(now, date);
        } else {
            return dayFormat.format(new Date(date));
        }
    }

    public static String formatDateTime(long now, long date) {
        if (AppSettings.useSmartTime) {
            return dateTimeFormatForSmartTime(now, date);
        } else {
            return minuteFormat.format(new Date(date));
        }
    }

    /**
     * Reads fixed positions of yyyy-MM-dd text, so the separators are never checked, but shorter
     * input throws. The month is decreased by one because GregorianCalendar months start at 0, and
     * the result is local midnight.
     */
    public static long getDateFromString(String dtime) {
        GregorianCalendar calendar = new GregorianCalendar(Integer.parseInt(dtime.substring(0, 4)), Integer.parseInt(dtime.substring(5, 7)) - 1, Integer.parseInt(dtime.substring(8, 10)));
        return calendar.getTimeInMillis();
    }

    public static String dateFormatForSmartTime(long now, long date) {
        // Thresholds in ms: above 30 days prints the date, above 3 days whole days, above 2 and
        // above 1 day fixed words, above 1 hour whole hours, above 2 minutes whole minutes, so 5.5
        // days prints 5 days. A future date gives a negative gap and falls through to the last
        // case.
        long diff = now - date;
        if (diff > 2592000000L)
            return dayFormat.format(new Date(date));
        if (diff > 259200000)
            return diff / 86400000L + "天前";
        if (diff > 172800000L)
            return "前天";
        if (diff > 86400000L)
            return "昨天";
        if (diff > 3600000L)
            return diff / 3600000L + "小时前";
        if (diff > 120000L)
            return diff / 60000L + "分钟前";
        return "刚刚";
    }

    public static String dateTimeFormatForSmartTime(long now, long date) {
        // Past one day the date and minute are shown; a gap of 2.5 hours prints 2 hours and 30
        // minutes.
        long diff = now - date;
        if (diff > 86400000L)
            return minuteFormat.format(new Date(date));
        if (diff > 3600000L) {
            long hours = diff / 3600000L;
            long minutes = (diff % 3600000L) / 60000L;
            return hours + "小时" + minutes + "分钟前";
        }
        if (diff > 120000L)
            return diff / 60000L + "分钟前";
        return "刚刚";
    }

}
