package com.pelbetia.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.pelbetia.widget.calendar.month.MonthCalendarView;
import com.pelbetia.widget.calendar.month.MonthView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarLayoutTest {

    @Test
    public void showsTheDaysOfTheMonthAndMovesToTheNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_mine_calendar, null);
        activity.setContentView(root);
        CalendarLayout calendarLayout = root.findViewById(R.id.activity_mine_calendar_calendar_layout);
        MonthCalendarView monthCalendar = root.findViewById(R.id.activity_mine_calendar_month_calendar);
        final List<String> selected = new ArrayList<>();
        calendarLayout.setOnSelectDateChangeListener(new OnSelectDateChangeListener() {
            @Override
            public void onDateSelected(View view, CalendarDay day) {
                selected.add(day.year + "/" + day.month + "/" + day.day);
            }
        });
        Calendar feb10 = Calendar.getInstance();
        feb10.set(2026, Calendar.FEBRUARY, 10, 12, 0, 0);
        calendarLayout.setDayViewFactory(new DayViewFactory() {
            @Override
            public View createDayView(View convertView, ViewGroup parent, CalendarDay day) {
                View dayView = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_calendar, null);
                ((TextView) dayView.findViewById(R.id.calendar_text)).setText(String.valueOf(day.day));
                return dayView;
            }
        }, feb10.getTimeInMillis());
        layout(root);

        // February 2026 starts on a Sunday: no leading days, 28 days, then 14 days of March.
        assertEquals(days(28, 14), texts(currentMonthView(monthCalendar)));
        assertEquals("2026/2/10", selected.get(selected.size() - 1));

        monthCalendar.setCurrentItem(monthCalendar.getCurrentItem() + 1, false);
        layout(root);

        // March 2026 also starts on a Sunday: 31 days, then 11 days of April.
        assertEquals(days(31, 11), texts(currentMonthView(monthCalendar)));
        assertEquals("2026/3/1", selected.get(selected.size() - 1));
    }

    private static void layout(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MonthView currentMonthView(MonthCalendarView pager) {
        String tag = pager.buildTag(pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (tag.equals(pager.getChildAt(i).getTag())) {
                return (MonthView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + tag);
    }

    private static List<String> texts(MonthView monthView) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < monthView.getChildCount(); i++) {
            texts.add(((TextView) monthView.getChildAt(i).findViewById(R.id.calendar_text)).getText().toString());
        }
        return texts;
    }

    private static List<String> days(int daysInMonth, int following) {
        List<String> days = new ArrayList<>();
        for (int i = 1; i <= daysInMonth; i++) {
            days.add(String.valueOf(i));
        }
        for (int i = 1; i <= following; i++) {
            days.add(String.valueOf(i));
        }
        return days;
    }
}
