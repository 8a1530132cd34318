/*
 * Fetches the coin-planet page data over GET with no parameters, sending the user's auth token. It
 * hands the parsed CoinPlanetResp to the callback through the NetTask base.
 */
package com.melmevio.waka.netimpl.coin;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.coin.CoinPlanetResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 咖豆星球：我的咖豆、待收的咖豆、轮播消息、抢咖豆红包、兑换列表和任务
 */
public class FetchCoinPlanetTask extends NetTask<CoinPlanetResp> {
    public FetchCoinPlanetTask(NetTaskCallback<CoinPlanetResp> callback) {
        super(callback, true, AppConfig.coinPlanetPath, AppRequest.HttpMethod.get);
    }

    @Override
    protected boolean fillParams() {
        return true;
    }

    @Override
    protected Class<CoinPlanetResp> getResultClass() {
        return CoinPlanetResp.class;
    }
}
