/*
 * A calendar event list grouped by date. Each CalendarAlarm pairs a date string with its events.
 * After parsing, init must be called: it passes the alarms to CalendarUtils.buildItems together
 * with the reply timestamp, which builds the adapter items and fills the list of days that have
 * data. Before init, both getters return null.
 */
package com.melmevio.waka.entities.json.calendar;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.calendar.CalendarEvent;
import com.melmevio.waka.page.calendar.CalendarUtils;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

public class CalenderListResp extends BaseResp {

    private Obj obj;
    private ArrayList<AbstractFlexibleItem> eventModels;
    private ArrayList<String> hasDataDays;

    private class Obj {
        ArrayList<CalendarAlarm> calendarAlarms;
    }

    public static class CalendarAlarm {
        private ArrayList<CalendarEvent> calendarAlarmListVos;
        public String date;

        public ArrayList<CalendarEvent> getCalendarAlarmListVos() {
            return calendarAlarmListVos;
        }

        public String getDate() {
            return date;
        }
    }

    public ArrayList<AbstractFlexibleItem> getEventModels() {
        return eventModels;
    }

    public ArrayList<String> getHasDataDays() {
        return hasDataDays;
    }

    /**
     * The list of days is recreated on every call. eventModels is assigned only when obj exists,
     * so without obj it keeps its earlier value.
     */
    public void init() {
        hasDataDays = new ArrayList<String>();

        if (obj != null) {
            eventModels = CalendarUtils.buildItems(obj.calendarAlarms, hasDataDays, getTimestamp());
        }
    }

}
