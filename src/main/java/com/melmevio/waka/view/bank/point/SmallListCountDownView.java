/*
 * Shows a remaining time as six separate hour, minute and second digit views and counts it down
 * once a second; past zero it swaps the digits for an in-progress view. startCountDown sets the
 * time, draws it and starts a java.util.Timer. Each timer tick posts to the main thread, which
 * subtracts a second and redraws through refreshDigits. remainTime, timer and the views are shared
 * between the caller's thread and those posted runnables. stopCountDown cancels the ticking and
 * leaves the display as it is.
 */
package com.melmevio.waka.view.bank.point;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.util.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SmallListCountDownView extends ConstraintLayout {
    /**
     * Nine views in fixed order: six digits (hours, minutes, seconds, each as tens then units),
     * the two separators and a state label. refreshDigits relies on the first six positions.
     */
    private TextView[] digitViews;
    private Timer timer = null;
    /**
     * Milliseconds left; each tick subtracts 1000.
     */
    private long remainTime = 0;
    private Handler handler = null;
    private View ingView = null;

    public SmallListCountDownView(Context context) {
        super(context);
        initView(context);
    }

    public SmallListCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmallListCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundResource(R.color.standard_color_0);
        View.inflate(context, R.layout.view_small_list_count_down, this);

        ingView = findViewById(R.id.view_small_list_count_down_ing);
        digitViews = new TextView[] {
                (TextView) findViewById(R.id.view_small_list_count_down_hour_decade),
                (TextView) findViewById(R.id.view_small_list_count_down_hour_unit),
                (TextView) findViewById(R.id.view_small_list_count_down_minute_decade),
                (TextView) findViewById(R.id.view_small_list_count_down_minute_unit),
                (TextView) findViewById(R.id.view_small_list_count_down_second_decade),
                (TextView) findViewById(R.id.view_small_list_count_down_second_unit),
                (TextView) findViewById(R.id.view_small_list_count_down_left_separator),
                (TextView) findViewById(R.id.view_small_list_count_down_right_separator),
                (TextView) findViewById(R.id.view_small_list_count_down_state)
        };
    }

    public SmallListCountDownView startCountDown(long remainTime) {
        this.remainTime = remainTime;
        if (remainTime > 0) {
            ingView.setVisibility(GONE);
            for (TextView textView : digitViews) {
                textView.setVisibility(VISIBLE);
            }
            refreshDigits();
            // A cancelled Timer cannot take new tasks, so any earlier one is cancelled and
            // replaced before scheduling.
            if (timer == null) {
                timer = new Timer();
            } else {
                timer.cancel();
                timer = new Timer();
            }
            // The first tick comes after one second, then one follows every second.
            timer.schedule(getTimerTask(), 1000, 1000);
        } else {
            // A zero or negative time shows the in-progress view at once. A timer still running
            // from an earlier call is not cancelled here; it stops on its next tick, when it finds
            // remainTime at or below zero.
            ingView.setVisibility(VISIBLE);
            for (TextView textView : digitViews) {
                textView.setVisibility(INVISIBLE);
            }
        }
        return this;
    }

    public void stopCountDown() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private TimerTask getTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
                // The tick runs on the timer's own thread, so the handler is bound to the main
                // looper and every view change happens on the UI thread.
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starting at 3000 ms, the ticks show 2000, 1000 and 0, and the fourth
                        // tick cancels the timer and shows the in-progress view.
                        if (remainTime > 0) {
                            remainTime -= 1000;
                            refreshDigits();
                        } else {
                            timer.cancel();
                            ingView.setVisibility(VISIBLE);
                            for (TextView textView : digitViews) {
                                textView.setVisibility(INVISIBLE);
                            }
                        }
                    }
                });
			}
		};
	}

	private void refreshDigits() {
        // the first six views take the digits of the formatted time without separators
        String timeStr = TimeUtils.formatCountdown(remainTime).replace(":", "");
        // Needs at least six characters once the colons are removed; a formatted "01:02:03", for
        // instance, fills the views with 0, 1, 0, 2, 0, 3.
        for (int index = 0; index < 6; index++) {
            digitViews[index].setText(String.valueOf(timeStr.charAt(index)));
        }
    }
}
