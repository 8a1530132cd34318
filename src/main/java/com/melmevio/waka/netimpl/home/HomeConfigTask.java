/*
 * Loads the home config with a GET that takes no parameters; HomeConfigManager runs it and caches
 * the result.
 */
package com.melmevio.waka.netimpl.home;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.home.HomeConfigResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 首页配置，其中有支持的城市（含热门城市和坐标）
 */
public class HomeConfigTask extends NetTask<HomeConfigResp> {

    public HomeConfigTask(NetTaskCallback<HomeConfigResp> callback) {
        // Passes false as the second constructor argument, where most tasks here pass true.
        super(callback, false, AppConfig.homeConfigPath, AppRequest.HttpMethod.get);
    }

    @Override
    protected boolean fillParams() {
        return true;
    }

    @Override
    protected Class<HomeConfigResp> getResultClass() {
        return HomeConfigResp.class;
    }
}
