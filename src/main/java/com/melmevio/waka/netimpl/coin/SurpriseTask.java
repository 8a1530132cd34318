/*
 * Claims a reward after a video by POSTing the ad type and idtifi as JSON fields with the user's
 * auth token. The NetTask base sends it and delivers the parsed SurpriseResp.
 */
package com.melmevio.waka.netimpl.coin;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.coin.SurpriseResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 看完激励视频后领取奖励：idtifi 是奖励对应的任务标识（AD_REWARD、HOME_AD_REWARD、SIGN_AD_REWARD_NEW）
 */
public class SurpriseTask extends NetTask<SurpriseResp> {
    private int adType;
    private String idtifi;

    public SurpriseTask(int adType, String idtifi, NetTaskCallback<SurpriseResp> callback) {
        super(callback, true, AppConfig.coinSurprisePath, AppRequest.HttpMethod.post);
        this.adType = adType;
        this.idtifi = idtifi;
    }

    @Override
    protected boolean fillParams() {
        // adType goes into the JSON body as a number and idtifi as a string. Neither is checked
        // before it is put.
        request.putJsonParam("adType", adType);
        request.putJsonParam("idtifi", idtifi);
        return true;
    }

    @Override
    protected Class<SurpriseResp> getResultClass() {
        return SurpriseResp.class;
    }
}
