/*
 * Formats and parses timestamps. Every method builds its own SimpleDateFormat, so no formatter
 * instance is shared between calls or threads. parseGmtTime and formatGmtTime fix GMT and US
 * English; all other methods use the device's default time zone and locale. floorToFiveMinutes
 * moves a time up to the next five-minute mark by reading fields back out of a formatted string.
 */
package com.melmevio.waka.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * "EEE, dd MMM yyyy HH:mm:ss z", Locale.US -> long, -1 error
     */
    public static long parseGmtTime(String timeString) {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        // -1 is returned when parsing fails, which a real epoch time just before 1970 could also
        // equal.
        long result = -1;
        try {
            Date date = formatter.parse(timeString);
            result = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatGmtTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String timeString = formatter.format(time);
        return timeString;
    }

    /**
     * Prints each sample input next to its floorToFiveMinutes result on stderr.
     */
    public static void printTimeRoundingSamples(String[] args) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy MM dd HH:mm:ss:SSS");
        try {
            System.err.println(
                    "2017 11 21 15:01:45:098:" + formatter.format(floorToFiveMinutes(formatter.parse("2017 11 21 15:01:45:098").getTime())));
            System.err.println(
                    "2017 11 21 15:16:01:938:" + formatter.format(floorToFiveMinutes(formatter.parse("2017 11 21 15:16:01:938").getTime())));
            System.err.println(
                    "2017 11 21 15:59:45:098:" + formatter.format(floorToFiveMinutes(formatter.parse("2017 11 21 15:59:45:098").getTime())));
            System.err.println(
                    "2017 11 21 23:59:45:098:" + formatter.format(floorToFiveMinutes(formatter.parse("2017 11 21 23:59:45:098").getTime())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two times count as the same day when their default-zone yyyyMMdd strings match, so the
     * result depends on the device's time zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String day1 = formatter.format(time1);
        String day2 = formatter.format(time2);
        return day1.equals(day2);
    }

    public static String formatTimestampWithZone(long time) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss.SSS Z");
        return dfs.format(time);
    }

    public static String formatChineseDate(long time) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy年MM月dd日");
        return dfs.format(time);
    }

    public static String formatIsoDate(long time) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
        return dfs.format(time);
    }

    public static String formatChineseYear(long time) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy年");
        return dfs.format(time);
    }

    public static String formatMonthDay(long time) {
        SimpleDateFormat dfs = new SimpleDateFormat("MM-dd");
        return dfs.format(time);
    }

    public static String formatDateTimeNoLeadingZero(long time) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        // Every dash followed by zero loses the zero, so "2017-01-05" becomes "2017-1-5"; the time
        // part has no dashes and keeps its zeros.
        return dfs.format(time).replace("-0", "-");
    }

    // 2017年01月22日 周日 12:30
    public static String formatChineseDateWeekTime(long time) {
        // EEE uses the default locale, so the weekday reads like the example above only under a
        // Chinese locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 EEE HH:mm");
        Date date = new Date(time);
        return formatter.format(date);
    }

    public static String formatDateTime(long time) {
        return formatChineseDateWeekTime(time);
    }

    /**
     * 将时间向上取整到5分钟（已在5分钟整点时只去掉秒和毫秒）
     */
    public static long floorToFiveMinutes(long time) {
        // The string is cut between its unit characters, so hours receives the minute field,
        // minites the seconds and seconds the milliseconds. Integer.valueOf reads "098" as 98.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒SSS");
        long delta = time;

        String dateTimeStr = formatter.format(time);

        // 分钟
        String hoursString = dateTimeStr.substring(dateTimeStr.indexOf("时") + 1, dateTimeStr.indexOf("分"));
        int hours = Integer.valueOf(hoursString);

        // 秒
        String miniteString = dateTimeStr.substring(dateTimeStr.indexOf("分") + 1, dateTimeStr.indexOf("秒"));
        int minites = Integer.valueOf(miniteString);

        // 毫秒
        String secondString = dateTimeStr.substring(dateTimeStr.indexOf("秒") + 1, dateTimeStr.length());
        int seconds = Integer.valueOf(secondString);

        // 修改分钟
        int residue = hours % 5;
        if (residue == 0) { // 当前在5分钟的整点，20分，25分，30分等等
            delta -= minites * 1000;
        } else {
            // Otherwise it adds the minutes up to the next multiple of five. For 15:01:45.098 the
            // residue is 1, so 4 minutes are added and 45 s removed, giving 15:05:00.098;
            // 15:59:45.098 becomes 16:00:00.098.
            delta += (5 - residue) * 60 * 1000 - minites * 1000;
        }

        // Removing the milliseconds lands the examples above exactly on 15:05:00.000 and
        // 16:00:00.000.
        delta -= seconds;

        return delta;
    }
}
