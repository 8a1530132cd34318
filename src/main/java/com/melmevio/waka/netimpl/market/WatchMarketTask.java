/*
 * Posts a watch or unwatch for one market and adapts the generic NetTaskCallback to
 * WatchTaskListener, so listeners receive the concrete task and response types. isWatch tells a
 * listener which action a finished task carried, since both actions share the same callbacks. The
 * fields are set after the super call and are read only in fillParams and isWatch.
 */
package com.melmevio.waka.netimpl.market;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.market.MarketWatchResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 关注或取消关注商场；返回商场现在的关注人数
 */
public class WatchMarketTask extends NetTask<MarketWatchResp> {

    private long marketId;
    private boolean watch;

    /**
     * Maps one to one onto the four NetTaskCallback hooks under different names.
     */
    public interface WatchTaskListener {
        void onPreExecute(WatchMarketTask task);

        void onSuccess(WatchMarketTask task, MarketWatchResp resp);

        void onFailure(WatchMarketTask task, MarketWatchResp resp);

        void onCancelled(WatchMarketTask task);
    }

    public WatchMarketTask(long marketId, boolean watch, final WatchTaskListener listener) {
        // The listener is captured here and dereferenced in every hook, so a null listener throws
        // at the first callback.
        super(new NetTaskCallback<MarketWatchResp>() {
            @Override
            public void onStart(NetTask task) {
                listener.onPreExecute((WatchMarketTask) task);
            }

            @Override
            public void onSuccess(NetTask task, MarketWatchResp resp) {
                listener.onSuccess((WatchMarketTask) task, resp);
            }

            @Override
            public void onFailure(NetTask task, MarketWatchResp resp) {
                listener.onFailure((WatchMarketTask) task, resp);
            }

            @Override
            public void onError(NetTask task) {
                // Any onError from NetTask reaches the listener as onCancelled, so a listener
                // cannot tell a cancel from an error.
                listener.onCancelled((WatchMarketTask) task);
            }
        }, true, AppConfig.marketWatchPath, AppRequest.HttpMethod.post);
        this.marketId = marketId;
        this.watch = watch;
    }

    /**
     * True for a watch request, false for an unwatch
     */
    public boolean isWatch() {
        return watch;
    }

    @Override
    protected boolean fillParams() {
        request.putJsonParam("marketId", marketId);
        // Only this boolean differs between a watch request and an unwatch request to the same
        // path.
        request.putJsonParam("watch", watch);
        return true;
    }

    @Override
    protected Class<MarketWatchResp> getResultClass() {
        return MarketWatchResp.class;
    }
}
