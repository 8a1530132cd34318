/*
 * Holds the date of one calendar cell, with a 1-based month, a flag for whether it belongs to the
 * shown month or a neighbouring one, and its weekday. Its "year/month/day" string form drives both
 * equality and the conversion to epoch milliseconds.
 */
package com.pelbetia.widget.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarDay {
    public static final int PREV_MONTH = -1;
    public static final int CURRENT_MONTH = 0;
    public static final int NEXT_MONTH = 1;
    public int year;
    public int month;
    public int day;
    /**
     * One of PREV_MONTH, CURRENT_MONTH or NEXT_MONTH; it stays 0, the current month, unless
     * something sets it.
     */
    public int monthType;
    /**
     * A Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday; the constructor leaves it
     * at 0.
     */
    public int weekDay;
    public String holiday;
    public String lunarDate;

    public boolean isCurrentMonth() {
        return monthType == 0;
    }

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Maps weekDay 1 to 7 to a Chinese short weekday label, Sunday first. Any other value,
     * including the unset 0, gives an empty string.
     */
    public String getWeekName() {
        String weekName = "";
        switch (weekDay) {
            case 1:
                weekName = "周日";
                break;
            case 2:
                weekName = "周一";
                break;
            case 3:
                weekName = "周二";
                break;
            case 4:
                weekName = "周三";
                break;
            case 5:
                weekName = "周四";
                break;
            case 6:
                weekName = "周五";
                break;
            case 7:
                weekName = "周六";
                break;
            default:
                break;
        }

        return weekName;
    }

    /**
     * Parses toString() with the yyyy/MM/dd pattern, which also accepts months and days without
     * zero padding, such as month 3 and day 5. The result is local midnight in the default time
     * zone, or 0 when parsing fails.
     */
    public long toTimeMillis() {
        long timeMills = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date mDayDate = dateFormat.parse(toString());
            timeMills = mDayDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeMills;
    }

    @Override
    public boolean equals(Object obj) {
        // Counts as equal to any object whose toString matches, for example another CalendarDay
        // with the same year, month and day, whatever its monthType.
        return obj == null ? false : toString().equals(obj.toString());
    }

    @Override
    public String toString() {
        return year + "/" + month + "/" + day;
    }
}
