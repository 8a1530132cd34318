/*
 * Fetches the small-point list over GET with no parameters and no auth token. NetTask sends it off
 * the main thread and hands the parsed SmallPointListResp to the callback, or null to onFailure
 * when sending throws.
 */
package com.melmevio.waka.netimpl.bank.point;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.bank.point.SmallPointListResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 小积分列表：本场抢兑的商品和离下一场的剩余时间，以及品牌兑换的商品
 */
public class SmallPointListTask extends NetTask<SmallPointListResp> {

    public SmallPointListTask(NetTaskCallback<SmallPointListResp> callback) {
        super(callback, false, AppConfig.smallPointListPath, AppRequest.HttpMethod.get);
    }

    @Override
    protected boolean fillParams() {
        return true;
    }

    @Override
    protected Class<SmallPointListResp> getResultClass() {
        return SmallPointListResp.class;
    }
}
