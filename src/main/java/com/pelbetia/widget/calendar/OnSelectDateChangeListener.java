/*
 * Receives the calendar view and the newly selected day.
 */
package com.pelbetia.widget.calendar;

import android.view.View;

public interface OnSelectDateChangeListener {
    void onDateSelected(View view, CalendarDay calendarBean);
}
