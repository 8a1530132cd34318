/*
 * Sends the full ordered list of watched bank ids as a JSON POST body. It wraps the generic
 * NetTaskCallback in an adapter so callers get a SaveBanksTask through the narrower
 * SaveBanksCallback. The adapter is built in the super call, which must come first; bankIds is
 * stored right after and read only when fillParams runs.
 */
package com.melmevio.waka.netimpl.common;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.BaseResp;

import java.util.ArrayList;

/**
 * 保存用户关注的银行：bankIds 是关注的全部银行，按显示顺序
 */
public class SaveBanksTask extends NetTask<BaseResp> {

    /**
     * Held by reference, not copied, so changes the caller makes to the list before fillParams
     * runs go into the request.
     */
    private ArrayList<Integer> bankIds;

    public interface SaveBanksCallback {
        void onStart(SaveBanksTask task);

        void onSuccess(SaveBanksTask task, BaseResp resp);

        void onFailure(SaveBanksTask task, BaseResp resp);

        void onCancel(SaveBanksTask task);
    }

    public SaveBanksTask(ArrayList<Integer> bankIds, final SaveBanksCallback callback) {
        super(new NetTaskCallback<BaseResp>() {
            @Override
            public void onStart(NetTask task) {
                callback.onStart((SaveBanksTask) task);
            }

            @Override
            public void onSuccess(NetTask task, BaseResp resp) {
                callback.onSuccess((SaveBanksTask) task, resp);
            }

            @Override
            public void onFailure(NetTask task, BaseResp resp) {
                callback.onFailure((SaveBanksTask) task, resp);
            }

            @Override
            public void onError(NetTask task) {
                // SaveBanksCallback has no error hook, so any generic error reaches the caller as
                // onCancel.
                callback.onCancel((SaveBanksTask) task);
            }
        }, true, AppConfig.bankBindPath, AppRequest.HttpMethod.post);
        this.bankIds = bankIds;
    }

    @Override
    protected boolean fillParams() {
        request.putJsonParam("bankIds", bankIds);
        return true;
    }

    @Override
    protected Class<BaseResp> getResultClass() {
        return BaseResp.class;
    }
}
