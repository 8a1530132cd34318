/*
 * Loads the WaKa day home data with a GET that takes no parameters and hands the parsed
 * WaKaDayHomeResp to the caller's NetTaskCallback unchanged.
 */
package com.melmevio.waka.netimpl.wakaday;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.wakaday.WaKaDayHomeResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * WaKa 日首页：本期期数、开奖倒计时、上期中奖秘钥、我的幸运秘钥
 */
public class WaKaDayHomeTask extends NetTask<WaKaDayHomeResp> {
    public WaKaDayHomeTask(NetTaskCallback<WaKaDayHomeResp> callback) {
        super(callback, true, AppConfig.wakaDayHomePath, AppRequest.HttpMethod.get);
    }

    @Override
    protected boolean fillParams() {
        // No query params are added.
        return true;
    }

    @Override
    protected Class<WaKaDayHomeResp> getResultClass() {
        return WaKaDayHomeResp.class;
    }
}
