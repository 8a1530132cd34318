/*
 * Runs a repeated GET load test in the background. Each round builds a fresh request from the
 * item's path and non-null params, times it, and sorts the outcome into success, failure or
 * interruption. One ApiTestState is updated in place after every round and published, so the
 * listener gets the same object each time on the main thread. The loop stops early when the task
 * is cancelled. In that case AsyncTask skips onPostExecute, so the last report is a progress
 * update.
 */
package com.melmevio.waka.netimpl.common;

import android.os.AsyncTask;

import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.netimpl.ResponseUtil;
import com.melmevio.waka.page.debug.ApiRequestItem;

/**
 * 接口测试：把一个请求依次发给所配置的 API 主机若干次，记下每次的耗时和结果，每次之后和结束时报告。
 * 成功为服务器的成功回复，失败为其他回复，中断为没有回复（连接或读取出错）。
 */
public class ApiTestTask extends AsyncTask<Void, ApiTestTask.ApiTestState, ApiTestTask.ApiTestState> {

    public static final int DEFAULT_TIMES = 100;

    private ApiTestListener listener;
    private ApiRequestItem item;
    private ApiTestState state;

    /**
     * state 为 null 时测 DEFAULT_TIMES 次
     */
    public ApiTestTask(ApiTestListener listener, ApiRequestItem item, ApiTestState state) {
        this.listener = listener;
        this.item = item;
        // A passed-in state is reused, so its earlier counts and costs stay and this run adds to
        // them.
        this.state = state != null ? state : new ApiTestState(DEFAULT_TIMES);
    }

    @Override
    protected ApiTestState doInBackground(Void... voids) {
        state.running = true;
        state.startTime = System.currentTimeMillis();
        // Cancellation is checked only between rounds, so a round that is already sending runs to
        // its end.
        for (int i = 0; i < state.totalCount && !isCancelled(); i++) {
            // A new request each round, always GET and without the auth token header.
            AppRequest<BaseResp> request = new AppRequest<>(item.getPath(), AppRequest.HttpMethod.get);
            request.setResponseClass(BaseResp.class);
            for (ApiRequestItem.ApiParam param : item.getParams()) {
                // Params with a null value are left out rather than sent empty.
                if (param.getValue() != null) {
                    request.addQueryParam(param.getKey(), param.getValue());
                }
            }
            long start = System.currentTimeMillis();
            try {
                if (ResponseUtil.isSuccess(OkHttpRequester.getInstance().execute(request))) {
                    state.successCount++;
                } else {
                    state.failedCount++;
                }
            } catch (Exception e) {
                state.interruptedCount++;
            }
            // endTime moves forward every round, so after a run it marks the end of the last
            // request.
            state.endTime = System.currentTimeMillis();
            long cost = state.endTime - start;
            state.maxCost = Math.max(state.maxCost, cost);
            // The first finished round sets the minimum outright, because minCost starts at 0 and
            // Math.min would keep that 0. For example, costs of 120 then 80 give a minimum of 80
            // and a maximum of 120.
            state.minCost = state.finishedCount == 0 ? cost : Math.min(state.minCost, cost);
            state.totalCost += cost;
            state.finishedCount++;
            // The same mutable object is published rather than a snapshot, so the listener may
            // read values from a later round.
            publishProgress(state);
        }
        state.running = false;
        return state;
    }

    @Override
    protected void onProgressUpdate(ApiTestState... values) {
        listener.onStateChanged(values[0]);
    }

    @Override
    protected void onPostExecute(ApiTestState result) {
        listener.onStateChanged(result);
    }

    public interface ApiTestListener {
        void onStateChanged(ApiTestState data);
    }

    /**
     * 一次测试的进度和统计，时间和耗时以毫秒计
     */
    public static class ApiTestState {
        /**
         * Rounds to run. The loop runs this many rounds again even when a reused state already has
         * finished rounds.
         */
        private int totalCount;
        private int finishedCount;
        private int successCount;
        private int failedCount;
        private int interruptedCount;
        private long startTime;
        private long endTime;
        private long maxCost;
        private long minCost;
        private long totalCost;
        private boolean running;

        public ApiTestState(int totalCount) {
            this.totalCount = totalCount;
        }

        public boolean isRunning() {
            return running;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getFinishedCount() {
            return finishedCount;
        }

        public int getSuccessCount() {
            return successCount;
        }

        public int getFailedCount() {
            return failedCount;
        }

        public int getInterruptedCount() {
            return interruptedCount;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getMaxCost() {
            return maxCost;
        }

        public long getMinCost() {
            return minCost;
        }

        /**
         * Integer division truncates: for example, 3 rounds totalling 250 ms give 83. The result
         * is 0 before any round finishes, which avoids dividing by zero.
         */
        public long getAverageCost() {
            return finishedCount == 0 ? 0 : totalCost / finishedCount;
        }
    }
}
