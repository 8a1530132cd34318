/*
 * Stores app settings in one private SharedPreferences file through a process-wide singleton that
 * holds a single Editor for all writes. Each put method commits right away. putObject and
 * getObject carry objects as JSON strings through JsonUtils, and the typed helpers for account,
 * offline records, search history and robot talk marks build on them. incrementLaunchTimes and
 * isFirstLaunchForVersion share one int that packs a version tag and a launch count.
 */
package com.melmevio.waka.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.entities.model.account.AccountInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class PreferenceHelper {

    private static String PREF_NAME = "waka_sp";
    private static int PREF_MODE = Context.MODE_PRIVATE;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private static String citySelectTypeKey = "SP_KEY_CITY_SELECT_TYPE"; // 选择城市的来源类型
    private static String userCityNameKey = "SP_KEY_USER_CITY_NAME"; // 当前城市名称

    // AccountInfo
    private static String currentAccountKey = "SP_KEY_CURRENT_ACCOUNT";

    // 离线记录
    private static String offlineRecordMapKey = "KEY_OFFLINE_RECORD_MAP";

    // 新手引导
    private static String newbieGuideInfoKey = "KEY_NEWBIE_GUIDE_INFO";

    // 功能搜索历史
    private static String featureSearchHistoryKey = "KEY_FEATURE_SEARCH_HISTORY";

    // 版本首次启动
    private static String launchTimesKey = "KEY_LAUNCH_TIMES_FOR_VERSION";

    // 记录机器人强制说话的标记
    private static String robotTalkMarksKey = "KEY_FORCE_ROBOT_TALK_MARKS";

    private static PreferenceHelper instance = null;

    /**
     * The Editor is created once here and shared by every write method and by getEditor. Changes
     * staged by any caller are written out with the next commit.
     */
    private PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, PREF_MODE);
        editor = preferences.edit();
    }

    /**
     * Only the context from the first call is used, and a null context falls back to
     * MainApplication.getInstance(). After releaseInstance, the next call builds a new helper.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                context = MainApplication.getInstance();
            }
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    /**
     * Returns null both when the key is missing and when JsonUtils throws while parsing, so
     * callers cannot tell these two cases apart.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = preferences.getString(key, null);
        T t = null;
        if (json != null) {
            try {
                t = JsonUtils.fromJson(json, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public void incrementLaunchTimes(int currentVersionCode) {
        int launchTimesForVer = getInt(launchTimesKey, 0);

        // The top 8 bits hold a version tag and the low 24 bits hold a launch count; only the low
        // 8 bits of the version code survive the shift. When the stored tag differs, the count
        // resets to zero under the new tag. Example: for version 3, a stored 0 becomes 0x03000000
        // and is then incremented to 0x03000001, which isFirstLaunchForVersion reads as count 1;
        // the next call stores 0x03000002.
        if ((launchTimesForVer & 0xff000000) != (currentVersionCode << 24)) {
            launchTimesForVer = currentVersionCode << 24;
        }

        putInt(launchTimesKey, ++launchTimesForVer);
    }

    public void remove(String key) {
        editor.remove(key);
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here and in the other write methods.
        editor.commit();
    }

    public void putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void putObject(String key, Object object) {
        try {
            editor.putString(key, JsonUtils.toJson(object));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void putStringSet(String key, Set<String> values) {
        editor.putStringSet(key, values);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void saveAccountInfo(AccountInfo info) {
        putObject(currentAccountKey, info);
    }

    public void saveRobotTalkMarks(ArrayList<Long> talkMarks) {
        putObject(robotTalkMarksKey, talkMarks);
    }

    public void saveOfflineRecordMap(HashMap<String, String> recordMap) {
        putObject(offlineRecordMapKey, recordMap);
    }

    public boolean getBoolean(String key, Boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public float getFloat(String key, float value) {
        return preferences.getFloat(key, value);
    }

    public int getInt(String key, int value) {
        return preferences.getInt(key, value);
    }

    public long getLong(String key, long value) {
        return preferences.getLong(key, value);
    }

    public String getString(String key, String value) {
        return preferences.getString(key, value);
    }

    /**
     * Follows the same null rules as getObject: a missing key or a failed parse yields null.
     */
    public <T> ArrayList<T> getList(String key, Class<T> clazz) {
        String json = preferences.getString(key, null);
        ArrayList<T> t = null;
        if (json != null) {
            try {
                t = JsonUtils.fromJsonList(json, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return t;
    }

    /**
     * Retrieve a StringSet from the preferences. Note that you must not
     * modify the set instance returned by this call. The consistency of the
     * stored data is not guaranteed if you do, nor is your ability to modify
     * the instance at all.
     */
    public Set<String> getStringSet(String key, Set<String> values) {
        return preferences.getStringSet(key, values);
    }

    public void clear() {
        editor.clear();
        editor.commit();
    }

    /**
     * Appends key to an "&"-joined string without checking for duplicates. For example, an
     * existing "a" plus "b" gives "a&b".
     */
    public void addNewbieGuideInfo(String key) {
        String newbieKeys = getString(newbieGuideInfoKey, null);

        if (newbieKeys != null) {
            newbieKeys = newbieKeys + "&" + key;
        } else {
            newbieKeys = key;
        }
        putString(newbieGuideInfoKey, newbieKeys);
    }

    /**
     * Changes made through the returned Editor are written only when it is committed, which also
     * happens on this helper's next put call.
     */
    public SharedPreferences.Editor getEditor() {

        return editor;
    }

    /**
     * Moves keyWord to the front, removing any earlier copy, and keeps at most the 100 newest
     * entries. For example, ["b","a"] plus "a" gives ["a","b"]. An empty keyword returns null and
     * writes nothing.
     */
    public ArrayList<String> saveSearchHistory(String keyWord) {
        ArrayList<String> records = null;
        if (!TextUtils.isEmpty(keyWord)) {
            records = getSearchHistory();
            if (records == null) {
                records = new ArrayList<>();
                records.add(0, keyWord);
            } else {
                if (records.contains(keyWord)) records.remove(keyWord);
                records.add(0, keyWord);
            }

            if (records.size() > 100) {
                ArrayList<String> newRecords = new ArrayList<String>();
                newRecords.addAll(records.subList(0, 100));
                records = newRecords;
            }

            putObject(featureSearchHistoryKey, records);
        }
        return records;
    }

    public void saveCity(String cityName, int type) {
        putString(userCityNameKey, cityName);
        putInt(citySelectTypeKey, type);
    }

    /**
     * True only when the packed launch count is exactly 1, meaning incrementLaunchTimes has run
     * once since the version tag last changed.
     */
    public boolean isFirstLaunchForVersion() {
        return (getInt(launchTimesKey, 0) & 0x00ffffff) == 1;
    }

    public String getUserCityName() {
        return getString(userCityNameKey, null);
    }

    public int getCitySelectType() {
        return getInt(citySelectTypeKey, 0);
    }

    public HashMap<String, String> getOfflineRecordMap() {
        HashMap<String, String> recordMap = getObject(offlineRecordMapKey, HashMap.class);
        // Missing or unreadable data yields a new empty map rather than null.
        return recordMap == null ? new HashMap<String, String>() : recordMap;
    }

    public String getNewbieGuideInfo() {
        return getString(newbieGuideInfoKey, null);
    }

    public AccountInfo getAccountInfo() {
        return getObject(currentAccountKey, AccountInfo.class);
    }

    public ArrayList<String> getSearchHistory() {
        return getList(featureSearchHistoryKey, String.class);
    }

    public ArrayList<Long> getRobotTalkMarks() {
        return getList(robotTalkMarksKey, Long.class);
    }
}
