/*
 * Fetches the coin task list over GET with no parameters and the user's auth token. It hands the
 * parsed CoinTasksResp to the callback through the NetTask base, or null to onFailure when sending
 * throws.
 */
package com.melmevio.waka.netimpl.coin;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.coin.CoinTasksResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 咖豆任务列表，带当前用户的完成状态
 */
public class FetchCoinTasksTask extends NetTask<CoinTasksResp> {
    public FetchCoinTasksTask(NetTaskCallback<CoinTasksResp> callback) {
        super(callback, true, AppConfig.coinTasksPath, AppRequest.HttpMethod.get);
    }

    @Override
    protected boolean fillParams() {
        return true;
    }

    @Override
    protected Class<CoinTasksResp> getResultClass() {
        return CoinTasksResp.class;
    }
}
