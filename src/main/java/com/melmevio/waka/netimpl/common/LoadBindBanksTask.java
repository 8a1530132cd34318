/*
 * Fetches the user's followed and other banks over GET with the auth token and no params. It
 * forwards each NetTask callback to a LoadBindBanksCallback, with the task typed as
 * LoadBindBanksTask.
 */
package com.melmevio.waka.netimpl.common;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.common.BindBanksResp;

/**
 * 用户关注的银行和未关注的银行
 */
public class LoadBindBanksTask extends NetTask<BindBanksResp> {

    public interface LoadBindBanksCallback {
        void onStart(LoadBindBanksTask task);

        void onSuccess(LoadBindBanksTask task, BindBanksResp resp);

        void onFailure(LoadBindBanksTask task, BindBanksResp resp);

        /**
         * Called when the task is cancelled, because NetTask reports cancellation through onError.
         */
        void onCancel(LoadBindBanksTask task);
    }

    public LoadBindBanksTask(final LoadBindBanksCallback callback) {
        super(new NetTaskCallback<BindBanksResp>() {
            @Override
            public void onStart(NetTask task) {
                // The cast holds because NetTask passes itself, which is this LoadBindBanksTask.
                callback.onStart((LoadBindBanksTask) task);
            }

            @Override
            public void onSuccess(NetTask task, BindBanksResp resp) {
                callback.onSuccess((LoadBindBanksTask) task, resp);
            }

            @Override
            public void onFailure(NetTask task, BindBanksResp resp) {
                // resp may be null here when the request threw, since NetTask then passes null.
                callback.onFailure((LoadBindBanksTask) task, resp);
            }

            @Override
            public void onError(NetTask task) {
                callback.onCancel((LoadBindBanksTask) task);
            }
        }, true, AppConfig.bankBindPath, AppRequest.HttpMethod.get);
    }

    @Override
    protected boolean fillParams() {
        return true;
    }

    @Override
    protected Class<BindBanksResp> getResultClass() {
        return BindBanksResp.class;
    }
}
