/*
 * Shows a month calendar above a list of day-grouped calendar events and keeps the two in step.
 * Selecting a day scrolls the list to the matching header, and a new sticky header selects its day
 * in the calendar. Data comes from CalendarListTask through loadCallback into onDataLoaded, which
 * fills the adapter, stores the yyyyMMdd days that carry dot marks and rebuilds the calendar.
 * expectedDate links scrollToItem, the sticky-header listener and the scroll listener, so a scroll
 * started from the calendar does not push intermediate days back into it. Local broadcasts for
 * delete, sync, modify and add either edit the list in place or reload it.
 */
package com.melmevio.waka.page.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbetia.widget.calendar.CalendarUtils;
import com.pelbetia.widget.calendar.CalendarDay;
import com.pelbetia.widget.calendar.CalendarLayout;
import com.pelbetia.widget.calendar.DayViewFactory;
import com.pelbetia.widget.calendar.OnSelectDateChangeListener;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.statusbar.StatusBarUtil;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.entities.json.calendar.CalenderListResp;
import com.melmevio.waka.entities.model.calendar.CalendarEvent;
import com.melmevio.waka.netimpl.calendar.CalendarListTask;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MineCalendarActivity extends BasicActivity implements View.OnClickListener {

  private final static String TAG = "MineCalendarActivity";

  private CalendarAdapter adapter;

  private RecyclerView recyclerView;

  private CalendarLayout calendarLayout;

  private TextView monthText, todayText;

  private SmoothScrollLinearLayoutManager lm;

  private View emptyView, failedView;

  /**
   * Used as today and as the default selected day. It starts as the device clock and is replaced
   * by the server timestamp on each load.
   */
  private long serverTime = System.currentTimeMillis();

  /**
   * The yyyyMMdd of the day a calendar-driven scroll is heading for. While set, sticky-header
   * changes to other days do not move the calendar selection. It is cleared when that day's header
   * becomes sticky or when the list comes to rest at its end.
   */
  private String expectedDate = null;

  /**
   * Alarm time of an event just added elsewhere; the next onDataLoaded selects its day instead of
   * serverTime and then clears it.
   */
  private Long pendingDayTime = null;

  /**
   * loading blocks overlapping loads until onDataLoaded or showFailed resets it.
   */
  private boolean feedScroll = false, loading = false, receiverRegistered = false;

  // position the list is scrolling to; while feedScroll is set, onScrolled finishes aligning it.
  private int feedScrollPos = 0;

  /**
   * Static, so every instance shares it. onDataLoaded replaces it with the response's list, and
   * the empty-list path sets it to null, hence the null check in the day view factory.
   */
  private static ArrayList<String> hasDataDays = new ArrayList<>();

  private CalendarListTask.CalendarListListener loadCallback = new CalendarListTask
      .CalendarListListener() {

    @Override
    public void onListStart(CalendarListTask task) {
      // Clears the list and hides the list, empty and failed views, so only the loading dialog
      // shows until the result arrives.
      adapter.setItems(null);
      failedView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.GONE);
      emptyView.setVisibility(View.GONE);
      showLoadingDialog(-1, false, false);
    }

    @Override
    public void onListSuccess(CalendarListTask task, CalenderListResp result) {
      onDataLoaded(result.getEventModels(), result.getHasDataDays(), result.getTimestamp());
    }

    @Override
    public void onListCancel(CalendarListTask task) {
      showFailed();
    }

    @Override
    public void onListFailure(CalendarListTask task, CalenderListResp resp) {
      showFailed();
    }

  };

  private BroadcastReceiver eventReceiver = null;

  public static int dpToPx(float dp) {
    // Adds 0.5 before truncating to round to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5
    // = 5.
    return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
  }

  public static ColorStateList createTextColorStateList(int defaultColor, int pressedColor) {
    int[]
        colors =
        new int[]{
            pressedColor, defaultColor
        };
    // ColorStateList takes the first spec that matches, and the empty state set matches any state,
    // so it must stay last. Selected days get pressedColor and all others defaultColor.
    int[][]
        states =
        new int[][]{
            new int[]
                {
                    android.R.attr.state_selected
                }, new int[]

            {
            }
        };
    return new ColorStateList(states, colors);
  }

  private void initCalendar(Long date) {
    if (date == null) {
      date = serverTime;
    }
    calendarLayout.setOnSelectDateChangeListener(new OnSelectDateChangeListener() {
      @Override
      public void onDateSelected(View view, CalendarDay calendarDate) {
        String current = calendarDate.year + "/" + twoDigit(calendarDate.month)
                         + "/" + twoDigit(calendarDate.day);
        monthText.setText(current);
        try {
          // Looks up the header for that day's 00:00 and scrolls only when it is not already the
          // sticky header. A -1 position is dropped by scrollToItem's range check.
          long time = new SimpleDateFormat("yyyy/MM/dd hh:mm").parse(current + " 00:00").getTime();
          if (adapter != null) {
            int pos = adapter.getPositionForTime(time);
            if (pos != adapter.getStickyPosition()) {
              scrollToItem(pos);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    calendarLayout.setDayViewFactory(new DayViewFactory() {
      @Override
      public View createDayView(View dayView, ViewGroup parent, CalendarDay date) {
        // Reuses a passed-in view, and only inflates and sizes a new 48dp square when none is
        // given.
        if (dayView == null) {
          dayView = LayoutInflater.from(parent.getContext()).inflate(
              R.layout.item_mine_calendar, null);
          ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dpToPx(48), dpToPx(48));
          dayView.setLayoutParams(lp);
        }
        TextView textView = (TextView) dayView.findViewById(R.id.calendar_text);
        textView.setText(date.day + "");

        if (!date.isCurrentMonth()) {
          // Days outside the shown month get half-transparent white text; both cases use the same
          // dark color when selected.
          textView.setTextColor(createTextColorStateList(0x80ffffff, 0xff161418));
        } else {
          textView.setTextColor(createTextColorStateList(0xffffffff, 0xff161418));
        }

        View flag = dayView.findViewById(R.id.calendar_has_data);

        // The dot shows only when this day's yyyyMMdd string is in hasDataDays; a null or empty
        // list hides every dot.
        if (hasDataDays != null && hasDataDays.size() != 0) {
          SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
          String dayStr = format.format(date.toTimeMillis());
          flag.setVisibility(hasDataDays.contains(dayStr) ? View.VISIBLE : View.GONE);
        } else {
          flag.setVisibility(View.GONE);
        }

        return dayView;
      }
    }, date);
  }

  /**
   * Pads to two digits: 7 gives "07", while 12 stays "12".
   */
  private String twoDigit(int num) {
    return num < 10 ? 0 + "" + num : "" + num;
  }

  private void setupScrollListener() {
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        int lastItemPosition = lm.findLastVisibleItemPosition();
        int childCount = lm.getChildCount();
        int itemCount = lm.getItemCount();
        // When the list rests with its last item visible, a target header near the end may never
        // reach the sticky slot. Clearing expectedDate here lets later header changes drive the
        // calendar again.
        if (childCount > 0 && lastItemPosition == itemCount - 1) {
          if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            expectedDate = null;
          }
        }
      }

      @Override
      public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        if (feedScroll) {
          // Child index of the target among the laid-out views: target 20 with first visible 15 is
          // child 5. Once that child is on screen, scrolling by its top brings it to the top edge,
          // and feedScroll is cleared so this runs once per jump.
          int top = feedScrollPos - lm.findFirstVisibleItemPosition();
          if (top >= 0 && top < view.getChildCount()) {
            feedScroll = false;
            view.scrollBy(0, view.getChildAt(top).getTop());
            adapter.notifyDataSetChanged();
          }
        }
      }
    });
  }

  private void registerEventReceiver() {
    // The receiver is built once and reused if this is called again.
    if (eventReceiver == null) {
      eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if ("ACTION_CALENDAR_EVENT_DELETE".equals(intent.getAction())) {
            long id = intent.getLongExtra("ID", -1);
            if (adapter != null) {
              adapter.removeEvent(id);
            }
          } else if ("ACTION_CALENDAR_EVENT_SYNC".equals(
              intent.getAction())) {
            long id = intent.getLongExtra("ID", -1);
            boolean synced = intent.getBooleanExtra("SYNC", false);
            if (adapter != null) {
              adapter.updateEvent(id, synced, null, null);
            }
          } else if ("ACTION_CALENDAR_EVENT_MODIFY".equals(
              intent.getAction())) {
            long id = intent.getLongExtra("ID", -1);
            boolean needReload = intent.getBooleanExtra("MODIFY_TIME",
                                                        false);
            String content = intent.getStringExtra("NEW_CONTENT");
            String mark = intent.getStringExtra("NEW_MARK");
            // A changed time can move the event to another day group, so the list is reloaded.
            // Otherwise only the content and mark are patched in place.
            if (needReload) {
              loadData();
            } else if (adapter != null) {
              adapter.updateEvent(id, null, content, mark);
            }
          } else if ("ACTION_CALENDAR_EVENT_ADD".equals(intent.getAction())) {
            CalendarEvent calendarEvent = (CalendarEvent) intent.getSerializableExtra(
                "EVENT");
            // The new event's day is kept so the calendar selects it after the reload.
            pendingDayTime = calendarEvent.getAlarmTimeMillis();
            loadData();
          }

        }
      };
    }
    IntentFilter filter = new IntentFilter();
    filter.addAction("ACTION_CALENDAR_EVENT_DELETE");
    filter.addAction("ACTION_CALENDAR_EVENT_SYNC");
    filter.addAction("ACTION_CALENDAR_EVENT_MODIFY");
    filter.addAction("ACTION_CALENDAR_EVENT_ADD");
    // LocalBroadcastManager delivers only broadcasts sent within this app's process.
    LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, filter);
    receiverRegistered = true;
  }

  @Override
  protected void beforeInflate() {
    super.beforeInflate();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_mine_calendar;
  }

  @Override
  protected void initView() {
    calendarLayout = (CalendarLayout) findViewById(R.id.activity_mine_calendar_calendar_layout);
    recyclerView = (RecyclerView) findViewById(R.id.bottomScrollView);
    monthText = (TextView) findViewById(R.id.activity_mine_calendar_month);
    emptyView = findViewById(R.id.activity_mine_calendar_empty);
    failedView = findViewById(R.id.activity_mine_calendar_failed);
    todayText = (TextView) findViewById(R.id.activity_mine_calendar_today);
  }

  @Override
  protected void initData() {
    findViewById(R.id.activity_mine_calendar_title_back).setOnClickListener(this);
    // Consumes every touch on the bottom layout, so touches do not pass through to views
    // underneath.
    findViewById(R.id.bottomLayout).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    failedView.setOnClickListener(this);
    todayText.setOnClickListener(this);
    RelativeLayout.LayoutParams
        layoutParams =
        (RelativeLayout.LayoutParams) findViewById(R.id.activity_mine_calendar_title_layout)
            .getLayoutParams();
    // Pushes the title bar below the status bar by the status bar's height.
    layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(this);
    initCalendar(null);
    int[] yearMonthDay = CalendarUtils.toYearMonthDay(new Date(serverTime));
    monthText.setText(yearMonthDay[0] + "/" + yearMonthDay[1] + "/" + yearMonthDay[2]);

    adapter = new CalendarAdapter(null, new CalendarAdapter.AdapterListener() {
      @Override
      public void onListEmpty() {
        // Reuses the load path with no items: it shows the empty view, clears hasDataDays and
        // rebuilds the calendar.
        onDataLoaded(null, null, serverTime);
      }

      @Override
      public void onEventRemoved(long lastEventTime) {
        // Called only after a whole day group is removed, so that day loses its dot.
        hasDataDays.remove(new SimpleDateFormat("yyyyMMdd").format(lastEventTime));
        calendarLayout.refreshCalendars();
        // Then aligns the calendar with whichever item is now sticky, using position 0 when there
        // is none. It compares yyyyMMdd strings, so the selection changes only when the day
        // differs.
        int cur = adapter.getStickyPosition();
        if (cur < 0) {
          cur = 0;
        }
        Long time = adapter.getItemTime(cur);
        if (time != null) {
          String curTime = new SimpleDateFormat("yyyyMMdd").format(time);
          CalendarDay selectedCalendarBean = calendarLayout.getSelectedCalendarBean();
          String selTime =
              selectedCalendarBean.year + twoDigit(selectedCalendarBean.month) + twoDigit(
                  selectedCalendarBean.day);
          if (!selTime.equals(curTime)) {
            calendarLayout.setSelectDayTime(time);
          }
        }
      }
    });

    lm = new SmoothScrollLinearLayoutManager(this);
    recyclerView.setLayoutManager(lm);
    recyclerView.setHasFixedSize(true);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(adapter);
    setupScrollListener();
    adapter.addListener(new FlexibleAdapter.OnStickyHeaderChangeListener() {
      @Override
      public void onStickyHeaderChange(int position, int headerPosition) {
        if (adapter != null) {
          Long lastEventTime = adapter.getItemTime(position);
          if (lastEventTime == null) {
            Logger.warn(TAG, "onStickyHeaderChange time is null!!!");
          } else {
            String sDate = new SimpleDateFormat("yyyyMMdd").format(lastEventTime);
            Logger.debug(TAG, "onStickyHeaderChange time is " + sDate + "and expect is " + expectedDate);
            // No scroll is in flight from the calendar, so the sticky header's day becomes the
            // selected day.
            if (expectedDate == null) {
              Logger.debug(TAG, "valid>onStickyHeaderChange time is " + sDate);
              calendarLayout.setSelectDayTime(lastEventTime);
            } else if (expectedDate.equals(sDate)) {
              Logger.warn(TAG, "ignore>onStickyHeaderChange calendarDateView reset." + sDate);
              expectedDate = null;
            } else {
              Logger.warn(TAG, "ignore>onStickyHeaderChange calendarDateView!=null." + sDate);
            }
          }
        }
      }
    });
    adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true).setAnimationOnScrolling(true);
  }

  @Override
  protected void initListener() {
    todayText.setText(new SimpleDateFormat("dd").format(new Date(serverTime)));
  }

  public void loadData() {
    if (loading) {
      return;
    }
    loading = true;
    // Runs on the thread pool executor rather than AsyncTask's default serial one, so it does not
    // wait behind other tasks.
    new CalendarListTask(loadCallback)
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public void scrollToItem(int toPos) {
    // Ignores positions outside the list and a target that is already first visible.
    if (toPos >= 0 && adapter != null && toPos < adapter.getItemCount() && lm
        .findFirstVisibleItemPosition() != toPos) {
      Long targetDay = adapter.getItemTime(toPos);
      if (targetDay != null) {
        // Set before scrolling, so the sticky-header changes the scroll triggers are checked
        // against this day.
        expectedDate = new SimpleDateFormat("yyyyMMdd").format(targetDay);
      }
      feedScrollPos = toPos;
      int firstItem = lm.findFirstVisibleItemPosition();
      int lastItem = lm.findLastVisibleItemPosition();

      // At or above the top, scrollToPosition leaves the target at the top edge. Inside the
      // visible range, scrolling by its child's top moves it up; for example, first visible 3 and
      // target 6 uses child 3.
      if (toPos <= firstItem) {
        recyclerView.scrollToPosition(toPos);
      } else if (toPos <= lastItem) {
        int top = recyclerView.getChildAt(toPos - firstItem).getTop();
        recyclerView.scrollBy(0, top);
      } else {
        // Target is below the visible range; onScrolled moves it to the top afterwards.
        recyclerView.scrollToPosition(toPos);
        feedScroll = true;
      }
    }
  }

  public void onDataLoaded(ArrayList<AbstractFlexibleItem> items,
                           ArrayList<String> hasDataDays, long serverTime) {

    dismissLoadingDialog();
    loading = false;

    // Adopts the timestamp delivered with the data as today.
    this.serverTime = serverTime;
    todayText.setText(new SimpleDateFormat("dd").format(new Date(serverTime)));

    // Replaces the shared static list, so the day views built by initCalendar below read the new
    // marks.
    MineCalendarActivity.hasDataDays = hasDataDays;

    if (items != null && items.size() > 0) {
      recyclerView.setVisibility(View.VISIBLE);
      adapter.setItems(items);
    } else {
      adapter.setItems(null);
      emptyView.setVisibility(View.VISIBLE);
    }

    // Rebuilding the calendar selects the pending added-event day if one is set, else serverTime.
    initCalendar(pendingDayTime);
    pendingDayTime = null;
  }

  public void showFailed() {
    dismissLoadingDialog();
    loading = false;
    failedView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.activity_mine_calendar_title_back) {
      finish();
    } else if (id == R.id.activity_mine_calendar_today) {
      calendarLayout.setSelectDayTime(serverTime);
    } else if (id == R.id.activity_mine_calendar_failed) {
      loadData();
    }
  }

  @Override
  protected void onDestroy() {
    // Unregisters only if registerEventReceiver has run.
    if (receiverRegistered && eventReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
    }
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    StatusBarUtil.setLightStatusBar(this, true);
    // Loads when the list is empty and no empty result is showing, so an empty result is not
    // fetched again on each resume.
    if (emptyView.getVisibility() != View.VISIBLE && adapter.getItemCount() == 0) {
      loadData();
    }
  }

  @Override
  protected void initViewHooks() {
    super.initViewHooks();
    // Keeps the same receiver from being registered twice.
    if (!receiverRegistered) {
      registerEventReceiver();
    }
  }

}
