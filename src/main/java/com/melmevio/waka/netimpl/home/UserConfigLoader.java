/*
 * Keeps the latest user config fetched from the server and tells weakly held listeners when it
 * changes or when a fetch fails. A fetch starts on demand through refreshIfNeeded, or whenever the
 * account reports a user change. Each fetch replaces pendingRequest, so only the newest task's
 * callbacks are acted on. Replies pass through updateConfig, and listeners hear onConfigLoaded
 * only when the stored config was actually replaced. getFeatureFilter reads the stored config and
 * falls back to a default filter.
 */
package com.melmevio.waka.netimpl.home;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.account.AccountListener;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.entities.json.common.UserConfigResp;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.netimpl.common.UserConfigTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserConfigLoader {

    private static UserConfigLoader instance = null;
    /**
     * Held weakly, so a listener no longer referenced elsewhere is skipped when notifying; entries
     * are never removed from the list.
     */
    private ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();
    private UserConfigTask pendingRequest = null;
    private UserConfigResp userConfig = null;
    /**
     * Any user change refetches the config for the current city, replacing a fetch that is already
     * running.
     */
    private AccountListener accountListener = new AccountListener() {
        @Override
        public void onUserChanged(AccountInfo currentUser, AccountInfo previousUser) {
            fetchConfig();
        }
    };


    public UserConfigLoader() {
        // Registered as soon as the loader exists, so user changes trigger fetches from then on.
        AccountUtil.addListener(null, accountListener);
    }

    public static UserConfigLoader getInstance() {
        if (instance == null) {
            instance = new UserConfigLoader();
        }
        return instance;
    }


    /* public interface */

    public void addListener(Listener listener) {
        listeners.add(new WeakReference<Listener>(listener));
    }

    /**
     * Get the feature filter of the user config, or a default one.
     *
     * @return The final Filter object.
     */
    public Filter getFeatureFilter() {
        Filter res = null;
        if (userConfig != null) {
            res = userConfig.getFeatureFilter();
        }
        // Without a stored config, or when it holds no filter, a new Filter(false) is returned on
        // each call.
        return res == null ? new Filter(false) : res;
    }

    public void refreshIfNeeded() {
        // Fetches only when nothing is stored and nothing is in flight; a second call while a
        // fetch is running does nothing.
        if (userConfig == null && pendingRequest == null) {
            fetchConfig();
        }
    }

    public void fetchConfig() {
        CityController controller = CityController.getInstance(MainApplication.getInstance());
        // Overwriting pendingRequest means callbacks from an older task no longer match and are
        // ignored.
        pendingRequest = new UserConfigTask(callback, controller.getCurrentCity());
        pendingRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Update the member user config object ({@link UserConfigResp}).
     *
     * @param newResp the new "UserConfigResp" object which maybe valid or invalid.
     * @return true if the new object replace the old one,
     * that means the original two objects are different;
     * <p/>
     * false means no modifying for the original object.
     */
    public boolean updateConfig(UserConfigResp newResp) {
        boolean result = false;
        // Example: with stored content "a", new content "a" returns false and nobody is notified,
        // while new content "b" replaces it and returns true. A null response, or one with empty
        // content, never replaces an existing config.
        if (null == userConfig) {
            userConfig = newResp;
            if (null != newResp) {
                result = true;
            }
        } else { // exist old object ...
            if (newResp != null && !TextUtils.isEmpty(newResp.getResponseContent())
                    && !newResp.getResponseContent().equals(userConfig.getResponseContent())) {
                userConfig = newResp;
                result = true;
            }
        }
        return result;
    }


    /*  local object declare  */

    public static interface Listener {
        public void onConfigLoaded(UserConfigResp userConfig);

        public void onConfigFailed(UserConfigResp userConfig);
    }


    /*  callback object  */

    UserConfigTask.UserConfigListener callback = new UserConfigTask.UserConfigListener() {
        @Override
        public void onStart(UserConfigTask request) {
            // no code
        }

        @Override
        public void onSuccess(UserConfigTask request, UserConfigResp response) {
            if (request.equals(pendingRequest)) {
                pendingRequest = null;
                // Listeners are notified only when the stored config changed, so a repeated
                // identical reply is silent.
                boolean updated = updateConfig(response);
                if (updated) {
                    Listener listener;
                    for (WeakReference<Listener> item : listeners) {
                        listener = item.get();
                        if (null != listener) {
                            listener.onConfigLoaded(response);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancel(UserConfigTask request) {
            if (request.equals(pendingRequest)) {
                pendingRequest = null;
                Listener listener;
                for (WeakReference<Listener> item : listeners) {
                    listener = item.get();
                    if (null != listener) {
                        // A cancelled fetch reports failure with null, while onFailure passes the
                        // failed response along.
                        listener.onConfigFailed(null);
                    }
                }
            }
        }

        @Override
        public void onFailure(UserConfigTask request, UserConfigResp response) {
            if (request.equals(pendingRequest)) {
                pendingRequest = null;
                Listener listener;
                for (WeakReference<Listener> item : listeners) {
                    listener = item.get();
                    if (null != listener) {
                        listener.onConfigFailed(response);
                    }
                }
            }
        }
    };
}
