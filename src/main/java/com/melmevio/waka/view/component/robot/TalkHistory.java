/*
 * Remembers which talk ids have been seen today, in memory and in preferences, so forced talks pop
 * up only until seen. Both lists keep a timestamp at index 0 followed by ids; recordTime replaces
 * that stamp, or clears the lists when the day has changed. markTalk with isForce true adds the id
 * only to sessionIds. With false it adds the id to savedIds too and persists it, so only closed
 * talks survive a restart. isUnseen checks sessionIds.
 */
package com.melmevio.waka.view.component.robot;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.util.DateUtils;
import com.melmevio.waka.common.util.PreferenceHelper;

import java.util.ArrayList;

public class TalkHistory {
  private ArrayList<Long> savedIds;
  private ArrayList<Long> sessionIds;
  public TalkHistory() {
    load();
  }
  private void load() {
    savedIds = new ArrayList<Long>();
    sessionIds = new ArrayList<Long>();
    long time = System.currentTimeMillis();
    sessionIds.add(0, time);
    savedIds.add(0, time);
    ArrayList<Long> persistIds = PreferenceHelper.getInstance(MainApplication.getInstance()).getRobotTalkMarks();
    // Stored ids are restored only when the stored list has at least one id after its stamp and
    // the stamp falls on today; a list stamped yesterday is ignored.
    if (persistIds != null && persistIds.size() > 1 && DateUtils.isSameDay(persistIds.get(0), time)) {
      persistIds.remove(0);
      addIds(persistIds);
    }
    recordTime(true, time);
  }

  private void addIds(ArrayList<Long> persistIds) {
    savedIds.addAll(persistIds);
    sessionIds.addAll(persistIds);
  }

  private void recordTime(boolean inSession, long time) {
    // Crossing midnight drops every recorded id before the new stamp goes in.
    if (!DateUtils.isSameDay(time, savedIds.get(0))) {
      savedIds.clear();
      sessionIds.clear();
    } else {
      if (savedIds.size() > 0) {
        savedIds.remove(0);
      }
      if (sessionIds.size() > 0) {
        sessionIds.remove(0);
      }
    }
    sessionIds.add(0, time);
    savedIds.add(0, time);
    if (inSession) {
      PreferenceHelper.getInstance(MainApplication.getInstance()).saveRobotTalkMarks(savedIds);
    }
  }

  private void resetTo(boolean inSession) {
    savedIds.clear();
    sessionIds.clear();
    long time = System.currentTimeMillis();
    sessionIds.add(0, time);
    savedIds.add(0, time);
    if (inSession) {
      recordNow(true);
    }
  }

  private void recordNow(boolean inSession) {
    recordTime(inSession, System.currentTimeMillis());
  }

  private void save() {
    PreferenceHelper.getInstance(MainApplication.getInstance()).saveRobotTalkMarks(savedIds);
  }

  public void reset() {
    resetTo(true);
  }

  /**
   * A forced id 5 being shown gives sessionIds [t, 5] and savedIds [t]. Closing it then gives
   * sessionIds [t, 5, 5] and savedIds [t, 5], which is saved.
   */
  public void markTalk(long id, boolean isForce) {
    recordNow(isForce);
    appendTime(isForce, id);
    if (!isForce) {
      save();
    }
  }

  private void appendTime(boolean inSession, long time) {
    sessionIds.add(time);
    if (!inSession) {
      savedIds.add(time);
    }
  }

  public boolean isUnseen(long id) {
    return !sessionIds.contains(id);
  }
}
