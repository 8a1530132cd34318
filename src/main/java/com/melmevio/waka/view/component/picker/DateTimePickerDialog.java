/*
 * Builds an AlertDialog of five NumberPickers in one row for year, month, day, hour and minute,
 * using the settings given through the setters. Any change refreshes the day range and retitles
 * the dialog with the selection formatted by format; the confirm button passes the selected Date
 * to OnTimeSelectListener and the cancel button calls onCancel. Each show builds new pickers and a
 * new dialog.
 */
package com.melmevio.waka.view.component.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.pelbetia.widget.picker.bean.DateType;
import com.pelbetia.widget.picker.limit.TimeLimit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 年月日时分选择对话框：分钟按 minuteInterval 步进，年份从今年起共 yearCount 年，
 * 标题按 format 显示当前选择。
 */
public class DateTimePickerDialog {
    private final Context context;
    private int yearCount = 10;
    /**
     * Values below 1 are treated as 1 everywhere this is read.
     */
    private int minuteInterval = 1;
    private DateType dateType = DateType.TYPE_YMDHM;
    private String format = "yyyy-MM-dd HH:mm";
    private TimeLimit timeLimit;
    private OnTimeSelectListener listener;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private AlertDialog dialog;
    /**
     * Lowest year on the year picker, set by show.
     */
    private int firstYear;

    public DateTimePickerDialog(Context context) {
        this.context = context;
    }

    public void setYearCount(int yearCount) {
        this.yearCount = yearCount;
    }

    public void setMinuteInterval(int minuteInterval) {
        this.minuteInterval = minuteInterval;
    }

    public void setDateType(DateType dateType) {
        this.dateType = dateType;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setTimeLimit(TimeLimit timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 打开对话框，初始选中 time（分钟向下取到 minuteInterval 的整数倍）
     */
    public void show(long time) {
        if (timeLimit != null) {
            // The starting time is passed through timeLimit.clamp before the pickers are built.
            time = timeLimit.clamp(time);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The year range starts at the earlier of the chosen year and the current year, so a
        // chosen year in the past is still on the picker; with yearCount 10 it spans firstYear to
        // firstYear + 9.
        firstYear = Math.min(calendar.get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        yearPicker = addPicker(layout, firstYear, firstYear + yearCount - 1, calendar.get(Calendar.YEAR), null);
        monthPicker = addPicker(layout, 1, 12, calendar.get(Calendar.MONTH) + 1, null);
        // The first day range comes from the starting month; updateDays recomputes it after each
        // change.
        dayPicker = addPicker(layout, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        hourPicker = addPicker(layout, 0, 23, calendar.get(Calendar.HOUR_OF_DAY), null);
        int step = Math.max(1, minuteInterval);
        // Minute labels are index times step, e.g. step 15 gives the four labels 00, 15, 30 and 45
        // and a picker running 0 to 3.
        String[] minutes = new String[60 / step];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format("%02d", i * step);
        }
        // Integer division rounds the starting minute down to a step, e.g. minute 37 with step 15
        // gives index 2, shown as 30.
        minutePicker = addPicker(layout, 0, minutes.length - 1, calendar.get(Calendar.MINUTE) / step, minutes);

        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Days are updated before the title, so the title is built from the range of the
                // newly chosen month.
                updateDays();
                // dialog is assigned before it is shown, so it is set by the time a user can
                // change a value.
                dialog.setTitle(formatSelected());
            }
        };
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
        dayPicker.setOnValueChangedListener(onChange);
        hourPicker.setOnValueChangedListener(onChange);
        minutePicker.setOnValueChangedListener(onChange);

        dialog = new AlertDialog.Builder(context)
                .setTitle(formatSelected())
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onTimeSelected(getSelectedDate());
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    private NumberPicker addPicker(LinearLayout layout, int min, int max, int value, String[] labels) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        if (labels != null) {
            picker.setDisplayedValues(labels);
        }
        picker.setValue(value);
        // Zero width with weight 1 shares the row equally among the five pickers.
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    // 天数随年月变化，例如 2 月最多 28 或 29 天
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 keeps the calendar inside the chosen month while its length is read, and clear()
        // leaves no fields from the current time.
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first makes seconds and milliseconds zero in the result.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue(),
                hourPicker.getValue(), minutePicker.getValue() * Math.max(1, minuteInterval));
        long time = calendar.getTimeInMillis();
        // When a limit is set, the confirmed time goes through the same clamp as the opening time.
        return new Date(timeLimit == null ? time : timeLimit.clamp(time));
    }

    private String formatSelected() {
        // A new SimpleDateFormat per call, using the default locale and the pattern in format.
        return new SimpleDateFormat(format).format(getSelectedDate());
    }
}
