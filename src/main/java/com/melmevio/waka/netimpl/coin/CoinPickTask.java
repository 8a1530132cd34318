/*
 * Collects one coin by POSTing its id as a JSON field with the user's auth token. It extends
 * BaseTask, so its callback receives the task typed as BaseTask rather than NetTask.
 */
package com.melmevio.waka.netimpl.coin;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.coin.CoinPickResp;
import com.melmevio.waka.netimpl.common.BaseTask;

/**
 * 收取咖豆星球上的一个咖豆，返回收取后的咖豆总数
 */
public class CoinPickTask extends BaseTask<CoinPickResp> {

    private String coinId;

    public CoinPickTask(Callback<CoinPickResp> callback, String coinId) {
        super(callback, true, AppConfig.coinPickPath, AppRequest.HttpMethod.post);
        this.coinId = coinId;
    }

    @Override
    protected boolean fillParams() {
        request.putJsonParam("coinId", coinId);
        return true;
    }

    @Override
    protected Class<CoinPickResp> getResultClass() {
        return CoinPickResp.class;
    }
}
