package com.melmevio.waka.common;

import com.melmevio.waka.entities.json.newsletter.NewsletterEntranceResp;
import com.melmevio.waka.entities.json.newsletter.NewsletterResp;
import com.melmevio.waka.netimpl.newsletter.NewsletterTask;

/**
 * Shared by every NewsletterTask the button launches. onStart bumps the second counter, so it
 * counts started tasks. Cancellation and failure both count as failures.
 */
class DebugUtil$4$2 implements NewsletterTask.NewsletterCallback {

    final DebugUtil$4 this$0;

    DebugUtil$4$2(final DebugUtil$4 this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void onCancel(final NewsletterTask task) {
        DebugUtil.newsletterFailCount++;
        this.this$0.notifyProgress(false);
    }

    @Override
    public void onFailure(final NewsletterTask task) {
        DebugUtil.newsletterFailCount++;
        this.this$0.notifyProgress(false);
    }

    @Override
    public void onStart(final NewsletterTask task) {
        DebugUtil.newsletterSuccessCount++;
        this.this$0.notifyProgress(true);
    }

    @Override
    public void onSuccess(final NewsletterTask task, final NewsletterResp newsletters, final NewsletterEntranceResp entrance) {
        // Success changes no counter. It only refreshes the text, which may then read "Completed".
        this.this$0.notifyProgress(false);
    }

}
