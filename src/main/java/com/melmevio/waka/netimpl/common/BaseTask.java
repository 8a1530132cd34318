/*
 * Adapts a BaseTask.Callback to NetTask's callback through NetTaskCallbacks.wrap, so subclasses
 * such as CoinPickTask get the task typed as BaseTask. Sending and result handling stay NetTask's.
 */
package com.melmevio.waka.netimpl.common;

import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.netimpl.NetTaskCallbacks;

/**
 * A NetTask whose callback receives the task as a BaseTask.
 */
public abstract class BaseTask<T extends BaseResp> extends NetTask<T> {

    public BaseTask(Callback<T> callback, boolean needToken, String path, AppRequest.HttpMethod method) {
        super(NetTaskCallbacks.<BaseTask, T>wrap(callback), needToken, path, method);
    }

    public interface Callback<T extends BaseResp> extends NetTaskCallbacks.TaskCallback<BaseTask, T> {
    }
}
