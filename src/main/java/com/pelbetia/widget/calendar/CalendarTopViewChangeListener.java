/*
 * Callback a calendar uses to announce that its top view has changed.
 */
package com.pelbetia.widget.calendar;

public interface CalendarTopViewChangeListener {
    void onCalendarTopViewChanged(CalendarTopView calendarTopView);
}
