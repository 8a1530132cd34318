/*
 * Shows a robot talk as a text bubble next to an animated icon, holding the bubble back until the
 * icon has played its opening frames and optionally hiding it after a fixed time. setTalk swaps
 * the icon, sums the frame durations and hands off to showText, which schedules show and hide
 * messages on a main-looper handler. dismiss and the close button go through the same handler to
 * resetBubble. currentTalk is the shared state: setTalk sets it, delayed hide messages check it,
 * and resetBubble clears it, so a stale hide cannot close a newer talk. Clicks on the bubble run
 * the talk's action by its type and dismiss it when the action is handled.
 */
package com.melmevio.waka.view.component.robot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.entities.model.common.RobotTalk;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.page.calendar.MineCalendarActivity;
import com.melmevio.waka.webview.WebViewActivity;

import java.lang.ref.WeakReference;

public class RobotBubble implements View.OnClickListener {

    /**
     * Holds the bubble only weakly, so a delayed message never keeps it alive; once the bubble has
     * been collected, the message is dropped.
     */
    private static class BubbleHandler extends Handler {
        private static final int MSG_SHOW = 1;
        private static final int MSG_HIDE = 2;

        private WeakReference<RobotBubble> bubbleRef;

        public BubbleHandler(Looper looper, RobotBubble bubble) {
            super(looper);
            bubbleRef = new WeakReference<>(bubble);
        }

        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RobotBubble bubble = bubbleRef.get();
            if (bubble != null && msg != null) {
                int what = msg.what;
                if (what == MSG_HIDE) {
                    // A hide message carries the talk it was meant for. It resets only if that
                    // talk is still current, or when either side is null, so a late hide for an
                    // earlier talk leaves a newer bubble showing.
                    if (bubble.currentTalk == null || msg.obj == null || bubble.currentTalk.equals(msg.obj)) {
                        bubble.resetBubble();
                    }
                } else if (what == MSG_SHOW) {
                    bubble.showContainer();
                }
            }
        }
    }

    public interface Listener {
        void onBubbleShown(RobotTalk talk);

        void onBubbleClosed(RobotTalk talk);

        void onBubbleClicked(RobotTalk talk);
    }

    /**
     * Milliseconds the bubble stays up after it appears, when auto-dismiss is asked for.
     */
    private static final int DISPLAY_DURATION = 4000;

    private Listener listener;
    private View container;
    private ImageView icon;
    private TextView textView;
    private BubbleHandler handler;

    /**
     * The talk on screen, or null when idle; resetBubble relies on null to make repeated resets do
     * nothing.
     */
    private RobotTalk currentTalk;

    public RobotBubble(View container, ImageView icon, Listener listener) {
        this.container = container;
        this.icon = icon;
        this.listener = listener;
        textView = (TextView) container.findViewById(R.id.view_robot_text);
        // Bound to the main looper, so show and hide always run on the UI thread, whichever thread
        // posts them.
        handler = new BubbleHandler(Looper.getMainLooper(), this);
        container.setOnClickListener(this);
        container.findViewById(R.id.view_robot_content_close).setOnClickListener(this);
    }

    /**
     * 计算安帧动画前几帧的时长
     *
     * @param frameCount 前几帧
     * @return 前 frameCount 帧的时长，即累加前 frameCount 帧的时长
     */
    private static int sumFrameDuration(Drawable drawable, int frameCount) {
        // Returns 0 when the drawable is not an AnimationDrawable or has no more frames than
        // frameCount. For example, 25 frames of 50 ms with frameCount 19 gives 950, but 19 or
        // fewer frames give 0 and the bubble shows at once.
        int count = frameCount;
        int duration = 0;
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            if (animationDrawable.getNumberOfFrames() > count) {
                for (int i = 0; i < count; i++) {
                    duration += animationDrawable.getDuration(i);
                }
            }
        }
        return duration;
    }

    private void showContainer() {
        container.setVisibility(View.VISIBLE);
    }

    /**
     * 显示新内容文本
     */
    private void showText(String text, int countdown, int showDuration, AnimationDrawable animationDrawable) {
        // Clearing both pending messages first stops an earlier talk's scheduled hide from closing
        // this one.
        handler.removeMessages(BubbleHandler.MSG_HIDE);
        handler.removeMessages(BubbleHandler.MSG_SHOW);
        textView.setText(text);
        if (animationDrawable != null) {
            // Stopping before start makes start rewind to frame 0, so the animation replays from
            // the beginning even if it was already running.
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            animationDrawable.start();
        }
        // The bubble appears only after countdown ms, once the icon's opening frames have played.
        handler.sendEmptyMessageDelayed(BubbleHandler.MSG_SHOW, countdown);
        // A showDuration of 0 leaves the bubble up until it is dismissed; otherwise the hide fires
        // at countdown + showDuration, e.g. 950 + 4000 = 4950 ms.
        if (showDuration > 0) {
            handler.sendEmptyMessageDelayed(BubbleHandler.MSG_HIDE, countdown + showDuration);
        }
    }

    private void resetBubble() {
        // Acts only while a talk is current, so repeat calls do nothing.
        if (currentTalk != null) {
            container.setVisibility(View.GONE);
            Drawable drawable = icon.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).selectDrawable(0);
                if (((AnimationDrawable) drawable).isRunning()) {
                    ((AnimationDrawable) drawable).stop();
                }
            }
            icon.setImageResource(R.drawable.robot_talk_normal_anim_anim);
            RobotTalk closedTalk = currentTalk;
            // Cleared before the listener runs. RobotView's onBubbleShown calls reset, which calls
            // dismiss(null) and comes back into this method, and the null check ends that loop.
            currentTalk = null;
            if (listener != null) {
                listener.onBubbleShown(closedTalk);
            }
        }
    }

    /**
     * A null talk resets at once. A given talk is posted as a hide message, which runs after
     * pending work and acts only if that talk is still current.
     */
    public void dismiss(RobotTalk talk) {
        handler.removeMessages(BubbleHandler.MSG_HIDE);
        handler.removeMessages(BubbleHandler.MSG_SHOW);
        if (talk == null) {
            resetBubble();
        } else {
            Message msg = new Message();
            msg.what = BubbleHandler.MSG_HIDE;
            msg.obj = talk;
            handler.sendMessage(msg);
        }
    }

    /**
     * 显示新文案
     *
     * @param dismissWhenEnd 是否在显示完成后隐藏
     */
    public void setTalk(RobotTalk talk, boolean dismissWhenEnd) {
        if (talk != null) {
            currentTalk = talk;
            // The talk id picks both the icon and how many frames to wait before the text appears.
            int frameCount = RobotTalkFactory.frameCountForId(talk.getId());
            int icRes = RobotTalkFactory.iconForId(talk.getId());

            icon.setImageResource(icRes);
            Drawable drawable = icon.getDrawable();
            int frameDuration = sumFrameDuration(drawable, frameCount);

            AnimationDrawable animationDrawable = null;
            if (drawable instanceof AnimationDrawable) {
                animationDrawable = (AnimationDrawable) drawable;
            }

            showText(talk.getContent(), frameDuration, dismissWhenEnd ? DISPLAY_DURATION : 0, animationDrawable);
        }
    }

    /**
     * Type 1 opens the talk's URL in the web view. Type 2 opens the calendar, going through phone
     * check first for unregistered accounts. Any other type returns false. The listener is told of
     * the click before any branch runs.
     */
    public boolean performAction(Context context, RobotTalk talk) {
        boolean handled = true;
        if (listener != null) {
            listener.onBubbleClicked(talk);
        }
        if (talk.getType() == 1) {
            WebViewActivity.start(context, talk.getUrl(), (String) null);
        } else if (talk.getType() == 2) {
            if (AccountUtil.getAccountInfo(context).isRegister()) {
                Intent intent = new Intent(context, MineCalendarActivity.class);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, CheckPhoneActivity.class);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Tells the phone check screen which screen to open after it.
                intent.putExtra("targetActivity", MineCalendarActivity.class);
                context.startActivity(intent);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    @Override public void onClick(View v) {
        int i = v.getId();
        // The close button reports the close before dismissing, so the listener still sees the
        // current talk.
        if (i == R.id.view_robot_content_close) {
            if (listener != null) {
                listener.onBubbleClosed(currentTalk);
            }
            dismiss(currentTalk);
        } else if (i == R.id.view_robot_content) {
            // A click on the bubble dismisses it only when the action was handled; unhandled types
            // leave it open.
            if (performAction(v.getContext(), currentTalk)) {
                dismiss(currentTalk);
            }
        }
    }
}
