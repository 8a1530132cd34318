/*
 * Requests one small-point product's detail over GET, with its id as the only query parameter and
 * no auth token. The NetTask base sends it and delivers the parsed PointProductResp.
 */
package com.melmevio.waka.netimpl.bank.point;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.bank.point.PointProductResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 小积分商品（抢兑或兑换）详情，抢兑的带离开售的剩余时间
 */
public class PointProductTask extends NetTask<PointProductResp> {
    private int id;

    public PointProductTask(NetTaskCallback<PointProductResp> callback, int id) {
        super(callback, false, AppConfig.pointProductDetailPath, AppRequest.HttpMethod.get);
        this.id = id;
    }

    @Override
    protected boolean fillParams() {
        // The id is sent as its decimal string without any check, so 0 or a negative id goes
        // through as given.
        request.addQueryParam("id", String.valueOf(id));
        return true;
    }

    @Override
    protected Class<PointProductResp> getResultClass() {
        return PointProductResp.class;
    }
}
