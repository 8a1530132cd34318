/*
 * Returns one page of markets plus the total count, both read from a nested obj that extends
 * PageInfo. When obj is missing, the list is null, the count is 0, isLastPage is false and the
 * next page index is 1.
 */
package com.melmevio.waka.entities.json.market;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.PageInfo;
import com.melmevio.waka.entities.model.market.Market;

import java.util.ArrayList;

public class MarketListResp extends BaseResp {
    private Obj obj;

    public ArrayList<Market> getMarkets() {
        return obj == null ? null : obj.markets;
    }

    public boolean isLastPage() {
        return obj == null ? false : obj.isLastPage();
    }

    public int getNextPageIndex() {
        return obj == null ? 1 : obj.getNextPageIndex();
    }

    public int getTotalCount() {
        return obj == null ? 0 : obj.totalCount;
    }

    private class Obj extends PageInfo {
        private ArrayList<Market> markets;
        private int totalCount;
    }
}
