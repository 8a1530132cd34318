package com.melmevio.waka.netimpl.account;

import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.netimpl.home.UserConfigLoader;

/**
 * 用户相关的缓存配置（关注的银行、筛选项等），即 UserConfigLoader 加载的用户配置。
 */
public class AccountCacheManager {

    private static AccountCacheManager instance = null;

    /**
     * Called as UserConfigLoader.Listener is: onConfigLoaded only when a new config replaced the
     * stored one.
     */
    public interface FilterConfigListener extends UserConfigLoader.Listener {
    }

    public static AccountCacheManager getInstance() {
        if (instance == null) {
            instance = new AccountCacheManager();
        }
        return instance;
    }

    /**
     * The filter of the loaded config, or a default one while none is loaded.
     */
    public Filter getFilter() {
        return UserConfigLoader.getInstance().getFeatureFilter();
    }

    /**
     * Reloads the config, e.g. after the user's banks changed on the server.
     */
    public void refresh() {
        UserConfigLoader.getInstance().fetchConfig();
    }

    /**
     * Held weakly, like every UserConfigLoader listener: the caller keeps its own reference.
     */
    public void addListener(FilterConfigListener listener) {
        UserConfigLoader.getInstance().addListener(listener);
    }
}
