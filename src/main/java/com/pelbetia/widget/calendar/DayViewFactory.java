/*
 * Builds or recycles the view for one calendar day cell.
 */
package com.pelbetia.widget.calendar;

import android.view.View;
import android.view.ViewGroup;

public interface DayViewFactory {
    View createDayView(View convertView, ViewGroup parent, CalendarDay calendarDay);
}
