/*
 * Lets the layout read a calendar's selected-row position and row height, and be told when it
 * changes.
 */
package com.pelbetia.widget.calendar;

public interface CalendarTopView {
    int[] getCurrentSelectPosition();
    int getItemHeight();

    void setCalendarTopViewChangeListener(CalendarTopViewChangeListener calendarTopViewChangeListener);

}
