/*
 * Keeps one process-wide cached copy of the bank-point filter and at most one request for it in
 * flight. loadPointFilter returns a copy right away while the cache is fresh. Otherwise it queues
 * the caller and starts FilterTask if none is running. When that task ends, onLoaded stores a
 * non-null result and hands each queued caller that is still alive its own copy, or null on
 * failure. The static state is not synchronized, and the task's results reach it on the main
 * thread as AsyncTask delivers them.
 */
package com.melmevio.waka.netimpl.bank.point;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.util.JsonUtils;
import com.melmevio.waka.entities.json.bank.point.FilterResp;
import com.melmevio.waka.entities.model.bank.point.filter.PointHomeFilter;
import com.melmevio.waka.netimpl.common.NetTask;

import java.util.ArrayList;

/**
 * 银行积分的筛选条件（分类、银行、积分区间、商品类型）：进入积分首页时预先加载，缓存一小时
 */
public class NetworkInitializer {

    public interface PointFilterCallback {
        /**
         * 加载完成时页面是否还要这份条件
         */
        boolean isAlive();

        void onFilterLoaded(PointHomeFilter pointFilter);
    }

    /**
     * A failed load leaves this unchanged. A stale filter therefore stays until a later load
     * succeeds, but it is not returned while needReload says it is stale.
     */
    private static PointHomeFilter cachedFilter = null;
    private static FilterTask loadingTask = null;
    /**
     * Callers waiting for the load in flight. The list is replaced when that load ends.
     */
    private static ArrayList<PointFilterCallback> callbacks = new ArrayList<>();

    /**
     * Starts a load with no caller, so the cache may be filled before a page asks for it.
     */
    public static void init() {
        loadPointFilter(null);
    }

    /**
     * 缓存未过期时返回它的一份拷贝（每个页面有自己的选择）；否则返回 null，加载完成后把拷贝交给
     * callback（可为 null），加载失败时交给它 null
     */
    public static PointHomeFilter loadPointFilter(PointFilterCallback callback) {
        if (cachedFilter != null && !cachedFilter.needReload()) {
            return copy(cachedFilter);
        }
        if (callback != null) {
            callbacks.add(callback);
        }
        // A caller that arrives while a load runs only joins the queue, so no second request is
        // started.
        if (loadingTask == null) {
            loadingTask = new FilterTask();
            loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return null;
    }

    private static PointHomeFilter copy(PointHomeFilter filter) {
        // Deep copy through a JSON round trip, so changes a page makes to its copy do not reach
        // the cache or other pages.
        return filter == null ? null : JsonUtils.fromJson(JsonUtils.toJson(filter), PointHomeFilter.class);
    }

    private static void onLoaded(FilterTask task, PointHomeFilter filter) {
        // Ignores a result from a task that is not the current loadingTask.
        if (task != loadingTask) {
            return;
        }
        // Cleared before the callbacks run, so a callback that asks again can start a new load.
        loadingTask = null;
        if (filter != null) {
            cachedFilter = filter;
        }
        // The queue is swapped out before it is walked, so a callback that calls loadPointFilter
        // joins a fresh list rather than the one being iterated.
        ArrayList<PointFilterCallback> waiting = callbacks;
        callbacks = new ArrayList<>();
        for (PointFilterCallback callback : waiting) {
            // Callers whose page is gone are dropped without a call.
            if (callback.isAlive()) {
                callback.onFilterLoaded(copy(filter));
            }
        }
    }

    private static class FilterTask extends NetTask<FilterResp> {

        FilterTask() {
            super(new NetTaskCallback<FilterResp>() {
                @Override
                public void onStart(NetTask task) {
                }

                @Override
                public void onSuccess(NetTask task, FilterResp resp) {
                    // getPointHomeFilter may return null. onLoaded then keeps the old cache and
                    // still passes null to the waiting callers.
                    onLoaded((FilterTask) task, resp.getPointHomeFilter());
                }

                @Override
                public void onFailure(NetTask task, FilterResp resp) {
                    onLoaded((FilterTask) task, null);
                }

                @Override
                public void onError(NetTask task) {
                    // Cancellation is treated as a failed load, so waiting callers are not left in
                    // the queue.
                    onLoaded((FilterTask) task, null);
                }
            }, false, AppConfig.pointFilterPath, AppRequest.HttpMethod.get);
        }

        @Override
        protected boolean fillParams() {
            return true;
        }

        @Override
        protected Class<FilterResp> getResultClass() {
            return FilterResp.class;
        }
    }
}
