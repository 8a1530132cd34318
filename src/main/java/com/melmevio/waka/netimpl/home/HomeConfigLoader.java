package com.melmevio.waka.netimpl.home;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.common.util.FileUtils;
import com.melmevio.waka.common.util.StringUtils;
import com.melmevio.waka.entities.json.common.HomeConfigResp;
import com.melmevio.waka.entities.model.home.HomeConfig;
import com.melmevio.waka.entities.model.home.HomeFunction;
import com.melmevio.waka.netimpl.feature.HomeConfigRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Utility for Home Config using such as objects.
 * It delegate object to issue a request to get the home configuration information from server.
 */
public class HomeConfigLoader {

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static HomeConfigLoader instance = null; // Singleton instance

    private HomeConfigResp configResp = null;
    private HomeConfigRequest pendingRequest = null;
    private HomeConfigRequest.HomeConfigListener callback = null;

    /**
     * Listeners are held weakly, so registering does not keep the owner alive. An owner must keep
     * its own reference to go on receiving results. Cleared entries are pruned only by
     * removeListener.
     */
    private ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();


    /**
     * The notifying mechanism.
     */
    public static class Listener {

        public void onRequestCancelled(HomeConfigRequest request) {
        }

        public void onConfigResult(HomeConfigRequest request, HomeConfig homeConfig) {
        }

        public void onConfigLoaded(HomeConfig config) {
        }
    }


    public static HomeConfigLoader getInstance() {
        if (instance == null) {
            instance = new HomeConfigLoader();
        }
        return instance;
    }


    /* private method */

    public static synchronized void cacheFunctionImages(HomeConfig config) {
        ArrayList<HomeFunction> functionList = config.getFunctions();
        if (functionList != null) {
            for (HomeFunction item : functionList) {
                String imgUrl = item.getImgUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    String path = FileUtils.WakaDirectories.getImageDir() + StringUtils.md5(imgUrl);
                    File cache = new File(path);
                    if (!cache.exists()) {
                        OkHttpRequester.getInstance().downloadFile(imgUrl, path);
                    }
                }
            }
        }
    }

    /**
     * Update the member home config object ({@link HomeConfigResp}).
     *
     * @param newResp the new "HomeConfigResp" object which maybe valid or invalid.
     * @return true if the new object replace the old one,
     * that means the original two objects are different;
     * <p/>
     * false means no modifying for the original object.
     */
    private boolean updateConfig(HomeConfigResp newResp) {
        // When nothing is cached, any value is taken, including null, which returns false. A
        // cached value is replaced only by a response with non-empty content that differs from it.
        // Receiving the same content twice returns false the second time.
        boolean result = false;
        if (configResp == null) {
            configResp = newResp;
            if (newResp != null) {
                result = true;
            }
        } else { // exist old object ...
            if (newResp != null && !TextUtils.isEmpty(newResp.getResponseContent())
                    && !newResp.getResponseContent().equals(configResp.getResponseContent())) {

                configResp = newResp;
                result = true;
            }
        }
        return result;
    }

    private HomeConfigRequest.HomeConfigListener getCallback() {
        if (callback == null) {
            callback = new HomeConfigRequest.HomeConfigListener() {
                @Override
                public void onStart(HomeConfigRequest request) {
                    // no code here
                }

                @Override
                public void onSuccess(HomeConfigRequest request, HomeConfigResp resp) {
                    // Only the current pendingRequest is honoured. A reload replaces it, so the
                    // older request's result is discarded.
                    if (request.equals(pendingRequest)) {
                        pendingRequest = null;
                        boolean updated = updateConfig(resp);
                        Listener listener;
                        for (WeakReference<Listener> item : listeners) {
                            listener = item.get();
                            if (listener != null) {
                                // onConfigResult fires on every accepted success. onConfigLoaded
                                // fires only when the stored content actually changed.
                                listener.onConfigResult(request, resp.getHomeConfig());
                                if (updated) {
                                    listener.onConfigLoaded(resp.getHomeConfig());
                                }
                            }
                        }
                    } // end: if (request.equals(pendingRequest))
                }

                @Override
                public void onCancel(HomeConfigRequest request) {
                    if (request.equals(pendingRequest)) {
                        pendingRequest = null;
                        for (WeakReference<Listener> item : listeners) {
                            Listener listener = item.get();
                            if (listener != null) {
                                listener.onRequestCancelled(request);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HomeConfigRequest request, HomeConfigResp jsonText) {
                    if (request.equals(pendingRequest)) {
                        pendingRequest = null;
                        for (WeakReference<Listener> item : listeners) {
                            Listener listener = item.get();
                            if (listener != null) {
                                listener.onRequestCancelled(request);
                            }
                        }
                    }
                }
            };
        }
        return callback;
    }

    /**
     * Returns false for a null or empty function list. Items without a URL are skipped. Returns
     * true only when every non-empty URL has its cache file.
     */
    public static boolean hasFunctionImages(HomeConfig homeConfig) {
        ArrayList<HomeFunction> items = homeConfig.getFunctions();
        if (null != items && items.size() != 0) {
            for (HomeFunction item : items) {
                String path, url = item.getImgUrl();
                if (!TextUtils.isEmpty(url)) {
                    path = FileUtils.WakaDirectories.getImageDir() + StringUtils.md5(url);
                    File file = new File(path);
                    if (!file.exists()) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }


    /* public method */

    /**
     * Request the home config information from the server.
     * <p/>
     * Unless `reload` is true, the cached config or a pending request is returned. If `reload`
     * is given to true, a new request is issued and a previous request will be ignored.
     * <p/>
     * The `Listener object` receives the configuration information from server.
     *
     * @param reload   true to always issue a new request
     * @param listener the listener to add, may be null
     * @return the cached {@link HomeConfig} or the running {@link HomeConfigRequest}
     */
    public Object requestConfig(boolean reload, Listener listener) {
        // The result is either a HomeConfig or a HomeConfigRequest, so callers must check the
        // type. With reload true, the cache and any pending request are bypassed, and the older
        // request's result is later ignored.
        Object res = null;
        if (listener != null) {
            // The listener is added even when a cached config is returned. It then gets no
            // callback until a later request completes. Adding the same listener twice creates two
            // entries.
            listeners.add(new WeakReference<Listener>(listener));
        }
        if (reload) {
            pendingRequest = new HomeConfigRequest(getCallback());
            pendingRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            res = pendingRequest;
        } else {
            if (configResp != null) { // current, has cached data object.
                HomeConfig homeConfig = configResp.getHomeConfig();
                if (homeConfig != null) {
                    res = homeConfig;
                } else {
                    // A cached response without a HomeConfig is discarded, so a request is issued
                    // below instead.
                    configResp = null;
                }
            }
            if (res == null) { // no such resolution object existed...
                if (pendingRequest != null) {
                    res = pendingRequest;
                } else {
                    pendingRequest = new HomeConfigRequest(getCallback());
                    pendingRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    res = pendingRequest;
                }
            }
        }
        return res;
    }

    /**
     * Remove suitable listener from the listener list.
     * It's a reverse operation of method requestConfig(boolean, Listener).
     *
     * @param listener The listener which will be removed from the listener list.
     */
    public void removeListener(Listener listener) {
        Listener target;
        // Entries are collected first and removed afterwards. Removing inside the loop would throw
        // ConcurrentModificationException. Entries whose referent has been cleared are pruned at
        // the same time.
        ArrayList<WeakReference<Listener>> needRemove = new ArrayList<WeakReference<Listener>>();
        for (WeakReference<Listener> item : listeners) {
            target = item.get();
            if (target == null || target.equals(listener)) {
                needRemove.add(item);
            }
        }
        for (WeakReference<Listener> item : needRemove) {
            listeners.remove(item);
        }
    }
}
