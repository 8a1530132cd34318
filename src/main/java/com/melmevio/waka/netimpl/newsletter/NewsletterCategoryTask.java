package com.melmevio.waka.netimpl.newsletter;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.newsletter.NewsletterEntranceResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * The news categories alone, as NewsletterTask loads them with a first page.
 */
public class NewsletterCategoryTask extends NetTask<NewsletterEntranceResp> {

    public NewsletterCategoryTask(NetTaskCallback<NewsletterEntranceResp> callback) {
        super(callback, false, AppConfig.newsCategoryPath, AppRequest.HttpMethod.get);
    }

    @Override
    protected boolean fillParams() {
        return true;
    }

    @Override
    protected Class<NewsletterEntranceResp> getResultClass() {
        return NewsletterEntranceResp.class;
    }
}
