/*
 * Loads one page of the news list, optionally filtered by category and bank ids. On page 1, when
 * the entrance flag is set, it also loads the category entrance list. Both replies run one after
 * the other on the background thread and travel to deliverResult together as a two-element array.
 * deliverResult reports success only when every reply this page needed succeeded, and otherwise
 * reports failure. The load action is not used by the request; it is only carried so that the
 * callback can read it through getLoadAction.
 */
package com.melmevio.waka.netimpl.newsletter;

import android.os.AsyncTask;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.OkHttpRequester;
import com.melmevio.waka.entities.json.newsletter.NewsletterEntranceResp;
import com.melmevio.waka.entities.json.newsletter.NewsletterResp;
import com.melmevio.waka.netimpl.ResponseUtil;

import java.lang.ref.WeakReference;

public class NewsletterTask extends AsyncTask<Void, Void, BaseResp[]> {

    /**
     * A public static and mutable value, sent as pageSize with every request, so changing it
     * affects every task built afterwards.
     */
    public static int PAGE_SIZE = 20;
    private WeakReference<NewsletterCallback> callbackRef;
    /**
     * Only the value 1 pulls the entrance list along, in both fetchNewsletter and deliverResult.
     */
    private int pageIndex = 0;
    /**
     * When null, no categoryId parameter is sent.
     */
    private Integer categoryId = null;
    private boolean loadEntrance = false;
    private LoadDataState.Action loadAction = LoadDataState.Action.load;
    private String bankIds = null;

    public NewsletterTask(int pageIndex,
                          Integer categoryId,
                          boolean entranceFlag,
                          LoadDataState.Action action,
                          NewsletterCallback callback) {
        this.categoryId = categoryId;
        this.pageIndex = pageIndex;
        this.loadEntrance = entranceFlag;
        this.loadAction = action;
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * Only the news of these banks (comma-separated ids); null leaves the banks open.
     */
    public NewsletterTask setBankIds(String bankIds) {
        this.bankIds = bankIds;
        return this;
    }

    public LoadDataState.Action getLoadAction() {
        return loadAction;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        NewsletterCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onStart(this);
        }
    }

    protected BaseResp[] fetchNewsletter(Void... params) {
        // No requests are sent when the callback is already gone; the null result then goes to
        // onFailure only if a callback exists, so nothing is reported.
        if (callbackRef.get() == null) {
            return null;
        }

        NewsletterResp newsletterResp;
        NewsletterEntranceResp entranceResp;
        try {
            AppRequest<NewsletterResp> request =
                    new AppRequest<>(AppConfig.newsListPath, AppRequest.HttpMethod.get);
            request.setResponseClass(NewsletterResp.class);
            if (categoryId != null) {
                request.addQueryParam("categoryId", String.valueOf(categoryId));
            }
            if (bankIds != null) {
                request.addQueryParam("bankIds", bankIds);
            }
            // For example, pageIndex 2 with categoryId 5 and no bank ids sends categoryId=5,
            // pageIndex=2 and pageSize=20, with no entrance request.
            request.addQueryParam("pageIndex", String.valueOf(pageIndex));
            request.addQueryParam("pageSize", String.valueOf(PAGE_SIZE));

            newsletterResp = OkHttpRequester.getInstance().execute(request);

            // The entrance request starts only after the list reply has arrived, and both share
            // the one try block.
            if (pageIndex == 1 && loadEntrance) {
                AppRequest<NewsletterEntranceResp> entranceRequest =
                        new AppRequest<>(AppConfig.newsCategoryPath, AppRequest.HttpMethod.get);
                entranceRequest.setResponseClass(NewsletterEntranceResp.class);
                entranceResp = OkHttpRequester.getInstance().execute(entranceRequest);
            } else {
                entranceResp = null;
            }
        } catch (Exception e) {
            // An exception in either request discards both replies, so a list that did load is
            // lost when the entrance request throws.
            e.printStackTrace();
            return null;
        }
        // Index 0 holds the list reply and index 1 holds the entrance reply or null; deliverResult
        // relies on this order and on length 2.
        return new BaseResp[]{newsletterResp, entranceResp};
    }

    @Override
    protected BaseResp[] doInBackground(Void... params) {
        return fetchNewsletter(params);
    }

    @Override
    protected void onPostExecute(BaseResp[] resps) {
        deliverResult(resps);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        NewsletterCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onCancel(this);
        }
    }

    protected void deliverResult(BaseResp[] resps) {
        super.onPostExecute(resps);
        NewsletterCallback callback = callbackRef.get();
        if (callback != null) {
            // A null array, from a missing callback or a thrown error, falls straight through to
            // onFailure.
            if (resps != null && resps.length == 2) {
                NewsletterResp newsletterResp = (NewsletterResp) resps[0];
                NewsletterEntranceResp entranceResp = (NewsletterEntranceResp) resps[1];
                // This repeats the fetch condition, so on page 1 with the flag a failed entrance
                // reply fails the whole load, even when the list succeeded.
                if (pageIndex == 1 && loadEntrance) {
                    if (ResponseUtil.isSuccess(newsletterResp) && ResponseUtil.isSuccess(entranceResp)) {
                        callback.onSuccess(this, newsletterResp, entranceResp);
                        return;
                    }
                } else {
                    if (ResponseUtil.isSuccess(newsletterResp)) {
                        // On all other pages the entrance argument is always null.
                        callback.onSuccess(this, newsletterResp, null);
                        return;
                    }
                }
            }
            // Reached when the array is missing or a needed reply did not succeed.
            callback.onFailure(this);
        }
    }

    /**
     * onStart comes first, then one of onSuccess, onFailure or onCancel; onFailure carries no
     * reply, so callers cannot see why the load failed.
     */
    public interface NewsletterCallback {

        void onStart(NewsletterTask task);

        void onSuccess(NewsletterTask task, NewsletterResp resp, NewsletterEntranceResp entranceResp);

        void onFailure(NewsletterTask task);

        void onCancel(NewsletterTask task);

    }
}
