/*
 * Supplies RobotView with talks: a rotating list handed out on taps, plus forced talks that pop up
 * until they are seen. updateTalks rebuilds the list from the server feature filter with a
 * voice-hint talk added, or from nine built-in talks when no server talks have arrived. fixedCount
 * records how many locally added entries the list holds. currentIndex walks the list cyclically,
 * syncIndex keeps it in step when a forced talk is shown, and TalkHistory decides which forced
 * talks are still unseen. Config loads and account changes reach it through listeners registered
 * in the constructor.
 */
package com.melmevio.waka.view.component.robot;

import android.support.v4.app.FragmentActivity;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.account.AccountListener;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.entities.json.common.UserConfigResp;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.entities.model.common.RobotTalk;
import com.melmevio.waka.netimpl.home.UserConfigLoader;
import com.melmevio.waka.page.branch.BranchSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotTalkManager implements RobotView.Callback {

    /**
     * Created lazily on first use and shared by every RobotView.
     */
    private static RobotTalkManager instance = null;

    public static RobotTalkManager getInstance() {
        if (instance == null) {
            instance = new RobotTalkManager();
        }
        return instance;
    }

    /**
     * Index of the last talk handed out; -1 means none yet, so the next call returns entry 0.
     */
    private int currentIndex;
    private ArrayList<RobotTalk> talks;
    private ArrayList<RobotTalk> forcedTalks;
    private UserConfigLoader.Listener userConfigListener;
    private AccountListener accountListener;
    private TalkHistory history;
    /**
     * Number of entries added locally rather than from the server: 1 for the start talk alongside
     * server data, 9 for the built-in set. isSameTalks uses it to line list sizes up.
     */
    private int fixedCount;

    public RobotTalkManager() {
        currentIndex = -1;
        fixedCount = 0;
        talks = new ArrayList<RobotTalk>();
        forcedTalks = new ArrayList<RobotTalk>();
        userConfigListener = null;
        accountListener = null;
        history = new TalkHistory();
        // Must run before the two addListener calls, since the listener fields stay null until it
        // does.
        initListeners();
        UserConfigLoader.getInstance().addListener(userConfigListener);
        AccountUtil.addListener(MainApplication.getInstance().getApplicationContext(), accountListener);
        updateTalks(UserConfigLoader.getInstance().getFeatureFilter().getRobotTalkVos());
    }

    /**
     * 取出指定的 talk
     *
     * @param id    ID
     * @param talks 设置数据的集合
     * @see #isSameTalks(java.util.ArrayList, java.util.ArrayList)
     */
    private RobotTalk takeTalk(int id, ArrayList<RobotTalk> talks) {
        // Removes the first match from the given list, so each old entry can be matched only once
        // when lists are compared; the caller passes a clone for that reason.
        RobotTalk theTalk = null;
        for (RobotTalk talk : talks) {
            if (id == talk.getId()) {
                theTalk = talk;
                break;
            }
        }
        if (theTalk != null) {
            talks.remove(theTalk);
        }
        return theTalk;
    }

    /**
     * 设置指令的数据集
     *
     * @param data 数据集
     */
    private void updateTalks(ArrayList<RobotTalk> data) {
        // The rotation restarts only when the talk set has really changed; an identical reload
        // keeps the user's place.
        if (!isSameTalks(data, talks)) {
            currentIndex = -1;
        }
        if (data != null && data.size() != 0) {
            talks.clear();
            talks.addAll(data);
            // When the first server talk is forced, the start talk goes second so the forced one
            // keeps the front slot; otherwise the start talk leads the list.
            if (data.get(0).isForce()) {
                talks.add(1, RobotTalkFactory.startTalk());
            } else {
                talks.add(0, RobotTalkFactory.startTalk());
            }
            fixedCount = 1;
        } else if (talks.size() == 0) { //内置指令从0开始
            talks.add(RobotTalkFactory.startTalk());
            talks.add(RobotTalkFactory.builtinTalk(0, "每天挖一挖，一百能当两百花"));
            talks.add(RobotTalkFactory.builtinTalk(1, "咔咔咔，刷刷刷，省省省"));
            talks.add(RobotTalkFactory.builtinTalk(2, "哪里有便宜，哪里有挖咔"));
            talks.add(RobotTalkFactory.builtinTalk(3, " 随挖随用，咔咔生风"));
            talks.add(RobotTalkFactory.builtinTalk(4, "整座城市，就是我的优惠圈"));
            talks.add(RobotTalkFactory.builtinTalk(5, "省就是赚，多省才能多赚"));
            talks.add(RobotTalkFactory.builtinTalk(6, "每天都有小惊喜"));
            talks.add(RobotTalkFactory.builtinTalk(7, "善发现 善挖掘 惊喜无处不在"));
            fixedCount = 9;
        }

        // Forced talks are rebuilt from the final list on every call.
        forcedTalks.clear();
        for (RobotTalk talk : talks) {
            if (talk.isForce()) {
                forcedTalks.add(talk);
            }
        }
    }

    /**
     * 比较两个数据集是否相同
     *
     * @param newTalks 新数据集
     * @param oldTalks 旧数据集
     * @return true 数据集相同 : false 数据集不同
     */
    private boolean isSameTalks(ArrayList<RobotTalk> newTalks, ArrayList<RobotTalk> oldTalks) {
        // When both lists have data, the old list must be exactly fixedCount larger, and every new
        // id must take a distinct match from a copy of the old list. For example, 3 new talks
        // against 4 old with fixedCount 1 go on to the id check, while 3 against 5 count as
        // different at once.
        boolean theSame = true;
        if (isEmpty(newTalks)) {
            // current 只有手动指令或者即使有运营指令也是空的 > 视为相同
            theSame = isEmpty(oldTalks) || oldTalks.size() == fixedCount;
        } else if (isEmpty(oldTalks)) {  // last 为空，current 不为空 > 不同
            theSame = false;
        } else if (newTalks.size() + fixedCount != oldTalks.size()) {  // last 和 current 中数据都有，但数量不同 > 不同
            theSame = false;
        } else {
            ArrayList<RobotTalk> cloned = (ArrayList<RobotTalk>) oldTalks.clone();
            int size = newTalks.size();
            for (int i = 0; i < size; i++) {
                RobotTalk item = newTalks.get(i);
                if (takeTalk(item.getId(), cloned) == null) { // <<==== 如果有不同项就返回
                    theSame = false;
                    break;
                }
            }
        }
        return theSame;
    }

    /**
     * 集合为空或未初始化
     *
     * @param array 被检测的集合
     * @return true : array == null 或者 array.size() == 0
     */
    private boolean isEmpty(List<?> array) {
        return array == null || array.size() == 0;
    }

    /**
     * 同步指令的选择
     */
    private void syncIndex(RobotTalk talk) {
        // Ignores the talk unless it is exactly the next one in the rotation. With currentIndex -1
        // and a forced talk at entry 0, showing it moves currentIndex to 0, so the next tap yields
        // entry 1 instead of repeating it.
        if (talk == null || talks.size() <= 0) {
            return;
        }
        int newIndex = (currentIndex + 1) % talks.size();
        RobotTalk nextTalk = talks.get(newIndex);
        if (talk.getId() == nextTalk.getId()) {
            currentIndex = newIndex;
        }
    }

    private RobotTalk advanceIndex() {
        RobotTalk ret = null;
        if (talks.size() > 0) {
            // Wraps around; with 9 talks, index 8 goes back to 0.
            currentIndex = (currentIndex + 1) % talks.size();
            ret = talks.get(currentIndex);
        }
        return ret;
    }

    /**
     * 获取强制弹出的指令
     *
     * @return 强制弹出的指令。 null : 没有待弹出的强制指令
     */
    private RobotTalk pickForcedTalk() {
        if (forcedTalks == null || forcedTalks.size() <= 0) {
            return null;
        }
        // Returns the first forced talk, in list order, that the history has not recorded in this
        // session.
        for (RobotTalk talk : forcedTalks) {
            if (history.isUnseen(talk.getId())) {
                return talk;
            }
        }
        return null;
    }

    private void initListeners() {
        userConfigListener = new UserConfigLoader.Listener() {
            @Override
            public void onConfigLoaded(UserConfigResp resp) {
                Filter filter = resp.getFeatureFilter();
                if (filter != null) {
                    ArrayList<RobotTalk> talks = filter.getRobotTalkVos();
                    // An empty or missing talk list in a loaded config leaves the current talks in
                    // place.
                    if (talks != null && talks.size() > 0) {
                        updateTalks(talks);
                    }
                }
            }

            @Override
            public void onConfigFailed(UserConfigResp resp) {

            }
        };
        accountListener = new AccountListener() {
            @Override
            public void onUserChanged(AccountInfo currentAccount, AccountInfo previousAccount) {
                removeUserTalks();
            }

            @Override
            public void onLogout(AccountInfo account) {
            }
        };
    }

    @Override public void onTalkShown(RobotTalk talk) {
        // Only forced talks are synced and recorded; rotating talks leave no history.
        if (talk != null && talk.isForce()) {
            syncIndex(talk);
            history.markTalk(talk.getId(), true);
        }
    }

    @Override public void onTalkClosed(RobotTalk talk, Option option) {
        if (talk != null && talk.isForce()) {
            history.markTalk(talk.getId(), false);
        }
    }

    @Override public void onVoiceRecognized(String words) {
        FragmentActivity activity = MainApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            // On the search screen the words are searched in place; from any other screen the
            // search screen is opened with the keyword and input type as a JSON string.
            if (activity instanceof BranchSearchActivity) {
                BranchSearchActivity searchActivity = (BranchSearchActivity) activity;
                searchActivity.search(words, Filter.KeywordInputType.voice);
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("keyword", words);
                    // The input type is passed as its enum ordinal.
                    jsonObject.put("KeywordInputType", Filter.KeywordInputType.voice.ordinal());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BranchSearchActivity.start(activity, jsonObject.toString());
            }
        }
    }

    public void reload() {
        // Emptying the list first lets updateTalks rebuild it from scratch, including the
        // built-ins when the config has no talks.
        talks.clear();
        forcedTalks.clear();
        history.reset();
        updateTalks(UserConfigLoader.getInstance().getFeatureFilter().getRobotTalkVos());
    }

    public void removeUserTalks() {
        // Matches are gathered first and removed afterwards, since removing from talks while
        // iterating over it would throw ConcurrentModificationException.
        ArrayList<RobotTalk> temp = new ArrayList<>();
        for (RobotTalk talk : talks) {
            if (talk.isUser()) {
                temp.add(talk);
            }
        }
        for (RobotTalk item : temp) {
            talks.remove(item);
            forcedTalks.remove(item);
        }
        // Resetting the history makes every remaining forced talk eligible to pop up again.
        history.reset();
    }

    @Override
    public RobotTalk nextTalk() {
        return advanceIndex();
    }

    @Override
    public RobotTalk pendingTalk() {
        return pickForcedTalk();
    }
}
