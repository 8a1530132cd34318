/*
 * A singleton that wraps the JPush client for starting, stopping and resuming push, clearing
 * notifications, reading the registration ID and registering an alias and tags. init hands debug
 * flags and the caller's PushCallback to PushConfig before initializing JPush. setAliasAndTags
 * starts a registration attempt at count 0 with a RetryCallback. On the timeout and rate-limit
 * result codes, that callback posts another attempt 60 seconds later with the count raised by one.
 * Retries need PushConfig to return a Handler; the Context comes from PushConfig only when the
 * weakly held one is gone.
 */
package com.melmevio.waka.common.push.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.melmevio.waka.common.push.callback.PushCallback;
import com.melmevio.waka.common.util.Logger;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class PushManager {
    private static final String TAG = "PushManager";

    protected String currentAlias = null;

    /**
     * With MAX_RETRY_COUNT at 4, the attempts accepted are counts 0 to 3: the first call plus up
     * to three retries.
     */
    private static final int INITIAL_RETRY_COUNT = 3;
    protected static final int MAX_RETRY_COUNT = INITIAL_RETRY_COUNT + 1;

    private PushManager() {
    }

    private static PushManager sInstance = null;
    public static PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    /**
     * Returns null for an empty or invalid alias, so callers test only for null.
     */
    protected String validateAlias(String alias) {
        if (PushConfig.isEmpty(alias) || !PushConfig.isValid(alias)) {
            System.out.println("别名无效：" + alias);
            alias = null;
        }
        return alias;
    }

    /**
     * Returns null rather than an empty set when the input is null or empty or has no valid tag.
     * Invalid tags are dropped one by one, so {"a", bad} yields {"a"}.
     */
    protected Set<String> validateTags(Set<String> tags) {
        Set<String> cleanTags = null;
        if (tags != null && tags.size() > 0) {
            for (String tag : tags) {
                if (!PushConfig.isEmpty(tag) && PushConfig.isValid(tag)) {
                    if (cleanTags == null) {
                        cleanTags = new HashSet<String>();
                    }
                    cleanTags.add(tag);
                } else {
                    System.out.println("无效的tag：" + tag);
                }
            }
        }
        return cleanTags;
    }

    public void stopPush(Context context) {
        JPushInterface.stopPush(context);
    }

    /**
     * Rejects counts outside 0 to MAX_RETRY_COUNT - 1, so a retry chain stops once the callback
     * passes 4.
     */
    public void setAliasAndTagsWithRetry(Context context, int retryTime, String alias, Set<String> tags) {
        if (retryTime >= MAX_RETRY_COUNT || retryTime < 0) {
            Logger.error(TAG, "设置重试次数超过限制" + retryTime);
            return;
        }

        // Validation runs only on the first attempt; retries resend the alias and tags reported
        // back to the callback.
        if (retryTime == 0) {
            alias = validateAlias(alias);
            tags = validateTags(tags);
        }

        // With both values null nothing is sent, and no callback exists to retry. Without a
        // network the attempt is dropped, also with no retry.
        if (alias == null && tags == null) {
            Logger.error(TAG, "别名和Tags均为空" + retryTime);
        } else if (PushConfig.isNetworkAvailable(context)) {
            try {
                // The JPush call is chosen by which value is present, so a null alias or null tag
                // set is never passed to the library.
                if (alias == null) {
                    Logger.error(TAG, "别名为空" + retryTime);
                    JPushInterface.setTags(context, tags, new PushManager.RetryCallback(context, this, retryTime));
                } else if (tags == null) {
                    Logger.error(TAG, "Tags均为空" + retryTime);
                    JPushInterface.setAlias(context, alias, new PushManager.RetryCallback(context, this, retryTime));
                } else {
                    Logger.error(TAG, "别名和Tags均正常，开始设置" + retryTime);
                    JPushInterface.setAliasAndTags(context, alias, tags, new PushManager.RetryCallback(context, this, retryTime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, "No network");
        }
    }

    public void init(Context context, PushCallback callback, boolean debug) {
        // PushConfig and the logger get their settings before JPush is initialized. A stopped push
        // service is resumed, so init also undoes an earlier stopPush.
        PushConfig.setDebug(debug);
        PushConfig.setCallback(callback);
        Logger.setDebug(debug);
        JPushInterface.setDebugMode(debug);
        JPushInterface.init(context);
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        }
    }

    public void setAliasAndTags(Context context, String userId, Set<String> tags) {
        setAliasAndTagsWithRetry(context, 0, userId, tags);
    }

    /**
     * Only records the alias in memory and through PushConfig; it never registers it with JPush.
     * Because currentAlias starts as null, the first non-empty ID always counts as a change.
     * Repeating the same ID returns false.
     */
    public boolean setAliasIfChanged(String userId, Context context) {
        boolean isChanged = false;
        if (!TextUtils.isEmpty(userId)) {
            if (!userId.equals(currentAlias)) {
                currentAlias = userId;
                PushConfig.saveAlias(currentAlias);
                isChanged = true;
            }
        }
        return isChanged;
    }

    public void clearNotifications(Context context) {
        try{
            JPushInterface.clearAllNotifications(context);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getRegistrationId(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    /**
     * Any exception from the JPush lookup becomes a null result.
     */
    public String getRegistrationIdSafe(Context context) {
        String id = null;
        try {
            id = getRegistrationId(context);
        } catch (Exception e) {
            // ignored, null is returned
        }
        return id;
    }

    /**
     * Holds the Context and the manager weakly, so a pending callback keeps neither alive. It
     * carries the attempt count that the next retry raises.
     */
    private static final class RetryCallback implements TagAliasCallback {
        private WeakReference<Context> contextRef = null;
        private WeakReference<PushManager> managerRef = null;
        private int retryCount = 0;

        public RetryCallback(Context context, PushManager manager, int count) {
            this.contextRef = new WeakReference<Context>(context);
            this.managerRef = new WeakReference<PushManager>(manager);
            this.retryCount = count;
        }

        @Override
        public void gotResult(final int code, final String alias, final Set<String> tags) {
            // The manager is read once up front. If it has been collected, no retry is scheduled
            // for either retried code.
            final PushManager manager = managerRef.get();
            switch (code) {
                case 0:
                    Logger.info(TAG, "Set tag and alias success");
                    break;
                case 6001:
                    Logger.error(TAG,
                            "无效的设置，tag/alias 不应参数都为 null。");
                    break;
                // On this timeout result, a retry runs 60 seconds later with retryCount + 1. It is
                // skipped when no Handler is available or when neither the held Context nor
                // PushConfig's Context exists.
                case 6002:
                    if (manager != null) {
                        final Handler handler = PushConfig.getHandler();
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Context contextStrong = contextRef.get();
                                    if (contextStrong == null) {
                                        contextStrong = PushConfig.getContext();
                                    }
                                    if (contextStrong != null) {
                                        manager.setAliasAndTagsWithRetry(contextStrong,
                                                retryCount + 1, alias, tags);
                                    }

                                }
                            }, 60000);
                        }
                    }

                    // This message is logged even when no retry could be scheduled.
                    Logger.info(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    break;
                case 6003:
                    Logger.error(TAG,
                            "alias 字符串不合法(有效的别名、标签组成：字母（区分大小写）、数字、下划线、汉字)。");
                    break;
                case 6004:
                    Logger.error(TAG, "alias超长。最多 40个字节(中文 UTF-8 是 3 个字节).");
                    break;
                case 6005:
                    Logger.error(TAG,
                            "某一个 tag 字符串不合法(有效的别名、标签组成：字母（区分大小写）、数字、下划线、汉字)。");
                    break;
                case 6006:
                    Logger.error(TAG,
                            "某一个 tag 超长。一个 tag 最多 40个字节(中文 UTF-8 是 3 个字节).");
                    break;
                case 6007:
                    Logger.error(TAG,
                            "tags 数量超出限制,最多 100个(这是一台设备的限制。一个应用全局的标签数量无限制)。");
                    break;
                case 6008:
                    Logger.error(TAG,
                            "tag/alias 超出总长度限制。总长度最多 1K 字节。");
                    break;
                // The logged text names more than three calls within 10 seconds. The same delayed
                // retry as the timeout case is scheduled, and it uses the same count limit.
                case 6011:
                    Logger.error(TAG, "10s内设置tag或alias大于3次。");
                    if (manager != null) {
                        final Handler handler = PushConfig.getHandler();
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Context contextStrong = contextRef.get();
                                    if (contextStrong == null) {
                                        contextStrong = PushConfig.getContext();
                                    }
                                    if (contextStrong != null) {
                                        manager.setAliasAndTagsWithRetry(contextStrong,
                                                retryCount + 1, alias, tags);
                                    }
                                }
                            }, 60000);
                        }
                    }


                    break;
                // Codes not listed are logged without a retry.
                default:
                    Logger.error(TAG, "Failed with errorCode = " + code);
                    break;
            }
        }

    }

}
