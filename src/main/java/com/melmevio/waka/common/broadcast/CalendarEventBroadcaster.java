/*
 * Sends calendar-event changes (delete, sync, modify, add) as local broadcasts inside the app.
 * Each helper builds an Intent whose action comes from EventActions and whose extras use
 * EventExtraKeys. It then passes the Intent to broadcastIntent, which posts the send onto the
 * application's main handler. Receivers must read each extra with the key and value type that the
 * matching helper writes.
 */
package com.melmevio.waka.common.broadcast;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.entities.model.calendar.CalendarEvent;

/**
 * 广播日历事件
 */
public class CalendarEventBroadcaster {
    /**
     * Extra names shared by senders and receivers. The helper that writes a key fixes its value
     * type, so a receiver that reads it with a different typed getter gets that getter's default
     * instead of the value.
     */
    public static class EventExtraKeys {
        public static final String idKey = "ID"; // 事件id--long
        public static final String syncKey = "SYNC"; // 是否已同步--boolean
        public static final String modifyTimeKey = "MODIFY_TIME"; // 是否修改了事件时间--boolean
        public static final String newTimeKey = "NEW_TIME"; // 修改的新时间--long
        public static final String newContentKey = "NEW_CONTENT"; // 修改的新内容--String
        public static final String newMarkKey = "NEW_MARK";// 修改的新标签--String
        public static final String eventKey = "EVENT"; // 事件对象attached
    }
    public static class EventActions {
        public static final String deleteAction = "ACTION_CALENDAR_EVENT_DELETE"; // 事件被删除
        public static final String syncAction = "ACTION_CALENDAR_EVENT_SYNC"; // 事件同步
        public static final String modifyAction = "ACTION_CALENDAR_EVENT_MODIFY"; // 事件修改(具体的修改，是否有同步/修改时间/修改内容查找EventExtraKeys)
        public static final String addAction = "ACTION_CALENDAR_EVENT_ADD"; // 事件增加
    }
    public static boolean deleteEvent(long id) {
        Intent intent = new Intent();
        intent.setAction(EventActions.deleteAction);
        intent.putExtra(EventExtraKeys.idKey, id);
        return broadcastIntent(intent);
    }
    public static boolean syncEvent(long id, boolean isSync) {
        Intent intent = new Intent();
        intent.setAction(EventActions.syncAction);
        intent.putExtra(EventExtraKeys.idKey, id);
        intent.putExtra(EventExtraKeys.syncKey, isSync);
        return broadcastIntent(intent);
    }

    /**
     * All five extras are written even when only some of them changed. In particular, newTime is
     * present even when isModifyTime is false, so the flag is the only marker of whether newTime
     * applies. newContent and newMark may be null.
     */
    public static boolean modifyEvent(long id, boolean isModifyTime, long newTime,
                                      String newContent, String newMark) {
        Intent intent = new Intent();
        intent.setAction(EventActions.modifyAction);
        intent.putExtra(EventExtraKeys.idKey, id);
        intent.putExtra(EventExtraKeys.modifyTimeKey, isModifyTime);
        intent.putExtra(EventExtraKeys.newTimeKey, newTime);
        intent.putExtra(EventExtraKeys.newContentKey, newContent);
        intent.putExtra(EventExtraKeys.newMarkKey, newMark);
        return broadcastIntent(intent);
    }
    /**
     * The whole event object travels as a single extra, so CalendarEvent has to be a type that
     * Intent.putExtra accepts.
     */
    public static boolean addEvent(CalendarEvent event) {
        Intent intent = new Intent();
        intent.setAction(EventActions.addAction);
        intent.putExtra(EventExtraKeys.eventKey, event);
        return broadcastIntent(intent);
    }
    /**
     * Returns false only when the application instance is not available yet. A true result means
     * just that the send was handed to the main handler; the broadcast itself happens later, so
     * the result says nothing about delivery.
     */
    public static boolean broadcastIntent(final Intent intent) {
        final MainApplication app = MainApplication.getInstance();
        if (app == null) {
            return false;
        }
        if (app != null && intent != null) {
            // Posting defers the send to the main handler's thread, so callers on any thread can
            // use these helpers. The intent is captured as is, so the caller must not change it
            // after this call.
            app.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(app.getBaseContext());
                    broadcastMgr.sendBroadcast(intent);
                }
            });

        }
        return true;

    }
}
