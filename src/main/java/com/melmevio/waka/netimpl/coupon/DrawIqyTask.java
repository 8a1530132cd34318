/*
 * Posts a draw request for a newcomer prize; the prize id is the only field of the JSON body, and
 * it is optional.
 */
package com.melmevio.waka.netimpl.coupon;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 领取新手奖品（每个用户一次）；prizeId 为 null 时领新手奖品本身
 */
public class DrawIqyTask extends NetTask<BaseResp> {
    private String prizeId;

    public DrawIqyTask(String prizeId, NetTaskCallback<BaseResp> callback) {
        super(callback, true, AppConfig.newerEnvelopeDrawPath, AppRequest.HttpMethod.post);
        this.prizeId = prizeId;
    }

    @Override
    protected boolean fillParams() {
        // A null prizeId leaves the key out of the body entirely rather than sending a null value.
        if (prizeId != null) {
            request.putJsonParam("prizeId", prizeId);
        }
        return true;
    }

    @Override
    protected Class<BaseResp> getResultClass() {
        return BaseResp.class;
    }
}
