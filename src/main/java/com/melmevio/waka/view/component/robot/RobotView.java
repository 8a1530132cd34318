/*
 * A hideable robot widget: an icon that slides in, shows talks in a bubble when tapped, and runs
 * voice search when held down. status tracks the normal, talking, recording and discerning states
 * and decides which touches and clicks take effect. Talks come from RobotTalkManager through
 * Callback, which also hears when talks are shown, closed or clicked. Voice events arrive from
 * VoiceInputController and become recognizing, success or failure bubbles, and recognized words go
 * back to the callback. Resetting returns the icon to its idle animation and dismisses any bubble.
 */
package com.melmevio.waka.view.component.robot;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melmevio.waka.R;
import com.melmevio.waka.entities.model.common.RobotTalk;

public class RobotView extends FrameLayout
    implements View.OnClickListener, View.OnTouchListener, VoiceInputController.Callback {

  /**
   * Milliseconds the icon's slide-in takes.
   */
  public static final int ANIMATION_DURATION = 370;

  private enum ViewStatus {
    normal, talking, recording, discerning
  }

  public interface Callback {
    enum Option {
      click, close
    }

    RobotTalk pendingTalk();

    RobotTalk nextTalk();

    void onTalkShown(RobotTalk talk);

    void onTalkClosed(RobotTalk talk, Option option);

    void onVoiceRecognized(String words);
  }

  private ImageView icon;
  private Callback callback;
  private RobotBubble bubble;

  private Handler handler;
  private RobotTalk currentTalk;

  private VoiceInputController voiceInput;

  private ViewStatus status = ViewStatus.normal;

  public RobotView(@NonNull Context context) {
    super(context);
    init();
  }

  public RobotView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public RobotView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    // Starts hidden; show reveals it.
    setVisibility(View.GONE);
    callback = RobotTalkManager.getInstance();
    // Bound to the looper of the thread that builds the view, and used to delay handing off a
    // successful result.
    handler = new Handler();
    View.inflate(getContext(), R.layout.view_robot, this);
    icon = (ImageView) findViewById(R.id.view_robot_icon);
    icon.setOnClickListener(this);
    icon.setOnTouchListener(this);
    voiceInput = new VoiceInputController(findViewById(R.id.view_robot_voice_input), icon, this);
    bubble = new RobotBubble(findViewById(R.id.view_robot_content), icon, new RobotBubble.Listener() {

      // The bubble calls this when it finishes resetting, and the view returns to normal along
      // with it.
      @Override public void onBubbleShown(RobotTalk talk) {
        reset();
      }

      @Override public void onBubbleClosed(RobotTalk talk) {
        if (callback != null) {
          // Reports currentTalk, the talk this view last showed, as closed.
          callback.onTalkClosed(currentTalk, Callback.Option.close);
        }
        // Closing the recognizing bubble also stops recognition.
        if (getViewStatus() == ViewStatus.discerning) {
          voiceInput.stopRecognize();
        }
      }

      @Override public void onBubbleClicked(RobotTalk talk) {
        if (callback != null) {
          callback.onTalkClosed(talk, Callback.Option.click);
        }
      }
    });
  }

  private void startDiscerning() {
    setViewStatus(ViewStatus.discerning);
    // Shown without auto-dismiss, so it stays up until a result replaces it.
    currentTalk = RobotTalkFactory.discerningTalk();
    bubble.setTalk(currentTalk, false);
  }

  private ViewStatus getViewStatus() {
    return status;
  }

  @Override public void onStart() {
    // Any talk bubble is cleared before recording begins.
    if (getViewStatus() == ViewStatus.talking) {
      bubble.dismiss(null);
    }
    setViewStatus(ViewStatus.recording);
  }

  @Override public void onFinish(boolean finishVoiceInput) {
    stopIconAnimation();
    // Only the false case goes on to recognition, with a recognizing bubble.
    if (finishVoiceInput) {
      // do nothing
    } else {
      startDiscerning();
    }
  }

  @Override public void onResult(boolean success, final String words) {
    // Success needs non-empty words; an empty result counts as failure and shows the default
    // failure text.
    if (success && !TextUtils.isEmpty(words)) {
      bubble.setTalk(RobotTalkFactory.successTalk(), true);
      // Words are forwarded 500 ms after the success bubble appears, with the bubble dismissed
      // first.
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          bubble.dismiss(RobotTalkFactory.successTalk());
          if (callback != null) {
            callback.onVoiceRecognized(words);
          }
        }
      }, 500);
    } else {
      bubble.setTalk(RobotTalkFactory.failedTalk(words), true);
    }
  }

  private void stopIconAnimation() {
    Drawable drawable = icon.getDrawable();
    if (drawable instanceof AnimationDrawable && ((AnimationDrawable) drawable).isRunning()) {
      ((AnimationDrawable) drawable).stop();
    }
  }

  public void reset() {
    // Does nothing in the normal state, so repeated resets cost nothing.
    if (getViewStatus() != ViewStatus.normal) {
      stopIconAnimation();
      icon.setImageResource(R.drawable.robot_talk_normal_anim_anim);
      bubble.dismiss(null);
      setViewStatus(ViewStatus.normal);
    }
  }

  private void setViewStatus(ViewStatus status) {
    if (this.status != status) {
      this.status = status;
    }
  }

  public void show(final boolean showImmediately) {
    reset();
    // Moves the icon from one icon height below its place up to it, a slide-in from the bottom.
    final Animation animation =
        new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1.f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
    animation.setDuration(ANIMATION_DURATION);
    // Kept invisible until the animation starts, so it does not flash at its final place first.
    icon.setVisibility(View.INVISIBLE);
    setVisibility(View.VISIBLE);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationEnd(Animation animation) {
        if (callback != null) {
          // The end of the slide pops a pending forced talk only when asked; otherwise nothing
          // shows until a tap.
          if (showImmediately) {
            RobotTalk talk = callback.pendingTalk();
            if (talk != null) {
              showTalk(talk, true);
            }
          }
        }
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }

      @Override public void onAnimationStart(Animation animation) {
        icon.setVisibility(View.VISIBLE);
      }
    });
    icon.startAnimation(animation);
  }

  public void hide() {
    reset();
    setVisibility(View.GONE);
  }

  public void showTalk(RobotTalk nextTalk, boolean auto) {
    setViewStatus(ViewStatus.talking);
    if (callback != null) {
      // The callback hears of the talk before the bubble takes it, so a forced talk is recorded as
      // seen at once.
      callback.onTalkShown(nextTalk);
    }
    currentTalk = nextTalk;
    bubble.setTalk(currentTalk, auto);
  }

  public void stopVoiceInput() {
    voiceInput.beginRecognize();
  }

  public void finishVoiceInput() {
    voiceInput.release();
  }

  // 点击喵喵图标
  @Override public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.view_robot_icon) {
      ViewStatus status = getViewStatus();
      // Taps during recording or recognition are ignored.
      if (status == ViewStatus.normal || status == ViewStatus.talking) {
        showTalk(callback.nextTalk(), true);
      }
    }
  }

  // 长按“进行语音搜索吧”
  @Override public boolean onTouch(View v, MotionEvent event) {
    int action = event.getAction();
    if (MotionEvent.ACTION_DOWN == action) {
      // Touches during recognition are consumed, so no new recording can start.
      if (getViewStatus() == ViewStatus.discerning) {
        return true;
      }
      // Returning false below lets a plain tap still reach onClick.
      voiceInput.scheduleStart();
    } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
      // Releasing while recording ends the recording and consumes the event, so it is not also
      // taken as a tap; releasing earlier just cancels the pending start.
      if (status == ViewStatus.recording) {
        voiceInput.onTimeout();
        return true;
      } else {
        voiceInput.cancelScheduledStart();
      }
    }
    return false;
  }
}
