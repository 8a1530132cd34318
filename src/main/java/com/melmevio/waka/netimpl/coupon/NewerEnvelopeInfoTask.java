/*
 * Requests redemption info for one prize with a GET. Both ids always go out as query strings, so a
 * drawId of 0 is sent literally as "0" rather than dropped.
 */
package com.melmevio.waka.netimpl.coupon;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.coupon.NewerEnvelopeInfoResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 一个奖品的兑换信息：领到的奖品券（drawId）或咖豆星球兑换列表里的奖品（drawId 为 0）
 */
public class NewerEnvelopeInfoTask extends NetTask<NewerEnvelopeInfoResp> {
    private int prizeId;
    private int drawId;

    /**
     * Here the callback comes first and prizeId precedes drawId; swapping the two ints still
     * compiles, with no warning.
     */
    public NewerEnvelopeInfoTask(NetTaskCallback<NewerEnvelopeInfoResp> callback, int prizeId, int drawId) {
        super(callback, true, AppConfig.newerEnvelopeInfoPath, AppRequest.HttpMethod.get);
        this.prizeId = prizeId;
        this.drawId = drawId;
    }

    @Override
    protected boolean fillParams() {
        request.addQueryParam("prizeId", String.valueOf(prizeId));
        request.addQueryParam("drawId", String.valueOf(drawId));
        return true;
    }

    @Override
    protected Class<NewerEnvelopeInfoResp> getResultClass() {
        return NewerEnvelopeInfoResp.class;
    }
}
