/*
 * Turns the server's per-day alarm groups into adapter items and flags each event as synced when
 * an equal event already exists in the device calendar. buildItems reads the device events once,
 * then builds one shared HeaderItem per non-empty day group followed by one EventItem per event.
 * It also records each group's day as a yyyyMMdd string in the caller's list. Equality runs
 * through isSameEvent, which compares the alarm time and three text fields with isSameText.
 */
package com.melmevio.waka.page.calendar;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.entities.json.calendar.CalenderListResp;
import com.melmevio.waka.entities.model.calendar.CalendarEvent;
import com.melmevio.waka.entities.model.calendar.HeaderModel;
import com.melmevio.waka.entities.model.calendar.ItemModel;
import com.melmevio.waka.page.calendar.event.EventItem;
import com.melmevio.waka.page.calendar.event.HeaderItem;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CalendarUtils {

  /**
   * Sets each event's synced flag in place and returns the same list it was given.
   */
  public static ArrayList<CalendarEvent> markAlreadySynced(ArrayList<CalendarEvent> calendarEvents,
                                                           ArrayList<CalendarEvent> localEvents) {
    for (CalendarEvent event : calendarEvents) {
      event.setAlreadySync(containsSameEvent(event, localEvents));
    }
    return calendarEvents;
  }

  /**
   * Returns null when alarms is null or empty, or when no group has events. hasDataDays is
   * appended to, not cleared.
   */
  public static ArrayList<AbstractFlexibleItem> buildItems(ArrayList<CalenderListResp.CalendarAlarm> alarms,
                                        ArrayList<String> hasDataDays , long serverTime) {
    if (alarms != null && alarms.size() > 0) {
      int index = 0;
      ArrayList<AbstractFlexibleItem> items = new ArrayList<>();
      Long lastItemTime = null;
      // One dialog and one click listener are shared by every EventItem built in this call. A
      // click shows the dialog only while an activity is current.
      final CalendarInfoDialog dialog = new CalendarInfoDialog();
      EventItem.OnItemClickListener listener = new EventItem.OnItemClickListener() {
        @Override
        public void onItemClick(ItemModel model) {
          FragmentActivity activity = MainApplication.getInstance().getCurrentActivity();
          if (activity != null) {
            dialog.showItem(activity.getSupportFragmentManager(), model);
          }
        }
      };
      ArrayList<CalendarEvent> evens = com.melmevio.waka.common.util.CalendarUtils.getCalendarEvents(MainApplication.getInstance());
      for (CalenderListResp.CalendarAlarm alarm : alarms) {
        ArrayList<CalendarEvent> list = alarm.getCalendarAlarmListVos();
        if (list.size() > 0) {
          markAlreadySynced(list, evens);
          // Ids count down from Integer.MAX_VALUE, one per non-empty group, so each header in one
          // result is distinct. prevLastItemTime carries the previous group's final alarm time and
          // is null for the first group.
          HeaderModel headerModel = new HeaderModel().setId(Integer.MAX_VALUE - (index++))
              .setDisplayDate(alarm.date).setServerTime(serverTime)
              .setPrevLastItemTime(lastItemTime);
          // A date that fails the pattern is left out of hasDataDays only; the group is still
          // built.
          try {
            long alarmTime
                = new SimpleDateFormat("yyyy年MM月dd日").parse(alarm.date).getTime();
            String alarmStr = new SimpleDateFormat("yyyyMMdd").format(alarmTime);
            hasDataDays.add(alarmStr);
          } catch (Exception e) {
            if(AppConfig.devMode){
              e.printStackTrace();
            }
          }
          HeaderItem header = new HeaderItem(headerModel);
          for (CalendarEvent e : list) {
            // After the loop, the header's last item time is the final event's alarm time, which
            // CalendarAdapter reads back for the header.
            lastItemTime = e.getAlarmTimeMillis();
            headerModel.setLastItemTime(e.getAlarmTimeMillis());
            items.add(new EventItem(new ItemModel(e, serverTime), header, listener));
          }
        }
      }
      items = items.size() == 0 ? null : items;
      return items;
    }
    return null;
  }

  /**
   * Requires the exact same alarm time, plus matching content, mark and target url.
   */
  public static boolean isSameEvent(CalendarEvent one, CalendarEvent local) {
    return one.getAlarmTimeMillis() == local.getAlarmTimeMillis()
           && isSameText(one.getContent(), local.getContent()) && isSameText(one.getMark(),
                                                                             local.getMark())
           && isSameText(one.getTargetUrl(), local.getTargetUrl());
  }

  /**
   * A null event or a null list gives false.
   */
  public static boolean containsSameEvent(CalendarEvent one, ArrayList<CalendarEvent> localEvents) {
    if (localEvents != null && one != null) {
      for (CalendarEvent temp : localEvents) {
        if (isSameEvent(temp, one)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Null and empty count as the same text; otherwise equality is exact, so a non-empty text never
   * matches null.
   */
  public static boolean isSameText(String a, String b) {
    if (TextUtils.isEmpty(a)) {
      return TextUtils.isEmpty(b);
    } else {
      return a.equals(b);
    }
  }

}
