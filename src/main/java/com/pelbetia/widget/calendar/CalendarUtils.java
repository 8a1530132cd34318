/*
 * Small java.util.Calendar wrappers that take 1-based months: the number of days in a month, the
 * Calendar.DAY_OF_WEEK of a date (1 = Sunday), and a Date split into year, 1-based month and day.
 */
package com.pelbetia.widget.calendar;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {


    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DATE);
    }

    public static int getWeekday(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int[] toYearMonthDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }


}
