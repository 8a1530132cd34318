/*
 * Builds the fixed local talks and maps a talk id to an icon and to the number of opening frames
 * the bubble waits for. Ids -1 to -4 mark the voice-hint, success, failure and recognizing talks.
 * Each gets its own icon and a frame count of 0, so its bubble shows without delay. Every other id
 * gets the normal animation and 19 frames.
 */
package com.melmevio.waka.view.component.robot;

import android.text.TextUtils;

import com.melmevio.waka.R;
import com.melmevio.waka.entities.model.common.RobotTalk;

public class RobotTalkFactory {
  public static final int START_TALK_ID = -1;
  public static final int SUCCESS_ID = -2;
  public static final int FAILED_ID = -3;
  public static final int DISCERNING_ID = -4;

  public static final String VOICE_HINT_TEXT = "长按本喵，进行语音搜索吧 --->";
  public static final String DISCERNING_TEXT = "正在识别...";
  public static final String SUCCESS_TEXT = "喵，懂了！";
  public static final String FAILED_TEXT = "对不起，miss喵没有听懂";

  public static int iconForId(int id) {
    int icRes;
    switch (id) {
      case START_TALK_ID:
        icRes = R.drawable.robot_talk_click_anim;
        break;
      case SUCCESS_ID:
        icRes = R.mipmap.robot_success;
        break;
      case FAILED_ID:
        icRes = R.mipmap.robot_failed;
        break;
      case DISCERNING_ID:
        icRes = R.drawable.robot_voice_discerning_anim;
        break;
      default:
        icRes = R.drawable.robot_talk_normal_anim_anim;
        break;
    }
    return icRes;
  }

  public static int frameCountForId(int id) {
    int count;
    switch (id) {
      case START_TALK_ID:
      case SUCCESS_ID:
      case FAILED_ID:
      case DISCERNING_ID:
        count = 0;
        break;
      default:
        count = 19;
        break;
    }
    return count;
  }

  /**
   * Built-in ids count up from Integer.MIN_VALUE; index 3, for example, gives Integer.MIN_VALUE +
   * 3. For any small index this keeps them apart from the -1 to -4 constants.
   */
  public static RobotTalk builtinTalk(int index, String content) {
    return new RobotTalk(Integer.MIN_VALUE + index, content, 0, null, false, false);
  }

  public static RobotTalk startTalk() {
    return new RobotTalk(START_TALK_ID, VOICE_HINT_TEXT, 0, null, true, false);
  }

  public static RobotTalk discerningTalk() {
    return new RobotTalk(DISCERNING_ID, DISCERNING_TEXT, 0, null, true, false);
  }

  public static RobotTalk successTalk() {
    return new RobotTalk(SUCCESS_ID, SUCCESS_TEXT, 0, null, true, false);
  }

  /**
   * A null or empty result falls back to FAILED_TEXT, so the failure bubble never shows blank
   * text.
   */
  public static RobotTalk failedTalk(String result) {
    if (TextUtils.isEmpty(result)) {
      result = FAILED_TEXT;
    }
    return new RobotTalk(FAILED_ID, result, 0, null, true, false);
  }
}
