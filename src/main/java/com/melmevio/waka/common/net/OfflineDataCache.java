/*
 * Keeps an on-disk offline cache of server responses, one file per key in the net cache directory,
 * plus an in-memory map from key to response time that is persisted through PreferenceHelper.
 * Writes go through writeCacheFile, which stores the body with the HTTP Date header, its parsed
 * time and an MD5 signature, then records the key. loadData checks the map, the 30-day age and the
 * signature before returning the stored body. An entry that fails a check is removed from both the
 * map and the disk. The map is loaded lazily under the class lock, and initCache either rebuilds
 * it from disk or prunes expired keys.
 */
package com.melmevio.waka.common.net;

import android.text.TextUtils;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.util.DateUtils;
import com.melmevio.waka.common.util.FileUtils;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.common.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineDataCache {

    private static final String TAG = "OfflineDataTool";

    /**
     * 离线数据有效期（30天）
     */
    private static final long EXPIRY_MILLIS = 30 * 24 * 60 * 60 * 1000L;

    /**
     * 存储在内存中的缓存记录（key -> response-time），首次使用时加载。
     */
    private static HashMap<String, String> cacheMap = null;

    /**
     * Callback for saveAsync, invoked on the saving thread: onSuccess after the file and entry are
     * written, onFailure with the exception message when writing fails.
     */
    public interface OfflineDataCallback {
        void onSuccess(String key);

        void onFailure(String key, String msg);
    }

    /**
     * MD5 of the key followed by the date, response time and result strings. verifySign rebuilds
     * the same concatenation, so the order must stay the same in both places; a missing field
     * contributes an empty string.
     */
    private static String computeSign(JSONObject json, String key) {
        String signVal = new StringBuilder(key).append(json
                .optString(JsonKeys.DATE_KEY)).append(
                json.optString(JsonKeys.RESPONSE_TIME_KEY)).append(
                json.optString(JsonKeys.RESULT_KEY)).toString();

        String md5 = StringUtils.md5(signVal);
        return md5;
    }

    /**
     * 初始化缓存
     */
    public static void initCache() {

        // An empty map means nothing was restored from preferences, so the files are scanned and
        // verified. Otherwise only the recorded times are checked, without reading any file.
        if (getCacheMap().size() == 0) {
            // 加载缓存文件，如果有过期缓存将丢弃
            loadCacheFromDisk();
        } else {
            // 删除过期缓存
            removeExpiredEntries();
        }

    }

    /**
     * Drops the key from the map and deletes its file. An unknown key causes no preference write
     * and no deletion.
     */
    public static void removeCache(String key) {
        removeEntry(key);
        File file = new File(FileUtils.WakaDirectories.getNetCacheDir(), key);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 在子线程中保存离线数据。
     *
     * @param date     Http Header中的Date时间
     * @param key      缓存对应的Key
     * @param result   对应Key获取的数据
     * @param callback 保存离线数据过程异步处理回掉接口
     */
    public static void saveAsync(final String date, final String key,
                                 final String result, final OfflineDataCallback callback) {
        // Starts a new thread on each call, named after the key. Both checked failures are
        // reported through onFailure.
        Thread saveOfflineDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    writeCacheFile(date, key, result);
                    Logger.debug(TAG, "Async离线数据保存成功");
                    if (callback != null) {
                        callback.onSuccess(key);
                    }
                } catch (IOException e) {
                    Logger.error(TAG, "Async离线数据保存失败：" + e.getMessage());
                    if (callback != null) {
                        callback.onFailure(key, e.getMessage());
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "Async离线数据保存失败：" + e.getMessage());
                    if (callback != null) {
                        callback.onFailure(key, e.getMessage());
                    }
                }
            }
        }, "offlineData" + key);
        saveOfflineDataThread.start();
    }

    /**
     * 在当前线程中保存离线数据
     *
     * @param date   Http Header中的Date时间
     * @param key    缓存对应的Key
     * @param result 对应Key获取的数据
     * @return 是否保存成功
     */
    public static boolean saveSync(String date, String key, String result) {
        // Returns false on either checked failure; the message is only logged.
        try {
            writeCacheFile(date, key, result);
            Logger.debug(TAG, "Sync离线数据保存成功");
            return true;
        } catch (JSONException e) {
            Logger.error(TAG, "Sync离线数据保存失败：" + e.getMessage());
        } catch (IOException e) {
            Logger.error(TAG, "Sync离线数据保存失败：" + e.getMessage());
        }
        return false;
    }

    public static final String loadData(String key) {
        Logger.debug(TAG, "loadData：加载缓存");
        boolean hasEntry;
        String responseTime;
        // containsKey and get run together under the class lock so a concurrent removal cannot
        // fall between them. The file read below runs without the lock.
        synchronized (OfflineDataCache.class) {
            hasEntry = getCacheMap().containsKey(key);
            responseTime = getCacheMap().get(key);
        }
        if (hasEntry) {

            // Expired entries are deleted when they are read. For example, a response time 31 days
            // old exceeds the 30-day limit and yields null.
            if (!isNotExpired(responseTime)) {
                removeCache(key);
                Logger.error(TAG, "loadData：缓存过期");
                return null;
            }
            File file = new File(FileUtils.WakaDirectories.getNetCacheDir(),
                    key);
            if (file.exists()) {
                try {
                    String cacheContent = StringUtils
                            .readStream(new FileInputStream(file));
                    JSONObject cacheObj = new JSONObject(cacheContent);
                    if (verifySign(cacheObj, key)) {
                        Logger.debug(TAG, "loadData》缓存内容："
                                + cacheObj.optString(JsonKeys.RESULT_KEY));
                        return cacheObj.optString(JsonKeys.RESULT_KEY);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A missing, unreadable or unparsable file, or one that fails the signature check,
            // falls through to here, so a bad entry is cleaned up on its first read.
            removeCache(key);
        }
        Logger.debug(TAG, "loadData：缓存不存在！");
        return null;
    }

    /**
     * Loads the map from preferences on first use. Being synchronized ensures only one load
     * happens, and the methods that change the map are synchronized on the class as well.
     */
    private static synchronized HashMap<String, String> getCacheMap() {
        if (cacheMap == null) {
            cacheMap = PreferenceHelper.getInstance(
                    MainApplication.getInstance().getApplicationContext())
                    .getOfflineRecordMap();
        }
        return cacheMap;
    }

    /**
     * 仅在内存中记录缓存条目，不保存
     *
     * @param key          缓存对应Key
     * @param responseTime 该缓存的创建时间
     */
    public static synchronized void putCacheEntryInMemory(String key,
                                                          String responseTime) {
        getCacheMap().put(key, responseTime);
    }

    /**
     * Unlike putCacheEntryInMemory, this writes the whole map back to preferences after every put.
     */
    public static synchronized void putCacheEntry(String key, String responseTime) {
        getCacheMap().put(key, responseTime);
        persistCacheMap();
    }

    /**
     * 验证服务端响应内容是否已被修改
     */
    private static boolean verifySign(JSONObject cacheJson, String key) {
        // Returns false for a null object or an empty key. Otherwise it compares the stored sign
        // with a fresh MD5 of the same concatenation used by computeSign, so any change to the
        // date, time, result or sign makes them differ.
        if (cacheJson == null || TextUtils.isEmpty(cacheJson.toString())
                || TextUtils.isEmpty(key)) {
            return false;
        }
        String serviceData = key
                + cacheJson.optString(JsonKeys.DATE_KEY)
                + cacheJson.optString(JsonKeys.RESPONSE_TIME_KEY)
                + cacheJson.optString(JsonKeys.RESULT_KEY);
        String sign = cacheJson.optString(JsonKeys.SIGN_KEY);
        return StringUtils.md5(serviceData).equals(sign);
    }

    /**
     * Persists only when the key was present, so removing an absent key costs no preference write.
     * Returns the removed response time, or null.
     */
    private static synchronized String removeEntry(String key) {
        String responseTime = getCacheMap().remove(key);
        if (responseTime != null) {
            persistCacheMap();
        }
        return responseTime;
    }

    /**
     * Reads the field directly rather than calling getCacheMap, so nothing is saved if the map was
     * never loaded.
     */
    private static void persistCacheMap() {
        if (cacheMap != null) {
            // 保存缓存记录
            PreferenceHelper.getInstance(
                    MainApplication.getInstance().getApplicationContext())
                    .saveOfflineRecordMap(cacheMap);
        }
    }

    /**
     * The sign is computed before it is added, so it covers only the date, response time and
     * result. The file is written before the map entry, so a write that throws leaves no record
     * for this key.
     */
    private static final void writeCacheFile(String httpHeaderDateValue,
                                             String cacheKey, String content) throws IOException,
            JSONException {

        JSONObject jsonCache = new JSONObject();
        jsonCache.put(JsonKeys.DATE_KEY, httpHeaderDateValue);
        // The header is parsed here and again for the map entry below. Both values come from the
        // same header, and loadData measures age against the map's copy.
        jsonCache.put(JsonKeys.RESPONSE_TIME_KEY,
                String.valueOf(DateUtils.parseGmtTime(httpHeaderDateValue)));
        jsonCache.put(JsonKeys.RESULT_KEY, content);
        String sign = computeSign(jsonCache, cacheKey);
        jsonCache.put(JsonKeys.SIGN_KEY, sign);

        ByteArrayInputStream bais = new ByteArrayInputStream(jsonCache
                .toString().getBytes());
        FileUtils.writeStreamToFile(new File(
                FileUtils.WakaDirectories.getNetCacheDir(), cacheKey), bais);

        putCacheEntry(cacheKey,
                String.valueOf(DateUtils.parseGmtTime(httpHeaderDateValue)));
    }

    private static synchronized void clearCache() {
        getCacheMap().clear();

        persistCacheMap();
    }

    /**
     * Age is the current time minus the stored time, in milliseconds. An age under 30 days
     * (2,592,000,000 ms) keeps the entry; for example, 29 days is 2,505,600,000 ms. A future time
     * gives a negative age and counts as fresh. The string must parse as a long.
     */
    private static boolean isNotExpired(String respTimeValue) {
        long time = Long.parseLong(respTimeValue);
        long now = System.currentTimeMillis();

        return (now - time) < EXPIRY_MILLIS;
    }

    /**
     * 清空已经过期的缓存
     *
     * @return 已经过期的缓存条数
     */
    private static int removeExpiredEntries() {
        HashMap<String, String> recordMap = getCacheMap();

        if (recordMap.size() == 0) {
            return 0;
        }

        // Keys are collected first and removed afterwards, because removeCache changes the same
        // map that is being iterated.
        ArrayList<String> deleteKeys = null;
        Set<String> keys = recordMap.keySet();
        for (String key : keys) {
            String respTimeValue = recordMap.get(key);
            boolean isExpired = !isNotExpired(respTimeValue);
            if (isExpired) {
                if (deleteKeys == null) {
                    deleteKeys = new ArrayList<String>();
                }

                deleteKeys.add(key); // mark for deletion
            }
        }

        if (deleteKeys != null) {
            for (String key : deleteKeys) {
                removeCache(key);
            }
            return deleteKeys.size();
        } else {
            return 0;
        }
    }

    /**
     * Rebuilds the map from the files, using each file name as its key. A file is kept only if its
     * signature checks and its stored response time is under 30 days old; any other file,
     * including an unreadable one, is deleted. The map is persisted once at the end, and the count
     * of kept entries is returned.
     */
    private static int loadCacheFromDisk() {
        int count = 0;
        File[] fileList = new File(FileUtils.WakaDirectories.getNetCacheDir())
                .listFiles();
        if (fileList == null || fileList.length == 0) {
            return 0;
        }
        for (File file : fileList) {
            if (file != null && file.exists() && file.isFile()) {
                String key = file.getName();
                try {
                    String cacheContent = StringUtils
                            .readStream(new FileInputStream(file));
                    JSONObject cacheObj = new JSONObject(cacheContent);
                    boolean isOk = verifySign(cacheObj, key)
                            && isNotExpired(cacheObj
                            .optString(JsonKeys.RESPONSE_TIME_KEY));
                    if (isOk) {
                        // The in-memory put avoids a preference write for each file; the single
                        // persist at the end covers them all.
                        putCacheEntryInMemory(key,
                                cacheObj.optString(JsonKeys.RESPONSE_TIME_KEY));
                        count++;
                        continue;
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                removeCache(key);
            }
        }
        persistCacheMap();
        return count;
    }

    /**
     * Field names inside each cache file. Renaming any of them makes the fields of existing files
     * read as empty, so those files fail the signature check.
     */
    private static final class JsonKeys {
        /** Key(String) 服务器返回的”Date”头部值 */
        public static final String DATE_KEY = "Date";
        /** Key(String) Date 转成的GMT时间(毫秒) ,通过Date转成的GMT时间，而不是new Date()的时间 */
        public static final String RESPONSE_TIME_KEY = "response-time";
        /** Key(String) 文件签名 */
        public static final String SIGN_KEY = "sing";
        /** Key(String) 缓存的响应内容 */
        public static final String RESULT_KEY = "result";
    }

}
