/*
 * Caches the home config in a lazily created singleton. getHomeConfig returns the held config at
 * once, or else starts a HomeConfigTask on the thread pool, returns null, and reports the result
 * through HomeConfigCallback. On success the response is built and stored, then onLoaded fires and
 * onFinished follows. On failure or error, onFailed fires and onFinished follows with null. Calls
 * that overlap each start their own task, and the last one to succeed sets config.
 */
package com.melmevio.waka.netimpl.config;

import android.os.AsyncTask;

import com.melmevio.waka.entities.json.home.HomeConfigResp;
import com.melmevio.waka.entities.model.home.HomeConfig;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.home.HomeConfigTask;

/**
 * 首页配置：加载一次后留在内存里，供城市选择等页面使用
 */
public class HomeConfigManager {

    public interface HomeConfigCallback {
        void onLoaded(HomeConfig data);

        void onFailed(HomeConfigTask task);

        void onFinished(HomeConfigTask task, HomeConfig config);
    }

    private static HomeConfigManager instance;

    /**
     * Null until the first successful load; a failed load leaves any earlier value in place.
     */
    private HomeConfig config;

    public static HomeConfigManager getInstance() {
        if (instance == null) {
            instance = new HomeConfigManager();
        }
        return instance;
    }

    /**
     * The loaded config, or null while it is being loaded; the callback then hears the result.
     * With refresh it is loaded again even when one is held.
     */
    public Object getHomeConfig(boolean refresh, final HomeConfigCallback callback) {
        // Example: with a config held, refresh=false returns it and never calls the callback,
        // while refresh=true returns null and the callback fires later.
        if (config != null && !refresh) {
            return config;
        }
        new HomeConfigTask(new NetTask.NetTaskCallback<HomeConfigResp>() {
            @Override
            public void onStart(NetTask task) {
            }

            @Override
            public void onSuccess(NetTask task, HomeConfigResp data) {
                // The response is built before its config is read and stored.
                data.build();
                config = data.getHomeConfig();
                if (callback != null) {
                    callback.onLoaded(config);
                    callback.onFinished((HomeConfigTask) task, config);
                }
            }

            @Override
            public void onFailure(NetTask task, HomeConfigResp data) {
                // A failure reply is handled exactly like an error, so the callback cannot tell
                // them apart.
                onError(task);
            }

            @Override
            public void onError(NetTask task) {
                if (callback != null) {
                    callback.onFailed((HomeConfigTask) task);
                    callback.onFinished((HomeConfigTask) task, null);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Null here means loading has started, not that no config exists; with a null callback the
        // load still fills the cache, just silently.
        return null;
    }
}
