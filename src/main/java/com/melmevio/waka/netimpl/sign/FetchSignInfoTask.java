/*
 * Fetches the user's sign-in state with a GET that takes no parameters and parses it as
 * SignInfoResp, the same type SignTask and DrawAwardTask return.
 */
package com.melmevio.waka.netimpl.sign;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.sign.SignInfoResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 当前用户的签到信息：咖豆、连续和累计签到天数、今天是否已签、各档奖励
 */
public class FetchSignInfoTask extends NetTask<SignInfoResp> {
    public FetchSignInfoTask(NetTaskCallback<SignInfoResp> callback) {
        super(callback, true, AppConfig.signInfoPath, AppRequest.HttpMethod.get);
    }

    @Override
    protected boolean fillParams() {
        return true;
    }

    @Override
    protected Class<SignInfoResp> getResultClass() {
        return SignInfoResp.class;
    }
}
