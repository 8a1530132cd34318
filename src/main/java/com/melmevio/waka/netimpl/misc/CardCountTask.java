/*
 * Requests a count from the card-count path in the background and reports the outcome to a weakly
 * held callback. start() runs the task on the shared thread pool. onPreExecute reports the start
 * on the main thread, doInBackground hands the request to fetchCardCount, and onPostExecute hands
 * the reply to deliverResult. On success, deliverResult first copies the returned balance and
 * amount under review into the stored account, then calls onSuccess. A second constructor wraps a
 * NetTask.NetTaskCallback in an adapter and keeps it strongly, so the weak reference does not lose
 * it.
 */
package com.melmevio.waka.netimpl.misc;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.mine.CardCountResp;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.netimpl.ResponseUtil;
import com.melmevio.waka.netimpl.common.NetTask;

import java.lang.ref.WeakReference;

public class CardCountTask extends AsyncTask<Void, Void, CardCountResp> {

    /**
     * Held weakly so that a finished screen that owns the callback can be collected while the
     * request runs; each hook reads it again and reports nothing once it is gone.
     */
    private WeakReference<CardCountCallback> callbackRef;
    /**
     * The adapter of a NetTaskCallback, held here as long as the task so that it is not collected
     */
    private CardCountCallback heldCallback;

    public CardCountTask(CardCountCallback callback) {
        // Only a weak reference is kept, so a caller passing an anonymous callback must hold it
        // elsewhere, or it may be collected before the reply and no report arrives.
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * For a NetTaskCallback, which gets no task (null) with its reports, and onError for a cancel.
     */
    public CardCountTask(final NetTask.NetTaskCallback<CardCountResp> callback) {
        this(new CardCountCallback() {
            @Override
            public void onStart(CardCountTask task) {
                callback.onStart(null);
            }

            @Override
            public void onSuccess(CardCountTask task, CardCountResp resp) {
                callback.onSuccess(null, resp);
            }

            @Override
            public void onFailure(CardCountTask task, CardCountResp resp) {
                callback.onFailure(null, resp);
            }

            @Override
            public void onCancel(CardCountTask task) {
                callback.onError(null);
            }
        });
        // Without this strong copy, the adapter built just above would be reachable only through
        // the weak reference and could vanish before any report.
        heldCallback = callbackRef.get();
    }

    public void start() {
        // Runs on the parallel pool instead of AsyncTask's serial default, so this request does
        // not queue behind other tasks.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CardCountCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onStart(this);
        }
    }

    protected CardCountResp fetchCardCount(Void... params) {
        // Once the callback is gone no request is sent, and null is returned.
        if (callbackRef.get() == null) {
            return null;
        }

        CardCountResp resp;
        try {
            AppRequest<CardCountResp> request =
                    new AppRequest<>(AppConfig.myCardCountPath, AppRequest.HttpMethod.get);
            request.setResponseClass(CardCountResp.class);
            request.addHeader("X-Auth-Token", AccountUtil.getToken((Context) null));
            resp = OkHttpRequester.getInstance().execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            resp = null;
        }
        return resp;
    }

    @Override
    protected CardCountResp doInBackground(Void... params) {
        return fetchCardCount(params);
    }

    @Override
    protected void onPostExecute(CardCountResp resp) {
        deliverResult(resp);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        CardCountCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onCancel(this);
        }
    }

    protected void deliverResult(CardCountResp resp) {
        super.onPostExecute(resp);
        // The stored account is updated on any successful reply, even when the callback has
        // already been collected.
        if (ResponseUtil.isSuccess(resp)) {
            updateWallet(resp);
        }
        CardCountCallback callback = callbackRef.get();
        if (callback != null) {
            if (ResponseUtil.isSuccess(resp)) {
                callback.onSuccess(this, resp);
            } else {
                callback.onFailure(this, resp);
            }
        }
    }

    /**
     * The wallet's balance and the amount under review go into the stored account before the
     * callback hears of the success, so its listeners and the wallet pages read them there.
     */
    private static void updateWallet(CardCountResp resp) {
        AccountInfo account = AccountUtil.getAccountInfo((Context) null);
        AccountInfo.OtherInfo otherInfo = account.getOtherInfo();
        // The account is rewritten only when the balance or the amount under review differs;
        // TextUtils.equals treats two nulls as equal, so null against null causes no write.
        if (!TextUtils.equals(otherInfo.getBalance(), resp.getBalance())
                || !TextUtils.equals(otherInfo.getCheckMoney(), resp.getCheckMoney())) {
            // The changes go to a clone handed to updateAccount, so the account object read above
            // is not changed in place.
            account = account.clone();
            account.getOtherInfo().setBalance(resp.getBalance()).setCheckMoney(resp.getCheckMoney());
            AccountUtil.updateAccount((Context) null, account);
        }
    }

    /**
     * onStart comes before the request. After it comes exactly one of onSuccess or onFailure, or
     * onCancel when the task was cancelled, since AsyncTask then skips onPostExecute.
     */
    public interface CardCountCallback {
        void onStart(CardCountTask task);

        void onSuccess(CardCountTask task, CardCountResp resp);

        void onFailure(CardCountTask task, CardCountResp resp);

        void onCancel(CardCountTask task);
    }

}
