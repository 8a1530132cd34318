/*
 * One page of a branch search. The parsed obj holds the matching branches, the default branches,
 * paging data inherited from PageInfo, and an optional start distance. Every accessor checks obj
 * for null and falls back to a fixed value. The search header is read from the reply or supplied
 * through the setter.
 */
package com.melmevio.waka.entities.json.branch;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.PageInfo;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.SearchHeader;

import java.util.ArrayList;

public class BranchSearchResp extends BaseResp {

    private SearchHeader searchHeader;
    private Obj obj;

    public ArrayList<Branch> getBranchs() {
        return obj == null ? null : obj.branchs;
    }

    public ArrayList<Branch> getDefaultBranchs() {
        return obj == null ? null : obj.defaultBranchs;
    }

    /**
     * Without obj, the next page index is 1, the first page.
     */
    public int getNextPageIndex() {
        return obj != null ? obj.getNextPageIndex() : 1;
    }

    public boolean isLastPage() {
        // Without obj, the page is not treated as the last one.
        return obj != null ? obj.isLastPage() : false;
    }

    /**
     * True when the response carries a start distance, which the next page's request then sends
     * back.
     */
    public boolean needDealStartDistance() {
        return obj != null && obj.startDistance != null;
    }

    /**
     * 0 when the response carries no start distance.
     */
    public double getStartDistance() {
        // For example, a start distance of 2.5 returns 2.5, while a missing one returns 0.
        return needDealStartDistance() ? obj.startDistance : 0;
    }

    public SearchHeader getSearchHeader() {
        return searchHeader;
    }

    public void setSearchHeader(SearchHeader searchHeader) {
        this.searchHeader = searchHeader;
    }

    private class Obj extends PageInfo {
        public ArrayList<Branch> branchs;
        public ArrayList<Branch> defaultBranchs;
        /**
         * It is boxed so that a missing value (null) can be told apart from a real distance of 0.
         */
        public Double startDistance;
    }
}
