/*
 * Carries a market's detail page. The Market itself, its banks, a page of branch results and a
 * default branch list are all read from one nested obj, which also supplies PageInfo paging. A
 * missing obj yields null for each of these and false for isLastPage. getNextPageIndex then
 * returns 1, so paging restarts from the first index.
 */
package com.melmevio.waka.entities.json.market;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.PageInfo;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.market.Market;
import com.melmevio.waka.entities.model.market.MarketBank;

import java.util.ArrayList;

public class MarketDetailResp extends BaseResp {
    private Obj obj;

    public ArrayList<Branch> getBranchResultVos() {
        return obj == null ? null : obj.branchResultVos;
    }

    public Market getMarketVo() {
        return obj == null ? null : obj.marketVo;
    }

    public ArrayList<MarketBank> getMarketBankVos() {
        return obj == null ? null : obj.marketBankVos;
    }

    public ArrayList<Branch> getDefaultBranchVos() { return obj == null ? null : obj.defaultBranchVos; }

    public boolean isLastPage() {
        return obj == null ? false : obj.isLastPage();
    }

    public int getNextPageIndex() {
        return obj == null ? 1 : obj.getNextPageIndex();
    }

    private class Obj extends PageInfo {
        private ArrayList<Branch> branchResultVos;
        private Market marketVo;
        private ArrayList<MarketBank> marketBankVos;
        private ArrayList<Branch> defaultBranchVos;
    }
}
