/*
 * Sends a POST with the user's auth token and no params, and handles the outcome itself through a
 * callback built in the constructor around the given Activity. On a reply judged successful it
 * picks one of four outcomes in order. It broadcasts a matching update for the first three and
 * shows a short toast in every case. A cancelled task, or a failure with no reply, shows a
 * network-error toast instead.
 */
package com.melmevio.waka.netimpl.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.coin.EnvelopeDrawResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 用咖豆抢兑今天的咖豆红包。结果由它自己提示，并以本地广播 ACTION_ENVELOPE_UPDATE（DRAW、STORE）告诉
 * 显示红包的页面
 */
public class DrawEnvelopeTask extends NetTask<EnvelopeDrawResp> {

    public DrawEnvelopeTask(final Activity activity) {
        super(new NetTaskCallback<EnvelopeDrawResp>() {
            @Override
            public void onStart(NetTask task) {
            }

            @Override
            public void onSuccess(NetTask task, EnvelopeDrawResp resp) {
                Intent update = new Intent("ACTION_ENVELOPE_UPDATE");
                String message;
                // The flags are checked in order, so a reply with several flags set is handled by
                // the first match. For example, successDraw wins over alreadyDraw.
                if (resp.isSuccessDraw()) {
                    update.putExtra("DRAW", true);
                    message = "抢兑成功，" + resp.getAmount() + "元已存入钱包~";
                } else if (resp.isAlreadyDraw()) {
                    update.putExtra("DRAW", true);
                    message = "今日已领，明日再来！";
                } else if (resp.isNoStore()) {
                    // STORE 0 marks the stock as empty, while DRAW true marks today's envelope as
                    // taken.
                    update.putExtra("STORE", 0);
                    message = "抢完了，明日再来！";
                } else {
                    // The remaining case, not enough coins, sends no broadcast, only a toast
                    // naming the required amount.
                    update = null;
                    message = "咖豆不足" + resp.getLimit() + "，快去做任务赚咖豆吧~";
                }
                if (update != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(update);
                }
                ToastUtils.show(activity, message, Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(NetTask task, EnvelopeDrawResp resp) {
                // A refusal with a body is shown by the request layer (its message)
                if (resp == null) {
                    ToastUtils.showNetworkError(activity, false);
                }
            }

            @Override
            public void onError(NetTask task) {
                ToastUtils.showNetworkError(activity, false);
            }
        }, true, AppConfig.envelopeDrawPath, AppRequest.HttpMethod.post);
    }

    /**
     * Runs on the thread pool, so it does not wait behind other AsyncTasks on the default serial
     * executor.
     */
    public void send() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected boolean fillParams() {
        return true;
    }

    @Override
    protected Class<EnvelopeDrawResp> getResultClass() {
        return EnvelopeDrawResp.class;
    }
}
