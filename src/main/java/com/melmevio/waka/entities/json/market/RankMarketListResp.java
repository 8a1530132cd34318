/*
 * Returns one page of ranked markets, with paging taken from the nested obj through PageInfo. When
 * obj is absent the list is null, isLastPage is false and getNextPageIndex returns 1, matching the
 * other paged responses.
 */
package com.melmevio.waka.entities.json.market;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.PageInfo;
import com.melmevio.waka.entities.model.market.RankMarket;

import java.util.ArrayList;

public class RankMarketListResp extends BaseResp {
    private Obj obj;

    public ArrayList<RankMarket> getRankMarketList() {
        return obj == null ? null : obj.marketRankList;
    }

    public boolean isLastPage() {
        return obj == null ? false : obj.isLastPage();
    }

    public int getNextPageIndex() {
        return obj == null ? 1 : obj.getNextPageIndex();
    }

    private class Obj extends PageInfo {
        private String headUrl;
        private ArrayList<RankMarket> marketRankList;
    }
}
