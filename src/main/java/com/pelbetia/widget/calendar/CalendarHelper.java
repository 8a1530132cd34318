/*
 * Static helpers that build the CalendarDay lists a calendar grid shows: either a 42-cell month
 * page padded with days from the neighbouring months, or the seven days of a Sunday-first week.
 * Dates are made through getDay, which lets java.util.Calendar move out-of-range days into the
 * adjacent months. Month pages are cached by year and month. The remaining methods compare times
 * by month or by Sunday-started week, and work out which grid row a day falls in.
 */
package com.pelbetia.widget.calendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarHelper {
    /**
     * Month pages keyed by the year's digits followed by the month's digits. An entry is only
     * dropped when it maps to null, and callers receive the cached list itself.
     */
    private static HashMap<String, List<CalendarDay>> sMonthCache = new HashMap<>();


    /**
     * The month is 1-based. Calendar normalizes overflow: day 0 becomes the last day of the
     * previous month, and day 32 of a 31-day month becomes the 1st of the next. The stored fields
     * are the normalized ones.
     */
    public static CalendarDay getDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        CalendarDay bean = new CalendarDay(year, month, day);
        bean.weekDay = CalendarUtils.getWeekday(year, month, day);
        return bean;
    }

    public static List<CalendarDay> getMonthDays(int year, int month) {
        String cacheKey = "" + year + month;
        if (sMonthCache.containsKey(cacheKey)) {
            List<CalendarDay> mCalendarDays = sMonthCache.get(cacheKey);
            if (null != mCalendarDays) {
                return mCalendarDays;
            } else {
                sMonthCache.remove(cacheKey);
            }
        }
        // The list goes into the cache before it is filled; this same object is filled below and
        // returned.
        List<CalendarDay> dateList = new ArrayList<>();
        sMonthCache.put(cacheKey, dateList);
        // DAY_OF_WEEK minus 1 is the number of leading cells in a Sunday-first grid. A month
        // starting on Wednesday (4) gets 3 cells from the previous month.
        int weekdayOfFirstday = CalendarUtils.getWeekday(year, month, 1) - 1;
        int days = CalendarUtils.getDaysInMonth(year, month);
        for (int i = weekdayOfFirstday; i > 0; i--) {
            // The values 1 - i run up to 0, and getDay normalizes them into the previous month's
            // last days; for 3 leading cells they are -2, -1 and 0.
            CalendarDay calendarDay = getDay(year, month, 1 - i);
            calendarDay.monthType = CalendarDay.PREV_MONTH;
            dateList.add(calendarDay);
        }
        // Cells of the shown month keep monthType 0, which is CURRENT_MONTH.
        for (int i = 0; i < days; i++) {
            dateList.add(getDay(year, month, i + 1));
        }
        // Pads the page to 6 rows of 7 cells. With 3 leading cells and 31 days, this adds 42 - 3 -
        // 31 = 8 cells from the next month.
        for (int i = 0; i < (6 * 7) - weekdayOfFirstday - days; i++) {
            CalendarDay calendarDay = getDay(year, month, i + days + 1);
            calendarDay.monthType = CalendarDay.NEXT_MONTH;
            dateList.add(calendarDay);
        }
        return dateList;
    }

    public static List<CalendarDay> getWeekDays(long selectDayTimeInMills) {
        List<CalendarDay> dateList = new ArrayList<>(7);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectDayTimeInMills);
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // The offset is 1 - DAY_OF_WEEK and is never positive. A Wednesday (4) moves back 3 days
        // to its Sunday, and seven consecutive days are then collected from there.
        int offset = calendar.getFirstDayOfWeek() - currentDayOfWeek;
        calendar.add(Calendar.DATE, offset);
        for (int i = 0; i < 7; i++) {
            dateList.add(getDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
            calendar.add(Calendar.DATE, 1);
        }
        return dateList;
    }

    /**
     * Runs isSameWeek on three fixed date pairs and prints whether each result matches the
     * expected one. The pairs include one expected to fall in different weeks and one spanning a
     * change of year. Any exception is swallowed.
     */
    public static void testIsSameWeek(String[] args) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            boolean[] expectSameWeekArr = new boolean[]{true, false, true};
            String[] date1Arr = new String[]{"20171210", "20171210", "20171231"};
            String[] date2Arr = new String[]{"20171216", "20171217", "20180101"};
            for (int i = 0, length = expectSameWeekArr.length; i < length; i++) {
                Date date1 = simpleDateFormat.parse(date1Arr[i]);
                Date date2 = simpleDateFormat.parse(date2Arr[i]);
                boolean sameWeek = CalendarHelper.isSameWeek(date1.getTime(), date2.getTime());
                if (sameWeek == expectSameWeekArr[i]) {
                    System.out.println(date1Arr[i] + "&" + date2Arr[i] + "in same week result is right:" + sameWeek);
                } else {
                    System.out.println(date1Arr[i] + "&" + date2Arr[i] + "in same week result is error:" + sameWeek);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Normalizes the year and month through Calendar, so month 13 becomes January of the following
     * year. It then compares a zero-padded yyyy-MM string with dateTimeMills formatted in the
     * default time zone.
     */
    public static boolean isSameMonth(int year, int month, long dateTimeMills) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        String currentYearMonth = year + (month < 10 ? "-0" : "-") + month;
        String dateMonth = simpleDateFormat.format(dateTimeMills);
        return currentYearMonth.equals(dateMonth);
    }

    /**
     * Moves each time back to the Sunday that starts its week. The two times are in the same week
     * when both Sundays share year, month and day.
     */
    public static boolean isSameWeek(long timeA, long timeB) {
        Calendar calendarA = Calendar.getInstance();
        calendarA.setTimeInMillis(timeA);
        calendarA.setFirstDayOfWeek(Calendar.SUNDAY);
        int currentDayOfWeekA = calendarA.get(Calendar.DAY_OF_WEEK);
        int offsetA = calendarA.getFirstDayOfWeek() - currentDayOfWeekA;
        calendarA.add(Calendar.DATE, offsetA);


        Calendar calendarB = Calendar.getInstance();
        calendarB.setTimeInMillis(timeB);
        calendarB.setFirstDayOfWeek(Calendar.SUNDAY);
        int currentDayOfWeekB = calendarB.get(Calendar.DAY_OF_WEEK);
        int offsetB = calendarA.getFirstDayOfWeek() - currentDayOfWeekB;
        calendarB.add(Calendar.DATE, offsetB);
        return calendarA.get(Calendar.YEAR) == calendarB.get(Calendar.YEAR)
                && calendarA.get(Calendar.MONTH) == calendarB.get(Calendar.MONTH)
                && calendarA.get(Calendar.DAY_OF_MONTH) == calendarB.get(Calendar.DAY_OF_MONTH);


    }

    /**
     * Unlike the other helpers, this takes a 0-based month; it returns the DAY_OF_WEEK of that
     * month's first day.
     */
    public static int getFirstWeekdayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 某天在月历的第几行 0-5
     */
    public static int getWeekOfMonth(int year, int month, int day) {
        // The row is (leading cells + day - 1) / 7. Using day instead of day - 1 gives the same
        // row except on Saturday, the last column, which is why Saturday is adjusted. For a month
        // starting on Wednesday (4), Saturday the 4th gives (3 + 3) / 7 = 0, while Sunday the 5th
        // gives (3 + 5) / 7 = 1.
        final int firstDayOfWeekByMonth = getFirstWeekdayOfMonth(year, month - 1);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        return (firstDayOfWeekByMonth - 1 + (weekDay == 7 ? day - 1 : day)) / 7;
    }
}
