/*
 * Drives a press-to-talk overlay around a VoiceRecognizer. scheduleStart posts a delayed start;
 * starting shows the overlay and wave animation and starts the recognizer; 5 s later a countdown
 * replaces the icon and, when it reaches zero, cancels the session. Recognizer events arrive
 * through recognizeListener, which hides the overlay and posts a result message to MessageHandler,
 * and that handler calls Callback.onResult on the main looper. The recording flag is shared by the
 * listener, onTimeout and the result path. beginRecognize must run before the start message fires
 * and before stopRecognize or release, since those use recorder directly.
 */
package com.melmevio.waka.view.component.robot;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevio.voice.RecognizeListenerAdapter;
import com.melmevio.voice.VoiceRecognizer;
import com.melmevio.voice.listener.RecognizeAction;
import com.melmevio.voice.listener.RecognizeListener;
import com.melmevio.waka.R;
import com.melmevio.waka.common.AppConfig;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音输入控制器
 *
 */

public class VoiceInputController {

  private static final int TIMEOUT_LONG = 10000;
  /**
   * TIMEOUT_SHORT is the delay from start to the countdown; TICK_INTERVAL is the start delay, the
   * countdown tick and the minimum result delay.
   */
  private static final int TIMEOUT_SHORT = 5000;
  private static final int TICK_INTERVAL = 1000;
  private View rootView;
  private ImageView iconImage;
  private AnimationDrawable waveAnimation;
  private TextView timeText;
  private View iconView;
  private Timer countdownTimer;
  private Callback callback;
  private MessageHandler handler;
  /**
   * Set in onReady and cleared by the first sendResult, so only the first end, result or error
   * event of a session posts a result.
   */
  private boolean recording = false;
  private VoiceRecognizer recorder;
  private RecognizeListener recognizeListener;

  /**
   * VoiceInputController
   *
   * @param rootView 根视图
   * @param iconImage 头像视图
   * @param callback 回调
   */
  public VoiceInputController(View rootView, ImageView iconImage, Callback callback) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.callback = callback;

    // Bound to the main looper so the start, countdown and result messages, and the timer's posted
    // updates, all run on the UI thread.
    this.handler = new MessageHandler(Looper.getMainLooper(), this);

    // The animation view's drawable must be an AnimationDrawable, or this cast throws.
    waveAnimation = (AnimationDrawable) ((ImageView) rootView.findViewById(R.id.view_robot_voice_input_anim))
      .getDrawable();
    timeText = (TextView) rootView.findViewById(R.id.view_robot_voice_input_time);
    iconView = rootView.findViewById(R.id.view_robot_voice_input_icon);

    recognizeListener = new RecognizeListenerAdapter() {

      // Long.MIN_VALUE means speech has not begun; sendResult then posts with no delay.
      private long startTime = Long.MIN_VALUE;
      private String lastText;

      // 结果至少在开始说话 1 秒后才回调
      private void sendResult(boolean success, String result) {
        if (recording) {
          recording = false;
          // Example: speech began 300 ms ago, so delta = 1000 - 300 = 700 and the message is
          // posted 700 ms later; after 1500 ms delta is -500 and it is sent at once.
          long delta = startTime != Long.MIN_VALUE ? TICK_INTERVAL
            - (System.currentTimeMillis() - startTime) : 0;
          Message msg = new Message();
          msg.what = 3;
          msg.arg1 = success ? 1 : 0;
          msg.obj = result;
          if (delta > 0) {
            handler.sendMessageDelayed(msg, delta);
          } else {
            handler.sendMessage(msg);
          }
        }
      }

      @Override
      public void onReady() {
        recording = true;
        lastText = null;
        startTime = Long.MIN_VALUE;
      }

      @Override
      public void onError(int errorType, int errorCode, String captureSessionId,
        String sessionId, RecognizeAction action) {
        super.onError(errorType, errorCode, captureSessionId, sessionId, action);
        // Only types 9 and 3 get a message for the user; any other type passes null, so the
        // callback receives a failure with no text.
        String message = null;
        if (errorType == 9) {
          message = "miss喵需要“录音”权限，才能为您服务。快去“手机系统”-“设置”中进行授权吧！";
        } else if (errorType == 3) {
          message = "录音启动失败，可能是没有权限哦~ 快去“手机系统”-“设置”中检查授权！";
        }
        // The overlay is hidden with finish(true), which does not cancel the recorder, before the
        // failure is posted.
        finish(true);
        sendResult(false, message);
      }

      @Override
      public void onEnd(RecognizeAction action) {
        super.onEnd(action);
        // Results that come while the overlay still shows (the user has not let go) end it here.
        if (recording && rootView.getVisibility() == View.VISIBLE) {
          finish(true);
        }
        // lastText is the first candidate kept by onResults; if none arrived or it is empty, a
        // failure is reported.
        if (TextUtils.isEmpty(lastText)) {
          sendResult(false, null);
        } else {
          sendResult(true, lastText);
        }
      }

      @Override
      public void onResults(String[] texts, RecognizeAction action) {
        // A null or empty array leaves the lastText from an earlier onResults call in this
        // session.
        if (texts != null && texts.length > 0) {
          lastText = texts[0];
        }
        if (recording && rootView.getVisibility() == View.VISIBLE) {
          finish(true);
        }
        // A failed action reports failure even when text was received.
        if (action.isFailed() || TextUtils.isEmpty(lastText)) {
          sendResult(false, null);
        } else {
          sendResult(true, lastText);
        }
      }

      @Override
      public void onSpeechBegin() {
        super.onSpeechBegin();
        // Starts the clock that sendResult measures its minimum delay from.
        startTime = System.currentTimeMillis();
      }
    };
  }

  /**
   * Removes a pending countdown start so it cannot fire after the overlay is hidden; false also
   * cancels the recorder, and the flag is passed to onFinish.
   */
  private void finish(boolean result) {
    handler.removeMessages(1);
    stopAnimation();
    rootView.setVisibility(View.GONE);
    cancelCountdown();
    if (!result) {
      recorder.cancel();
    }
    if (callback != null) {
      callback.onFinish(result);
    }
  }

  /**
   * Calls onStart before the recorder starts, swaps any running icon animation for the recording
   * one, and schedules the countdown 5 s later.
   */
  private void startRecording() {
    if (callback != null) {
      callback.onStart();
    }
    recorder.start();
    Drawable drawable = iconImage.getDrawable();
    if (drawable instanceof AnimationDrawable && ((AnimationDrawable) drawable).isRunning()) {
      ((AnimationDrawable) drawable).stop();
    }
    iconImage.setImageResource(R.drawable.robot_long_click_ing_anim);
    ((AnimationDrawable) iconImage.getDrawable()).start();
    rootView.setVisibility(View.VISIBLE);
    iconView.setVisibility(View.VISIBLE);
    timeText.setVisibility(View.GONE);
    startAnimation();
    handler.sendEmptyMessageDelayed(1, TIMEOUT_SHORT);
  }

  private void startAnimation() {
    if (waveAnimation.isRunning()) {
      waveAnimation.stop();
    }
    // Rewinds to frame 0 so each start replays the wave from the beginning.
    waveAnimation.selectDrawable(0);
    waveAnimation.start();
  }

  private void stopAnimation() {
    if (waveAnimation.isRunning()) {
      waveAnimation.stop();
    }
  }

  /**
   * Shows 5, then a Timer thread ticks every second and posts each new value (4, 3, 2, 1) to the
   * handler; on the fifth tick it stops the timer and posts onTimeout, about 10 s after recording
   * started.
   */
  private void startCountdown() {
    iconView.setVisibility(View.GONE);
    timeText.setVisibility(View.VISIBLE);
    timeText.setText(String.valueOf(5));

    TimerTask task = new TimerTask() {

      int secondsLeft = 5;

      @Override
      public void run() {
        secondsLeft--;
        if (secondsLeft == 0) {
          // Cancelled from inside its own task so no further ticks run.
          countdownTimer.cancel();
          handler.post(new Runnable() {
            @Override
            public void run() {
              onTimeout();
            }
          });
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              timeText.setText(String.valueOf(secondsLeft));
            }
          });
        }
      }
    };

    // Any earlier timer is cancelled first, so only one countdown runs.
    try {
      if (countdownTimer != null) {
        countdownTimer.cancel();
        countdownTimer = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    countdownTimer = new Timer();
    countdownTimer.scheduleAtFixedRate(task, TICK_INTERVAL, TICK_INTERVAL);
  }

  private void cancelCountdown() {
    try {
      if (countdownTimer != null) {
        countdownTimer.cancel();
        countdownTimer = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Posts the start 1 s later; cancelScheduledStart removes it, so releasing within that second
   * never starts recording.
   */
  public void scheduleStart() {
    handler.sendEmptyMessageDelayed(2, TICK_INTERVAL);
  }

  /**
   * Builds a new recognizer on each call and binds the shared listener to it.
   */
  public void beginRecognize() {
    recorder = new VoiceRecognizer();
    recorder.init(rootView.getContext(), AppConfig.devMode, recognizeListener);
  }

  /**
   * After this, recorder is null, so beginRecognize must run again before anything that uses it.
   */
  public void release() {
    recorder.release();
    recorder = null;
  }

  public void cancelScheduledStart() {
    handler.removeMessages(2);
  }

  /**
   * Acts only while recording; finish(false) hides the overlay and cancels the recognizer.
   */
  public void onTimeout() {
    if (recording) {
      finish(false);
    }
  }

  /**
   * Also drops any result message still waiting out its delay.
   */
  public void stopRecognize() {
    recorder.stop();
    handler.removeMessages(3);
  }

  /**
   * onStart fires before the recorder starts, onFinish when the overlay is hidden, and onResult on
   * the main thread.
   */
  public interface Callback {

    void onStart();

    void onFinish(boolean aborted);

    void onResult(boolean success, String result);
  }

  /**
   * Holds the controller weakly, so a queued delayed message does not keep it alive; messages that
   * arrive after it is collected are dropped.
   */
  private static class MessageHandler extends Handler {

    public static final int MSG_COUNTDOWN = 1;
    public static final int MSG_START = 2;
    private static final int MSG_RESULT = 3;
    private WeakReference<VoiceInputController> controller;

    public MessageHandler(Looper looper, VoiceInputController controller) {
      super(looper);
      this.controller = new WeakReference<>(controller);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      int what = msg.what;
      VoiceInputController c = this.controller.get();
      if (c == null) {
        return;
      }
      switch (what) {
        case MSG_COUNTDOWN:
          c.startCountdown();
          break;
        case MSG_START:
          c.startRecording();
          break;
        case MSG_RESULT:
          if (c.callback != null) {
            // Success needs both a nonzero arg1 and a String payload; otherwise a failure is
            // reported with the error message string or null.
            if (msg.arg1 != 0 && msg.obj != null && msg.obj instanceof String) {
              c.callback.onResult(true, (String) msg.obj);
            } else {
              String text = null;
              if (msg.obj != null && msg.obj instanceof String) {
                text = (String) msg.obj;
              }
              c.callback.onResult(false, text);
            }
          }
          break;
        default:
          break;
      }
    }
  }
}
