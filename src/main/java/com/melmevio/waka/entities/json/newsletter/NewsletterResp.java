/*
 * Wraps one page of newsletters whose payload extends PageInfo, so paging state comes with the
 * list.
 */
package com.melmevio.waka.entities.json.newsletter;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.PageInfo;
import com.melmevio.waka.entities.model.newsletter.Newsletter;

import java.util.ArrayList;

public class NewsletterResp extends BaseResp {

    private Obj obj;

    private class Obj extends PageInfo {
        ArrayList<Newsletter> newsList;
    }

    public ArrayList<Newsletter> getNewsList() {
        return obj != null ? obj.newsList : null;
    }

    /**
     * Without a payload, paging falls back to index 1 and the page is not treated as the last one.
     */
    public int getNextPageIndex() {
        return obj != null ? obj.getNextPageIndex() : 1;
    }

    public boolean isLastPage() {
        return obj != null ? obj.isLastPage() : false;
    }
}
