/*
 * Robolectric tests of the personal calendar, reached from a tab of the launcher screen that
 * @Before opens. They cover a guest being sent to the phone check before the screen opens, and the
 * timeline built from the server's alarms grouped by day. They also cover the details dialog
 * syncing an alarm to the system calendar and deleting it, the dialog surviving recreation,
 * editing an alarm, and adding one from a web page's script bridge. Helpers read three places the
 * tests compare: the stub server's stored alarms, the system calendar provider and the screen's
 * view tree.
 */
package com.melmevio.waka.page.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.page.account.LoginActivityTest;
import com.melmevio.waka.webview.WebJsObjectImpl;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MineCalendarActivityTest {
    private Activity main;

    @Before
    public void fromTheMineTab() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        Host.settle(5000);
        main = Host.run(Host.launcher());
        main.findViewById(R.id.main_tab_3).performClick();
        Host.settle(5000);
    }

    /**
     * Logging in before the tap makes the entry open MineCalendarActivity itself rather than the
     * phone check; the cast fails if a different activity was started.
     */
    private MineCalendarActivity loggedInCalendar() {
        LoginActivityTest.login("13800138000", "waka123");
        main.findViewById(R.id.fragment_mine_calendar_layout).performClick();
        return (MineCalendarActivity) Host.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * All texts under the timeline's scroll view, in view order, so headers, times and contents
     * come out interleaved.
     */
    private static List<String> timeline(Activity calendar) {
        return Host.texts(calendar.findViewById(R.id.bottomScrollView));
    }

    /**
     * Formats today plus an offset in the timeline's header pattern; Calendar.add carries across
     * month ends, so an offset of 1 on a month's last day gives the 1st of the next month.
     */
    private static String day(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime());
    }

    /**
     * Linear search of the registered user's server-side alarms by exact content; the first match
     * wins, and null means no alarm has that content, which the delete tests assert.
     */
    private static JsonObject alarm(String content) {
        for (JsonObject alarm : StubServer.get().store().registeredUser("13800138000").alarms) {
            if (alarm.get("content").getAsString().equals(content)) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * The system calendar's events, as title@start
     */
    private static List<String> systemCalendar() {
        List<String> events = new ArrayList<>();
        // With no projection or selection every event row is read; try-with-resources closes the
        // cursor even if an assertion inside fails.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                events.add(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE)) + "@"
                        + cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART)));
            }
        }
        return events;
    }

    /**
     * Clicking an alarm's text in the timeline shows its details; the latest dialog is returned,
     * which assumes the click shows it at once.
     */
    private static Dialog details(Activity calendar, String content) {
        Host.clickText(calendar.findViewById(R.id.bottomScrollView), content);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The id must name a TextView inside the dialog, or the cast fails.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aGuestLogsInFirstThenTheTimelineShowsTheUsersAlarmsByDay() {
        main.findViewById(R.id.fragment_mine_calendar_layout).performClick();
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CheckPhoneActivity.class.getName(), check.getComponent().getClassName());
        // The calendar class is passed as targetActivity, so the phone check knows where to go
        // after login.
        assertEquals(MineCalendarActivity.class, check.getSerializableExtra("targetActivity"));

        MineCalendarActivity calendar = loggedInCalendar();

        // Expected order per day: the date header, the time, the expired label for a past alarm,
        // the content, then the shop; days without alarms, such as today, get no header.
        assertEquals(Arrays.asList(day(-1), "12:30", "已过期", "看电影", "万达影城",
                day(1), "19:00", "和朋友吃火锅", "小龙坎火锅", day(3), "10:00", "信用卡还款日"), timeline(calendar));
        // the week calendar marks the days that have alarms
        List<String> marked = new ArrayList<>();
        markedDays(calendar.findViewById(R.id.activity_mine_calendar_week_calendar), marked);
        // substring(8, 10) takes the dd digits of "yyyy年MM月dd日" (four year digits, a character,
        // two month digits, a character), and dropping a leading zero turns "05" into "5" to match
        // the cell text.
        assertTrue(marked.toString(), marked.contains(day(1).substring(8, 10).replaceFirst("^0", "")));
        assertFalse(marked.contains(day(0).substring(8, 10).replaceFirst("^0", "")));
        assertFalse(StubServer.get().requests("waka/data/api/calendar/alarm/list").isEmpty());
    }

    @Test
    public void theDetailsSyncToTheSystemCalendarAndDeleteFromTheServerListAndCalendar() {
        MineCalendarActivity calendar = loggedInCalendar();
        // The stored time is read first, so the synced system event's start can be compared with
        // it.
        long time = alarm("和朋友吃火锅").get("alarmTimeMillis").getAsLong();
        Dialog dialog = details(calendar, "和朋友吃火锅");
        assertEquals("小龙坎火锅", text(dialog, R.id.dialog_calendar_info_shop_name));
        // An existing alarm offers modify, not add.
        assertEquals("修改行程", text(dialog, R.id.dialog_calendar_info_add_or_modify));

        dialog.findViewById(R.id.dialog_calendar_info_sync).performClick();
        assertEquals("已同步到系统日历", text(dialog, R.id.dialog_calendar_info_sync));
        // Syncing inserts exactly one provider event whose DTSTART equals the alarm's time.
        assertEquals(Collections.singletonList("和朋友吃火锅@" + time), systemCalendar());

        // Deleting removes the alarm from the server, the timeline and the system calendar, and
        // closes the dialog.
        dialog.findViewById(R.id.dialog_calendar_info_delete).performClick();
        Host.settle(5000);
        assertFalse(dialog.isShowing());
        assertNull(alarm("和朋友吃火锅"));
        assertFalse(timeline(calendar).contains("和朋友吃火锅"));
        assertTrue(systemCalendar().isEmpty());
    }

    @Test
    public void theDetailsKeepTheirAlarmWhenTheScreenIsRecreatedAndDeleteItWhileTheScreenIsStopped() {
        LoginActivityTest.login("13800138000", "waka123");
        main.findViewById(R.id.fragment_mine_calendar_layout).performClick();
        // An ActivityController is built instead of Host.run so the test can drive recreation and
        // each lifecycle step itself.
        ActivityController<MineCalendarActivity> screen = Robolectric.buildActivity(MineCalendarActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Host.settle(5000);
        details(screen.get(), "和朋友吃火锅");
        screen.recreate();
        Host.settle(2000);
        // After recreation the details dialog is a fragment restored by the fragment manager; it
        // is taken as the only fragment, and its shop name shows it kept its alarm.
        Dialog dialog = ((CalendarInfoDialog) screen.get().getSupportFragmentManager().getFragments().get(0)).getDialog();
        assertEquals("小龙坎火锅", text(dialog, R.id.dialog_calendar_info_shop_name));

        // the answer comes after the screen has saved its state
        dialog.findViewById(R.id.dialog_calendar_info_delete).performClick();
        // The click sends the delete, then pause, state saving and stop all run before settling,
        // so the server removes the alarm and the reply reaches a stopped screen; after start and
        // resume the timeline reloads without it.
        screen.pause().saveInstanceState(new Bundle()).stop();
        Host.settle(5000);
        assertNull(alarm("和朋友吃火锅"));
        screen.start().resume();
        Host.settle(2000);
        assertFalse(timeline(screen.get()).contains("和朋友吃火锅"));
    }

    @Test
    public void editingFromTheDetailsChangesTheAlarmOnTheServerAndInTheTimeline() {
        MineCalendarActivity calendar = loggedInCalendar();
        // The id is kept to prove that the edit changes the same alarm rather than adding a new
        // one.
        long id = alarm("和朋友吃火锅").get("id").getAsLong();
        details(calendar, "和朋友吃火锅").findViewById(R.id.dialog_calendar_info_add_or_modify).performClick();
        Activity edit = Host.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(edit instanceof CalendarEventEditActivity);

        ((EditText) edit.findViewById(R.id.activity_calendar_event_edit_content_edit)).setText("和同事吃火锅");
        // the picker: the same day at 20:30
        edit.findViewById(R.id.activity_calendar_event_edit_time_text).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> fields = new ArrayList<>();
        // The picker's NumberPickers are gathered in depth-first order; the fourth and fifth are
        // set as hour and minute.
        collect(picker.getWindow().getDecorView(), fields);
        fields.get(3).setValue(20);
        // Minute value 6 becomes minute 30, as asserted below, which is six steps of five minutes.
        fields.get(4).setValue(6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(1000);
        edit.findViewById(R.id.activity_calendar_event_edit_save).performClick();
        Host.settle(5000);

        assertTrue(edit.isFinishing());
        JsonObject changed = alarm("和同事吃火锅");
        assertEquals(id, changed.get("id").getAsLong());
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(changed.get("alarmTimeMillis").getAsLong());
        assertEquals(20, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
        List<String> timeline = timeline(calendar);
        assertTrue(timeline.toString(), timeline.contains("和同事吃火锅") && timeline.contains("20:30"));
        assertFalse(timeline.contains("和朋友吃火锅"));
    }

    @Test
    public void thePromotionPageAddsAnEventThatTheFormChecksAndTheCalendarThenShows() {
        MineCalendarActivity calendar = loggedInCalendar();
        // A promotion page served by the stub server; its URL is passed to the event and later
        // stored as targetUrl.
        String page = StubServer.get().baseUrl() + "/app-embed/promotion.html#/detail/3";
        WebViewActivity.start(calendar, page, (String) null);
        Activity web = Host.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The bridge object the page's script would call is fetched from the WebView shadow by the
        // interface name and called directly, with an empty content.
        WebJsObjectImpl bridge = (WebJsObjectImpl) shadowOf((WebView) web.findViewById(R.id.webview_webview))
                .getJavascriptInterface(WebViewActivity.JS_INTERFACE_NAME);
        bridge.addCalendarEvent("{\"branchId\":3,\"type\":2,\"shopName\":\"家乐福\",\"branchName\":\"海淀区三店\","
                + "\"content\":\"\",\"mark\":\"招商银行满100减20\",\"targetUrl\":\"" + page + "\"}");
        Host.settle(2000);
        Activity edit = Host.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View save = edit.findViewById(R.id.activity_calendar_event_edit_save);
        EditText content = edit.findViewById(R.id.activity_calendar_event_edit_content_edit);

        // no content, no save; the counter follows the text; a new event syncs unless turned off
        assertFalse(save.isEnabled());
        content.setText("聚餐");
        assertTrue(save.isEnabled());
        // The counter shows characters typed out of 50; the two-character text gives "(2/50)".
        assertEquals("(2/50)", ((TextView) edit.findViewById(R.id.activity_calendar_event_edit_content_count)).getText().toString());
        assertTrue(edit.findViewById(R.id.activity_calendar_event_edit_sync).isSelected());
        save.performClick();
        Host.settle(5000);

        assertTrue(edit.isFinishing());
        JsonObject added = alarm("聚餐");
        assertEquals(3, added.get("branchId").getAsInt());
        assertEquals(page, added.get("targetUrl").getAsString());
        // The saved time is a multiple of 300000 ms, so the default time falls on a five-minute
        // mark.
        assertEquals(0, added.get("alarmTimeMillis").getAsLong() % (5 * 60 * 1000));
        // Syncing is on by default for a new event, so the provider now holds just this event, at
        // the saved time.
        assertEquals(Collections.singletonList("聚餐@" + added.get("alarmTimeMillis").getAsLong()), systemCalendar());
        assertTrue(timeline(calendar).contains("聚餐"));
        // the reloaded event, with its link, is known as synced
        assertEquals("已同步到系统日历", text(details(calendar, "聚餐"), R.id.dialog_calendar_info_sync));
    }

    /**
     * Recursive walk of the week view: a group whose direct child is the data dot is a day cell
     * and counts only when the dot is visible; its subtree is not searched further. The parent
     * check is needed because findViewById also matches deeper descendants.
     */
    private static void markedDays(View view, List<String> marked) {
        View dot = view.findViewById(R.id.calendar_has_data);
        if (view instanceof ViewGroup && dot != null && dot.getParent() == view) {
            if (dot.getVisibility() == View.VISIBLE) {
                marked.add(((TextView) view.findViewById(R.id.calendar_text)).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                markedDays(((ViewGroup) view).getChildAt(i), marked);
            }
        }
    }

    /**
     * Pre-order depth-first walk with children in index order; a NumberPicker is added but not
     * descended into.
     */
    private static void collect(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
