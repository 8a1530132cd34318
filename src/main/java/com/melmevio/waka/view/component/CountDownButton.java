/*
 * Turns a button into a countdown that disables itself for a set number of seconds and then
 * becomes usable again. startCounting marks the button as counting through its tag, disables it
 * and schedules a timer task. The task's ticks are posted back through a Handler to the thread
 * that created the button. Each tick shows the seconds left, and the last tick calls
 * onCountdownFinished, which clears the tag, restores the enabled state the caller last asked for
 * and shows the done text. While counting, setEnabled only records requests to enable, and every
 * state change is reported to the optional callback.
 */
package com.melmevio.waka.view.component;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.melmevio.waka.R;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownButton extends AppCompatButton {

    /**
     * Read when a countdown starts, so changing it affects only the next countdown.
     */
    private int countingSeconds = 59;
    private Context context;

    Timer timer;
    private Handler handler;
    /**
     * The last value passed to setEnabled. It is -1 until setEnabled is called, then one of the
     * two constants below, and it is restored when a countdown ends.
     */
    private int lastEnabledState = -1;
    static final int STATE_DISABLED = 0;
    static final int STATE_ENABLED = 1;
    TimerTask timerTask;
    /**
     * Set by setText(idle, format, done); null keeps the verify-code texts.
     */
    private String countFormat;
    private String doneText;
    private CountDownCallback callback;

    /**
     * 倒计时开始、结束和可用状态变化时回调
     */
    public interface CountDownCallback {
        void onStateChanged(boolean stopped, boolean enabled);
    }

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Created on the constructing thread, so timer ticks run their UI updates on that thread.
        handler = new Handler();
        timer = new Timer();
        timerTask = new TimerTask() {
            int remaining = countingSeconds;
            @Override
            public void run() {
                remaining -= 1;
                if (remaining == 0) {
                    timer.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCountdownFinished();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateCountdownText(remaining);
                        }
                    });

                }
            }
        };
    }

    /**
     * 更新按钮上显示的倒计时
     *
     * @param secondRemaining 剩余秒数
     */
    private void updateCountdownText(int secondRemaining) {
        // The format gets the remaining seconds as its only argument. Without a custom format it
        // falls back to the verify-code string resource.
        setText(String.format(countFormat != null ? countFormat : context.getString(R.string.verify_code_count_down), secondRemaining));
    }

    private void onCountdownFinished() {
        setTag(null);
        // Only an explicit earlier setEnabled(false) leaves the button disabled. The unset state
        // -1 counts as enabled.
        super.setEnabled(lastEnabledState == STATE_ENABLED
                ? true : (lastEnabledState == STATE_DISABLED ? false : true));
        if (doneText != null) {
            setText(doneText);
        } else {
            setText(R.string.get_again_code);
        }
        notifyState();
    }

    public void startCounting() {
        // A non-null tag is the counting flag that setEnabled and notifyState test.
        setTag("Counting");
        super.setEnabled(false);
        notifyState();
        TimerTask timerTask = new TimerTask() {
            // Starts from countingSeconds and is decremented before use. With 59, the first tick
            // after one second shows 58 and the 59th tick ends the count. With 1, the first tick
            // ends it.
            int remaining = countingSeconds;

            @Override
            public void run() {
                remaining -= 1;
                if (remaining == 0) {
                    timer.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCountdownFinished();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateCountdownText(remaining);
                        }
                    });

                }
            }
        };
        // A cancelled Timer cannot schedule again, so the old one is stopped and replaced. The
        // first tick is then scheduled one second out.
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }


    public void reset(){
        // Stops further ticks, then ends the countdown at once as if it had run out.
        timer.cancel();
        onCountdownFinished();
    }


    public void setCountingSeconds(int seconds) {
        countingSeconds = seconds;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // While counting, a request to enable is stored but not applied, so the button stays
        // disabled until the count ends.
        if (!enabled || getTag() == null) {
            super.setEnabled(enabled);
        }
        lastEnabledState = enabled ? STATE_ENABLED : STATE_DISABLED;
        notifyState();
    }

    /**
     * Shows idle now; format (with %1$d for the seconds left) while counting, done when the count
     * ends.
     */
    public void setText(String idle, String format, String done) {
        countFormat = format;
        doneText = done;
        setText(idle);
    }

    public void setCallback(CountDownCallback callback) {
        this.callback = callback;
    }

    private void notifyState() {
        if (callback != null) {
            // stopped is true when no countdown is running.
            callback.onStateChanged(getTag() == null, isEnabled());
        }
    }
}
