/*
 * Listener for the newsletter list test. onStart increments DebugUtil.newsletterCount, and
 * onFailure and onError increment newsletterFailCount. Every event asks NewsletterClickListener to
 * redraw its result, and only onStart passes true, which keeps the text at "Doing...".
 */
package com.melmevio.waka.common.debug;

import com.melmevio.waka.entities.json.newsletter.NewsletterResp;
import com.melmevio.waka.netimpl.common.NetTask;

class NewsletterCallback implements NetTask.NetTaskCallback<NewsletterResp> {

    final NewsletterClickListener clickListener;

    NewsletterCallback(NewsletterClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onStart(NetTask task) {
        DebugUtil.newsletterCount++;
        clickListener.updateResult(true);
    }

    @Override
    public void onSuccess(NetTask task, NewsletterResp result) {
        clickListener.updateResult(false);
    }

    @Override
    public void onFailure(NetTask task, NewsletterResp result) {
        DebugUtil.newsletterFailCount++;
        clickListener.updateResult(false);
    }

    @Override
    public void onError(NetTask task) {
        DebugUtil.newsletterFailCount++;
        clickListener.updateResult(false);
    }


}
