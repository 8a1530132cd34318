/*
 * Posts an empty sign-in request and parses the reply as SignInfoResp, the same type
 * FetchSignInfoTask returns.
 */
package com.melmevio.waka.netimpl.sign;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.sign.SignInfoResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 今天签到，返回签到后的签到信息；一天只能签一次
 */
public class SignTask extends NetTask<SignInfoResp> {
    public SignTask(NetTaskCallback<SignInfoResp> callback) {
        super(callback, true, AppConfig.signPath, AppRequest.HttpMethod.post);
    }

    @Override
    protected boolean fillParams() {
        // No body fields are sent: no date, no id.
        return true;
    }

    @Override
    protected Class<SignInfoResp> getResultClass() {
        return SignInfoResp.class;
    }
}
