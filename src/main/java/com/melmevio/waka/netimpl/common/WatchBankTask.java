/*
 * Builds a POST that sets the watch state of one bank. The id and the wanted state go out together
 * in the JSON body, and the caller's callback is passed through unchanged.
 */
package com.melmevio.waka.netimpl.common;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.BaseResp;

/**
 * 关注或取消关注一家银行
 */
public class WatchBankTask extends NetTask<BaseResp> {

    private int bankId;
    private boolean watch;

    public WatchBankTask(int bankId, boolean watch, NetTaskCallback<BaseResp> callback) {
        super(callback, true, AppConfig.bankWatchPath, AppRequest.HttpMethod.post);
        this.bankId = bankId;
        // Both values are fixed at construction, so one task carries one bank and one state.
        this.watch = watch;
    }

    @Override
    protected boolean fillParams() {
        request.putJsonParam("bankId", bankId);
        request.putJsonParam("watch", watch);
        return true;
    }

    @Override
    protected Class<BaseResp> getResultClass() {
        return BaseResp.class;
    }
}
