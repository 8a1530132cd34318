/*
 * Posts a claim for one sign-in award tier, sending only the award's id, and parses the reply as
 * SignInfoResp.
 */
package com.melmevio.waka.netimpl.sign;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.sign.SignInfoResp;
import com.melmevio.waka.entities.model.sign.Award;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 领取一档签到奖励（连续3天、7天，累计30天），返回领取后的签到信息
 */
public class DrawAwardTask extends NetTask<SignInfoResp> {
    private Award award;

    public DrawAwardTask(NetTaskCallback<SignInfoResp> callback, Award award) {
        super(callback, true, AppConfig.signAwardPath, AppRequest.HttpMethod.post);
        this.award = award;
    }

    @Override
    protected boolean fillParams() {
        // award is first dereferenced here, not in the constructor, so a null award fails only
        // when the params are filled.
        request.putJsonParam("awardId", award.getAwardId());
        return true;
    }

    @Override
    protected Class<SignInfoResp> getResultClass() {
        return SignInfoResp.class;
    }
}
