/*
 * Keeps one app-owned calendar in the Android calendar provider and reads and writes its events
 * through the ContentResolver. getOrCreateCalendarId finds that calendar by its unique name or
 * creates it, and stores the id in the static cachedCalendarId, which deleteCalendar clears again.
 * Callers pass that id to addEvent, updateEvent, findEventId, deleteEvent and deleteEvents. The
 * event methods reject negative ids, and findEventId and deleteEvents also reject zero. Every
 * event written here lasts one hour from the given start time, and addEvent also attaches a
 * ten-minute alert reminder.
 */
package com.melmevio.waka.common.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.melmevio.waka.entities.model.calendar.CalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class CalendarUtils {
    private static Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
    private static Uri eventsUri = CalendarContract.Events.CONTENT_URI;
    private static Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;

    // 日历名称 (唯一性)
    private static String calendarName = "waka_calendar";
    // 日历账户
    private static String calendarAccount = "calendar@app.example";
    // 日历账户类型
    private static String calendarAccountType = "com.android.exchange";
    // 日历名称 (显示)
    private static String calendarDisplayName = "挖咖日历";
    // 日历缓存ID
    private static long cachedCalendarId = -1;

    /**
     * Scans every calendar row the app can see and returns the _ID of the first row whose NAME
     * equals name exactly, or -1 when none matches. The cursor is closed in finally on every path,
     * including the early return from inside the loop.
     */
    private static long findCalendarId(Context context, String name) {
        Cursor cursor = null;
        try {
            String[] columns = new String[]{
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.NAME
            };

            cursor = context.getContentResolver().query(calendarsUri, columns, null, null, null);
            if (cursor.moveToFirst()) {
                int nameCol = cursor.getColumnIndex(CalendarContract.Calendars.NAME);
                int idCol = cursor.getColumnIndex(CalendarContract.Calendars._ID);

                do {
                    String ce_name = cursor.getString(nameCol);
                    if (name.equals(ce_name)) {
                        return cursor.getLong(idCol);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Builds a visible, read-access calendar owned by the given account, with its time zone set to
     * the device default.
     */
    private static long createCalendar(Context context, String name, String account,
                                       String accountType, String displayName) {
        TimeZone timeZone = TimeZone.getDefault();

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, name);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_READ);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account);
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The provider only lets sync adapters insert calendars, so the insert URI carries
        // CALLER_IS_SYNCADAPTER=true together with the account name and type.
        Uri calendarUri = calendarsUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();

        Uri uri = context.getContentResolver().insert(calendarUri, values);

        // The new row id is the last path segment of the returned URI. A null URI becomes -1,
        // which getOrCreateCalendarId treats the same as not found.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * Starts the calendar app by explicit component. It returns false only on
     * ActivityNotFoundException; any other exception propagates to the caller.
     */
    public static boolean openCalendarApp(Context context) {
        boolean bOpen = true;
        try {
            Intent intent = new Intent();
            ComponentName comp;
            if (Build.VERSION.SDK_INT >= 8) {
                comp = new ComponentName("com.android.calendar",
                        "com.android.calendar.LaunchActivity");
            } else {
                comp = new ComponentName("com.google.android.calendar",
                        "com.android.calendar.LaunchActivity");
            }
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            bOpen = false;
        }
        return bOpen;
    }

    /**
     * Rewrites the title, description, calendar and one-hour window of the event row with this id.
     * Returns true only if the provider reports at least one updated row, and false for a negative
     * calendarId or any exception.
     */
    public static boolean updateEvent(Context context, long calendarId, long eventId,
                                      String title, String content, long time) {
        if (calendarId < 0) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, content);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        long start = mCalendar.getTime().getTime();

        // The Calendar round trip leaves time unchanged, and the end is start plus 3,600,000 ms.
        // For example, time = 1,000,000 gives DTSTART 1,000,000 and DTEND 4,600,000.
        mCalendar.setTimeInMillis(start + 60 * 60 * 1000);
        long end = mCalendar.getTime().getTime();
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);

        boolean ok = false;
        try {
            Uri uri = ContentUris.withAppendedId(eventsUri, eventId);
            int num = context.getContentResolver().update(uri, values, null, null);
            ok = num > 0;
        } catch (Exception e) {
        }

        return ok;
    }

    /**
     * Inserts a one-hour event and then a reminder for it, and true requires both inserts to
     * return a URI. If the reminder insert fails, the event row stays in the calendar but the
     * method still returns false.
     */
    public static boolean addEvent(Context context, long calendarId, String title,
                                   String content, long time) {
        if (calendarId < 0) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, content);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        long start = mCalendar.getTime().getTime();

        mCalendar.setTimeInMillis(start + 60 * 60 * 1000);
        long end = mCalendar.getTime().getTime();
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);

        values.put(CalendarContract.Events.HAS_ALARM, 1);//设置有闹钟提醒
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());  //这个是时区，必须有

        boolean ok = false;
        try {
            Uri uri = context.getContentResolver().insert(eventsUri, values);
            if (uri != null) {
                //事件提醒的设定
                long eventID = ContentUris.parseId(uri);
                ContentValues reminders = new ContentValues();
                reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
                reminders.put(CalendarContract.Reminders.MINUTES, 10);// 设置10分钟提前时间提醒
                reminders.put(CalendarContract.Reminders.METHOD,
                        CalendarContract.Reminders.METHOD_ALERT);
                uri = context.getContentResolver().insert(remindersUri, reminders);
                if (uri != null) {
                    ok = true;
                }
            }
        } catch (Exception e) {
        }

        return ok;
    }

    /**
     * Treats null and "" as equal. Two empty values give true, one empty and one non-empty give
     * false, and otherwise equals decides.
     */
    private static boolean isSameText(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return TextUtils.isEmpty(b);
        }

        return a.equals(b);
    }

    /**
     * Deletes the calendar's events one row at a time by id. result[0] is a Boolean success flag
     * and result[1] is the Integer count of rows deleted so far. A null cursor and an empty
     * calendar both count as success with 0.
     */
    public static Object[] deleteEvents(Context context, long calendarId) {

        Object[] result = new Object[2];
        int num = 0;

        String calIdSelection = null;
        // With calendarId 0 or below nothing is deleted and the success flag is false.
        if (calendarId <= 0) {
            result[0] = false;
            result[1] = num;
            return result;
        }
        if (calendarId > 0) {
            calIdSelection = CalendarContract.Events.CALENDAR_ID + "=" + calendarId;
        }

        Cursor cursor = context.getContentResolver().query(eventsUri, null, calIdSelection, null,
                null);
        if (cursor == null) {
            result[0] = true;
            result[1] = num;
            return result;
        }

        try {
            if (cursor.getCount() == 0) {
                result[0] = true;
                result[1] = num;
                return result;
            }

            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                int eventId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                Uri uri = ContentUris.withAppendedId(eventsUri, eventId);
                int cn = context.getContentResolver().delete(uri, null, null);
                // A -1 from delete stops the loop at once and reports failure with the count
                // reached so far. Any other value, including 0, is added to the count and the scan
                // moves on.
                if (cn != -1) {
                    num += cn;
                    cursor.moveToNext();
                    continue;
                } else {
                    result[0] = false;
                    result[1] = num;
                    return result;
                }
            }

            result[0] = true;
            result[1] = num;
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Resolves the id with findEventId, matching title, description and start time exactly, then
     * deletes that row. Returns true only when a row was deleted, and false when nothing matched
     * or an exception was thrown.
     */
    public static boolean deleteEvent(Context context, long calendarId, String title,
                                      String content, long time) {
        boolean ret = false;
        try {
            long eventId = findEventId(context, calendarId, title, content, time);
            Uri uri = ContentUris.withAppendedId(eventsUri, eventId);
            int num = context.getContentResolver().delete(uri, null, null);
            ret = num > 0;
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Returns the _ID of the first event in the calendar whose title, description and DTSTART all
     * match exactly. It returns -1 when calendarId is 0 or below, the cursor is null, or no row
     * matches.
     */
    public static long findEventId(Context context, long calendarId, String title, String content,
                                   long time) {
        long eventId = -1;

        if (calendarId <= 0) {
            return eventId;
        }

        // 标题和描述通过参数绑定传入
        String calIdSelection = CalendarContract.Events.CALENDAR_ID + "=" + calendarId + " AND "
                + CalendarContract.Events.TITLE + "=? AND "
                + CalendarContract.Events.DESCRIPTION + "=? AND "
                + CalendarContract.Events.DTSTART + "=" + time;
        // String.valueOf turns a null title or content into the text "null". A null argument
        // therefore only matches rows that hold that literal text.
        String[] selectionArgs = new String[]{String.valueOf(title), String.valueOf(content)};
        Cursor cursor = context.getContentResolver().query(eventsUri, null, calIdSelection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    eventId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return eventId;
    }

    /**
     * Maps each event row to a CalendarEvent: DTSTART becomes the alarm time, TITLE the content
     * and DESCRIPTION the system calendar mark. Returns null, not an empty list, when the cursor
     * is null or has no rows.
     */
    public static ArrayList<CalendarEvent> getCalendarEvents(Context context) {
        ArrayList<CalendarEvent> events = null;

        long calendarId = getOrCreateCalendarId(context);

        String calIdSelection = null;
        // If no calendar id could be found or created, the selection stays null and the query
        // returns events from every calendar on the device.
        if (calendarId > 0) {
            calIdSelection = CalendarContract.Events.CALENDAR_ID + "=" + calendarId;
        }

        Cursor cursor = context.getContentResolver().query(eventsUri, null, calIdSelection, null,
                null);
        if (cursor == null) {
            return events;
        }

        try {
            if (cursor.getCount() == 0) {
                return events;
            }

            events = new ArrayList<CalendarEvent>(cursor.getCount());

            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                CalendarEvent event = new CalendarEvent()
                        .setAlarmTimeMillis(cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART)))
                        .setContent(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE)))
                        .setSystemCalendarMark(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION)));
                events.add(event);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    /**
     * The lookup runs only while the cache is negative, and creation is tried only when the lookup
     * gave -1. If creation also fails, the cache stays -1 and the next call tries both steps
     * again.
     */
    public static long getOrCreateCalendarId(Context context) {
        if (cachedCalendarId < 0) {
            cachedCalendarId = findCalendarId(context, calendarName);
        }

        if (cachedCalendarId == -1) {
            cachedCalendarId = createCalendar(context, calendarName, calendarAccount,
                    calendarAccountType, calendarDisplayName);
        }

        return cachedCalendarId;
    }

    /**
     * Deletes the calendar found by name; on success cachedCalendarId is reset to -1.
     */
    public static boolean deleteCalendar(Context context) {
        boolean ret = false;
        try {
            // Finds the id by name rather than reading the cache, so this works even if
            // getOrCreateCalendarId has not run in this process.
            long id = findCalendarId(context, calendarName);
            Uri uri = ContentUris.withAppendedId(calendarsUri, id);
            int num = context.getContentResolver().delete(uri, null, null);
            ret = num > 0;
            if (ret) {
                cachedCalendarId = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
