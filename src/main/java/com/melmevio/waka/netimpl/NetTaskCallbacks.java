package com.melmevio.waka.netimpl;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * Callbacks that receive the task as its own type K instead of a plain NetTask.
 */
public class NetTaskCallbacks {

    public interface TaskCallback<K, T extends BaseResp> {
        void onStart(K task);

        void onSuccess(K task, T resp);

        void onFailure(K task, T resp);

        void onError(K task);
    }

    /**
     * Wraps a TaskCallback for a NetTask of type K, which hands each report on with the task cast
     * back to K. The NetTask holds the wrapper, and the wrapper holds the callback.
     */
    @SuppressWarnings("unchecked")
    public static <K, T extends BaseResp> NetTask.NetTaskCallback<T> wrap(final TaskCallback<K, T> callback) {
        return new NetTask.NetTaskCallback<T>() {
            @Override
            public void onStart(NetTask task) {
                callback.onStart((K) task);
            }

            @Override
            public void onSuccess(NetTask task, T resp) {
                callback.onSuccess((K) task, resp);
            }

            @Override
            public void onFailure(NetTask task, T resp) {
                callback.onFailure((K) task, resp);
            }

            @Override
            public void onError(NetTask task) {
                callback.onError((K) task);
            }
        };
    }
}
