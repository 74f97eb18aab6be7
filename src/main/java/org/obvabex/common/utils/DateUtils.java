/*
 * Converts between Date or millisecond values and formatted strings with SimpleDateFormat under
 * Locale.US. A new formatter is built on each call, so no formatter instance is shared between
 * threads. The parsing methods return -1 on failure instead of throwing. getTimeStringToDateLong
 * prefixes today's date to a time string and delegates to getDateStringToLong.
 */
package org.obvabex.common.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * @功能 将日期转换为指定字符串格式
     * @参数 Date date:具体日期值
     * @参数 String DateFormate: 转换格式 如：yyyy-MM-dd
     * @return String 类型 ；例如：2017-02-08
     */
    public static String getDateToString(Date date, String dateFormate) {
        SimpleDateFormat formater = new SimpleDateFormat(dateFormate, Locale.US);
        return formater.format(date);
    }

    /**
     * @功能 将时间戳转换为指定字符串格式
     * @参数 时间戳
     * @参数dateFormate 转换格式 如：yyyy-MM-dd
     * @return String 类型 ；例如：2017-02-08
     */
    public static String getDateToString(long milSecond, String dateFormate) {
        String data = "";
        // Negative timestamps give an empty string rather than a date before the epoch.
        if (milSecond >= 0)
            data = DateUtils.getDateToString(new Date(milSecond), dateFormate);
        return data;
    }

    /**
     * @功能 将字符串日期转换为相应的毫秒时间戳
     * @参数 String datetime:日期字符串
     * @参数 String DateFormate: 转换格式 如：yyyy-MM-dd
     * @return 返回相应的时间戳
     */
    public static long getDateStringToLong(String datetime, String DateFormate) {

        SimpleDateFormat bartDateFormat = new SimpleDateFormat(DateFormate, Locale.US);
        // The ParsePosition form returns null instead of throwing, mapped to -1 below, and ignores
        // any text left after a successful parse.
        Date date = bartDateFormat.parse(datetime, new ParsePosition(0));
        if (date != null)
            return date.getTime();

        return -1;
    }

    /**
     * 将一般时间字符串转换为日期时间戳
     * 2017-01-01 16:30:12
     */
    public static long getTimeStringToDateLong(String timeString) {
        // Today's date comes from the default time zone, so the result is today's date at the
        // given time of day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String data = format.format(new Date());
        String setTime = data + " " + timeString;
        return getDateStringToLong(setTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将时间字符串(24小时制)转换为一天(00：00：00开始)的时间戳
     * 例如:将 "16:30:12"转换为毫秒数59412000
     *
     * @param timeString 时间字符串 ("20:30:12" / "08:10:12")
     */
    public static long getTimeStringToTimeLong(String timeString) {
        long ms = -1;
        try {
            // Fixed character positions assume "HH:mm:ss" with two-digit fields; the separators
            // are not checked, and a shorter string throws and yields -1.
            String hour = timeString.substring(0, 2);
            String minute = timeString.substring(3, 5);
            String second = timeString.substring(6, 8);
            System.out.println("hour=" + hour + ";" + "min=" + minute + ";sec=" + second);

            long h = Long.parseLong(hour);
            long m = Long.parseLong(minute);
            long s = Long.parseLong(second);
            // For "08:10:12": (8*3600 + 10*60 + 12)*1000 = 29412000.
            ms = (h * 3600 + m * 60 + s) * 1000;
        } catch (Exception e) {
            ms = -1;
        }
        return ms;
    }


    /**
     * 将00：00：00开始的毫秒时间戳转换为时间字符串
     *
     * @param timeLong 毫秒时间戳
     * @return 时间字符串
     */
    public static String getTimeLongToTimeString(long timeLong) {
        // Works in whole seconds with leftover milliseconds dropped: 59412999 becomes 59412 s,
        // giving 16 h, 30 min and 12 s.
        timeLong = timeLong / 1000;
        long hour = timeLong / 3600;
        long min = (timeLong - hour * 3600) / 60;
        long sec = timeLong - hour * 3600 - min * 60;

        String hourStr = String.format(Locale.getDefault(), "", hour);
        String minStr = String.format(Locale.getDefault(), "", min);
        String secStr = String.format(Locale.getDefault(), "", sec);
        return hourStr + ":" + minStr + ":" + secStr;
    }
}
