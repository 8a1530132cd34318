/*
 * Lets the user create or edit a calendar reminder tied to a shop branch. It saves the reminder to
 * a server and can also write it to the device's system calendar. start2 opens this screen
 * directly for registered accounts; otherwise it goes through CheckPhoneActivity with the same
 * extras packed in a bundle. beforeInflate takes the event from the intent, initListener fills the
 * views, and the text watchers and time picker write edits straight back into that event. Saving
 * runs a network task whose success callback calls syncSystemCalendar, which broadcasts the
 * change, optionally touches the system calendar on a worker thread, and ends in onSaveResult.
 */
package com.melmevio.waka.page.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelbetia.widget.picker.bean.DateType;
import com.pelbetia.widget.picker.limit.TimeLimit;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.broadcast.CalendarEventBroadcaster;
import com.melmevio.waka.common.util.CalendarUtils;
import com.melmevio.waka.common.util.DateUtils;
import com.melmevio.waka.common.util.JsonUtils;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.calendar.CalendarAddResp;
import com.melmevio.waka.entities.model.calendar.CalendarEvent;
import com.melmevio.waka.netimpl.calendar.AlarmUpdateTask;
import com.melmevio.waka.netimpl.calendar.CalendarAddTask;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.view.component.picker.DateTimePickerDialog;
import com.melmevio.waka.view.component.picker.OnTimeSelectListener;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds one mutable CalendarEvent for the whole screen; the watchers, the picker and the network
 * calls all read and write that same object.
 */
public class CalendarEventEditActivity extends BasicActivity implements View.OnClickListener {
    private final static String TAG = "CalendarEventEditActivity";
    /**
     * Both launch paths in start2 and beforeInflate use these keys, so they must stay in step.
     */
    private final static String EXTRA_CALENDAR_EVENT = "INTENT_EXTRA_CALENDAR_EVENT";
    private final static String EXTRA_IS_MODIFY = "INTENT_EXTRA_IS_MODIFY";

    /**
     * A null event only shows a toast. FLAG_ACTIVITY_NEW_TASK is added when the context is not an
     * Activity, because Android needs it to start an activity from such a context.
     */
    public static void start2(Context context, CalendarEvent calendarEvent, boolean isModify) {
        if (null == calendarEvent) {
            ToastUtils.showToast(context, "无效数据", Toast.LENGTH_SHORT);
            return;
        }
        if (AccountUtil.getAccountInfo(context).isRegister()) {
            Intent intent = new Intent(context, CalendarEventEditActivity.class);
            intent.putExtra(EXTRA_CALENDAR_EVENT, calendarEvent);
            intent.putExtra(EXTRA_IS_MODIFY, isModify);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            // Unregistered users are routed to phone verification. The target class and a bundle
            // holding the same event and modify flag are passed on, presumably so that screen can
            // open this one afterwards.
            Intent intent = new Intent(context, CheckPhoneActivity.class);
            intent.putExtra("targetActivity", CalendarEventEditActivity.class);
            Bundle data = new Bundle();
            data.putSerializable(EXTRA_CALENDAR_EVENT, calendarEvent);
            data.putBoolean(EXTRA_IS_MODIFY, isModify);
            intent.putExtra("targetActivityBundle", data);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * A parse exception leaves calendarEvent null, so start2 then shows its invalid-data toast
     * instead of opening the screen.
     */
    public static void startFromJson(Context context, String jsonData, boolean isModify) {
        CalendarEvent calendarEvent = null;
        try {
            calendarEvent = JsonUtils.fromJson(jsonData, CalendarEvent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        start2(context, calendarEvent, isModify);
    }

    private SimpleDraweeView logoView;
    private TextView shopNameText;
    private TextView branchNameText;
    private TextView districtText;
    private TextView priceText;

    private EditText contentEdit;
    private EditText remarkEdit;
    private View syncButton;
    private TextView timeText;
    private View saveButton;

    /**
     * Working copy of the reminder; every edit on this screen is written into it in place.
     */
    private CalendarEvent event;
    /**
     * Snapshot taken before any edit, set only in modify mode. syncSystemCalendar uses it to see
     * whether the time changed, and updateSystemCalendar uses it to find the existing system
     * calendar entry.
     */
    private CalendarEvent originalEvent;
    private boolean isModify = false;

    @Override
    protected void beforeInflate() {
        super.beforeInflate();
        Intent intent = getIntent();
        if (null != intent) {
            isModify = intent.getBooleanExtra(EXTRA_IS_MODIFY, false);
            Serializable serializable = getIntent().getSerializableExtra(EXTRA_CALENDAR_EVENT);
            if (serializable instanceof CalendarEvent) {
                event = (CalendarEvent) serializable;
            }
            // The clone must happen here, before the watchers and picker change event, so that it
            // keeps the pre-edit values.
            if (isModify && null != event) {
                originalEvent = event.clone();
            }
        }
        // finish() does not return from this method, which is why initListener checks event for
        // null again.
        if (null == event) {
            ToastUtils.showToast(this, "日历数据错误", Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calendar_event_edit;
    }

    @Override
    protected void initView() {
        logoView = (SimpleDraweeView) findViewById(R.id.activity_calendar_event_edit_drawee);
        shopNameText = (TextView) findViewById(R.id.activity_calendar_event_edit_shop_name);
        branchNameText = (TextView) findViewById(R.id.activity_calendar_event_edit_branch_name);
        districtText = (TextView) findViewById(R.id.activity_calendar_event_edit_district_category);
        priceText = (TextView) findViewById(R.id.activity_calendar_event_edit_price_display);
        contentEdit = (EditText) findViewById(R.id.activity_calendar_event_edit_content_edit);
        remarkEdit = (EditText) findViewById(R.id.activity_calendar_event_edit_remark_edit);
        timeText = (TextView) findViewById(R.id.activity_calendar_event_edit_time_text);
        saveButton = findViewById(R.id.activity_calendar_event_edit_save);
        syncButton = findViewById(R.id.activity_calendar_event_edit_sync);
    }

    @Override
    protected void initData() {
        // Counter limit is 50 characters. Save stays enabled only while the content is non-empty,
        // and each change is copied into event.content.
        new MaxLengthWatcher(contentEdit, (TextView) findViewById(R.id.activity_calendar_event_edit_content_count), 50) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                saveButton.setEnabled(!TextUtils.isEmpty(contentEdit.getText()));
                event.setContent(contentEdit.getText().toString());
            }
        };
        // Same counter for the remark; each change is copied into event.mark.
        new MaxLengthWatcher(remarkEdit, (TextView) findViewById(R.id.activity_calendar_event_edit_remark_count), 50) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                event.setMark(remarkEdit.getText().toString());
            }
        };
        syncButton.setOnClickListener(this);
        timeText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Clicks on the root layout and the header fall through to the default branch in onClick,
        // which hides the keyboard.
        findViewById(R.id.activity_calendar_event_edit).setOnClickListener(this);
        findViewById(R.id.activity_calendar_event_edit_header).setOnClickListener(this);
        findViewById(R.id.activity_calendar_event_edit_back).setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // Nothing is filled in when beforeInflate found no event.
        if (null != event) {
            // A new reminder starts at DateUtils.floorToFiveMinutes of the current time, in line
            // with the picker's five-minute step. branchExisted is forced to true, so the shop
            // header is always shown when adding.
            if (!isModify) {
                long alarmTime = DateUtils.floorToFiveMinutes(System.currentTimeMillis());
                event.setAlarmTimeMillis(alarmTime);
                event.setBranchExisted(true);
            }
            if (event.isBranchExisted()) {
                String listUrl = event.getListUrl();
                // A null list URL becomes an empty Uri so that setImageURI still gets a value.
                logoView.setImageURI(Uri.parse(listUrl == null ? "" : listUrl));
                shopNameText.setText(event.getShopName());
                branchNameText.setText(event.getBranchName());
                districtText.setText(event.getDistrictCategory());
                priceText.setText(event.getAvgPriceDisplay());
                // With no district text, the price loses its left padding so that it sits flush.
                // Otherwise the right padding is copied to the left to space it from the district.
                if (TextUtils.isEmpty(event.getDistrictCategory())) {
                    int padding = priceText.getPaddingRight();
                    priceText.setPadding(0, 0, padding, 0);
                } else {
                    int padding = priceText.getPaddingRight();
                    priceText.setPadding(padding, 0, padding, 0);
                }
            } else {
                // Events without a branch hide the header and its divider.
                findViewById(R.id.activity_calendar_event_edit_header).setVisibility(View.GONE);
                findViewById(R.id.activity_calendar_event_edit_header_bottom).setVisibility(View.GONE);
            }
            // Setting the edit texts here also fires the watchers from initData when they are
            // already attached, which updates the counters, the save button state and event.
            timeText.setText(DateUtils.formatChineseDateWeekTime(event.getAlarmTimeMillis()));
            contentEdit.setText(event.getContent());
            remarkEdit.setText(event.getMark());
            // When editing, the sync toggle is hidden and syncSystemCalendar relies on
            // event.isAlreadySync instead. New reminders start with the toggle selected.
            if (isModify) {
                syncButton.setVisibility(View.GONE);
                findViewById(R.id.activity_calendar_event_edit_sync_line).setVisibility(View.GONE);
            } else {
                syncButton.setSelected(true);
            }
        }
    }

    @Override
    public String getPageName() {
        return isModify ? "日历修改" : "日历添加";
    }

    /**
     * =====================================================================================
     * 控制方法
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_calendar_event_edit_back:
                finish();
                break;
            case R.id.activity_calendar_event_edit_time_text:
                showTimePicker();
                break;
            case R.id.activity_calendar_event_edit_sync:
                // The selected state of the view is the only record of whether to sync a new
                // reminder.
                syncButton.setSelected(!syncButton.isSelected());
                break;
            case R.id.activity_calendar_event_edit_save:
                submitEvent();
                break;
            default:
                hideKeyboard();
                break;
        }
    }

    /**
     * Picker covers 50 years with a 5-minute minute step and no time limit. It opens at the
     * current alarm time. Choosing a time updates both event and the label; cancelling changes
     * nothing.
     */
    private void showTimePicker() {
        DateTimePickerDialog dialog = new DateTimePickerDialog(this);
        dialog.setYearCount(50);
        dialog.setMinuteInterval(5);
        dialog.setDateType(DateType.TYPE_YMDHM);
        dialog.setFormat("yyyy年MM月dd日  EEE  HH:mm");
        dialog.setTimeLimit((TimeLimit) null);
        dialog.setOnTimeSelectListener(new OnTimeSelectListener() {
            @Override
            public void onCancel() {
                // canceled
            }

            @Override
            public void onTimeSelected(Date date) {
                event.setAlarmTimeMillis(date.getTime());
                timeText.setText(DateUtils.formatChineseDateWeekTime(event.getAlarmTimeMillis()));
            }
        });
        dialog.show(event.getAlarmTimeMillis());
    }

    /**
     * =====================================================================================
     * 数据保存
     */

    public void onSaveResult(boolean syncSuccess) {
        ToastUtils.showIconToast(this, isModify ? "修改成功" : "添加成功", R.mipmap.toast_ok, Toast.LENGTH_SHORT);
        finish();
    }

    /**
     * Editing sends the server id with time, content and mark. Adding sends time, branch id,
     * content, mark, target URL and type. Both run on the thread-pool executor, and their
     * listeners continue the flow.
     */
    public void submitEvent() {
        if (isModify) {
            new AlarmUpdateTask(getUpdateListener(), event.getId(), event.getAlarmTimeMillis(),
                    event.getContent(), event.getMark()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new CalendarAddTask(getAddListener(), event.getAlarmTimeMillis(),
                    event.getBranchId(), event.getContent(), event.getMark(),
                    event.getTargetUrl(), event.getType()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Called only from the two server-success callbacks, so by this point event carries a server
     * id.
     */
    public void syncSystemCalendar() {
        if (isModify) {
            // The second argument tells receivers whether the alarm time differs from the snapshot
            // taken in beforeInflate.
            CalendarEventBroadcaster.modifyEvent(event.getId(), originalEvent.getAlarmTimeMillis() != event.getAlarmTimeMillis(),
                    event.getAlarmTimeMillis(), event.getContent(), event.getMark());
            if (event.isAlreadySync()) { // 同步到系统日历
                // System calendar work runs off the main thread. The result is posted back through
                // the main handler because onSaveResult shows a toast and finishes the activity.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean success = updateSystemCalendar();
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSaveResult(success);
                            }
                        });
                    }
                }, "calendarSync").start();
            } else {
                // An event that was never synced needs no system calendar change, so this counts
                // as success.
                onSaveResult(true);
            }
        } else {
            CalendarEventBroadcaster.addEvent(event);
            // The toggle the user left selected decides whether the new reminder also goes into
            // the system calendar. Marking it alreadySync lets a later edit update that entry.
            if (syncButton.isSelected()) {
                event.setAlreadySync(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean success = addToSystemCalendar();
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSaveResult(success);
                            }
                        });
                    }
                }, "calendarSync").start();
            } else {
                onSaveResult(true);
            }
        }
    }

    /**
     * The system entry was written with the pre-edit content, mark and time, so it is looked up by
     * originalEvent's values and then overwritten with the current ones. An id of 0 or less means
     * no match, and the result is false.
     */
    private boolean updateSystemCalendar() {
        boolean success;
        long eventId = CalendarUtils.findEventId(this, CalendarUtils.getOrCreateCalendarId(this), originalEvent.getContent(),
                originalEvent.getSystemCalendarMark(), originalEvent.getAlarmTimeMillis());
        if (eventId > 0) {
            success = CalendarUtils.updateEvent(this, CalendarUtils.getOrCreateCalendarId(this), eventId,
                    event.getContent(), event.getSystemCalendarMark(), event.getAlarmTimeMillis());
        } else {
            success = false;
        }
        if (!success) {
            Logger.log(TAG, "add to system calendar error");
        }
        return success;
    }

    /**
     * Writes a new entry into the calendar returned by CalendarUtils.getOrCreateCalendarId, using
     * the current content, mark and alarm time.
     */
    private boolean addToSystemCalendar() {
        boolean success = CalendarUtils.addEvent(this, CalendarUtils.getOrCreateCalendarId(this),
                event.getContent(), event.getSystemCalendarMark(), event.getAlarmTimeMillis());
        if (!success) {
            Logger.log(TAG, "add to system calendar error");
        }
        return success;
    }


    /**
     * =====================================================================================
     * 后台数据处理
     */
    private CalendarAddTask.CalendarAddListener addListener;

    public CalendarAddTask.CalendarAddListener getAddListener() {
        if (null == addListener) {
            addListener = new CalendarAddTask.CalendarAddListener() {

                @Override
                public void onAddStart(CalendarAddTask task) {
                    // The success path below does not dismiss this dialog; it goes straight into
                    // syncSystemCalendar.
                    showLoadingDialog(-1, false, false);
                }

                @Override
                public void onAddSuccess(CalendarAddTask task, CalendarAddResp resp) {
                    // The server id must be stored before syncSystemCalendar, because the
                    // broadcast and later edits refer to the event by this id.
                    event.setId(resp.getId());
                    syncSystemCalendar();
                }

                @Override
                public void onAddCancel(CalendarAddTask task) {
                    dismissLoadingDialog();
                    ToastUtils.showIconToast(CalendarEventEditActivity.this, "添加失败，请重试", R.mipmap.toast_error, Toast.LENGTH_SHORT);
                }

                @Override
                public void onAddFailure(CalendarAddTask task, CalendarAddResp resp) {
                    dismissLoadingDialog();
                    // A toast appears only when there is no response at all. A non-null failure
                    // response shows nothing here.
                    if (null == resp) {
                        ToastUtils.showIconToast(CalendarEventEditActivity.this, "添加失败，请重试", R.mipmap.toast_error, Toast.LENGTH_SHORT);
                    }
                }
            };
        }
        return addListener;
    }

    private AlarmUpdateTask.AlarmUpdateListener updateListener;

    /**
     * Mirrors getAddListener for the modify path. Success skips setting an id because event
     * already has one.
     */
    public AlarmUpdateTask.AlarmUpdateListener getUpdateListener() {
        if (null == updateListener) {
            updateListener = new AlarmUpdateTask.AlarmUpdateListener() {
                @Override
                public void onUpdateStart(AlarmUpdateTask task) {
                    showLoadingDialog(-1, false, false);
                }

                @Override
                public void onUpdateSuccess(AlarmUpdateTask task, BaseResp resp) {
                    syncSystemCalendar();
                }

                @Override
                public void onUpdateCancel(AlarmUpdateTask task) {
                    dismissLoadingDialog();
                    ToastUtils.showIconToast(CalendarEventEditActivity.this, "添加失败，请重试", R.mipmap.toast_error, Toast.LENGTH_SHORT);
                }

                @Override
                public void onUpdateFailure(AlarmUpdateTask task, BaseResp resp) {
                    dismissLoadingDialog();
                    // As in the add path, a toast appears only when the response is null.
                    if (null == resp) {
                        ToastUtils.showIconToast(CalendarEventEditActivity.this, "修改失败，请重试", R.mipmap.toast_error, Toast.LENGTH_SHORT);
                    }
                }
            };
        }
        return updateListener;
    }


    /**
     * =====================================================================================
     * 内部类
     */
    private static class MaxLengthWatcher implements TextWatcher {

        /**
         * Upper bound shown in the counter, e.g. 50 gives "(12/50)" for twelve characters.
         */
        private int maxLength = 0;
        /**
         * May be null, in which case updateCount shows nothing.
         */
        private TextView countView = null;
        private EditText editText = null;

        public MaxLengthWatcher(EditText editText, TextView countView, int maxLen) {
            this.editText = editText;
            this.countView = countView;
            this.maxLength = maxLen;
            editText.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null) {
                Logger.log(TAG, "MaxLengthWatcher, afterTextChanged, arg0 = null!!");
            } else {
                // Above maxLength the watcher only logs and leaves the counter as it was. It does
                // not trim the text.
                final int len = s.length();
                if (len > maxLength) {
                    Logger.log(TAG, "MaxLengthWatcher, afterTextChanged, len > mMaxLen!!");
                    return;
                }
                updateCount(len);
            }
        }

        private void updateCount(int curLen) {
            if (null != countView) {
                // With 12 characters and a limit of 50 this sets "(12/50)". Empty text clears the
                // counter rather than showing "(0/50)".
                if (curLen > 0) {
                    countView.setText(new StringBuilder("(").append(curLen).append("/").append(maxLength).append(")"));
                } else {
                    countView.setText("");
                }
            }
        }
    }
}
