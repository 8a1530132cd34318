package com.melmevio.waka.netimpl.newsletter;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.newsletter.NewsletterResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * One news page, as NewsletterTask loads it, optionally narrowed to some banks. The entrance is
 * never fetched.
 */
public class NewsletterListTask extends NetTask<NewsletterResp> {

    public static int PAGE_SIZE = NewsletterTask.PAGE_SIZE;

    private Integer categoryId;
    private String bankIds;
    private int pageIndex;

    public NewsletterListTask(Integer categoryId, String bankIds, int pageIndex, NetTaskCallback<NewsletterResp> callback) {
        super(callback, false, AppConfig.newsListPath, AppRequest.HttpMethod.get);
        this.categoryId = categoryId;
        this.bankIds = bankIds;
        this.pageIndex = pageIndex;
    }

    @Override
    protected boolean fillParams() {
        // Params left null are left out, rather than sent as the string "null".
        if (categoryId != null) {
            request.addQueryParam("categoryId", String.valueOf(categoryId));
        }
        if (bankIds != null) {
            request.addQueryParam("bankIds", bankIds);
        }
        request.addQueryParam("pageIndex", String.valueOf(pageIndex));
        request.addQueryParam("pageSize", String.valueOf(PAGE_SIZE));
        return true;
    }

    @Override
    protected Class<NewsletterResp> getResultClass() {
        return NewsletterResp.class;
    }
}
