/*
 * Fetches past WaKa day results with a GET that takes no parameters. NetTaskCallbacks.wrap adapts
 * the caller's typed TaskCallback, so it receives PastCodeTask and PastCodeResultResp directly.
 */
package com.melmevio.waka.netimpl.wakaday;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.wakaday.PastCodeResultResp;
import com.melmevio.waka.netimpl.NetTaskCallbacks;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * WaKa 日往期记录：往期中奖秘钥、上期中奖秘钥和我中过奖的秘钥
 */
public class PastCodeTask extends NetTask<PastCodeResultResp> {

    public PastCodeTask(NetTaskCallbacks.TaskCallback<PastCodeTask, PastCodeResultResp> callback) {
        super(NetTaskCallbacks.<PastCodeTask, PastCodeResultResp>wrap(callback), true, AppConfig.wakaDayPastPath, AppRequest.HttpMethod.get);
    }

    @Override
    protected boolean fillParams() {
        // No query params are added.
        return true;
    }

    @Override
    protected Class<PastCodeResultResp> getResultClass() {
        return PastCodeResultResp.class;
    }
}
