/*
 * Carries one page of recommended branches. The nested obj extends PageInfo, so paging state comes
 * from it. Without obj the list is null, isLastPage is false and getNextPageIndex falls back to
 * page 1.
 */
package com.melmevio.waka.entities.json.home;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.PageInfo;
import com.melmevio.waka.entities.model.branch.Branch;

import java.util.ArrayList;

public class RecommendShopsResp extends BaseResp {
    private Obj obj;

    public ArrayList<Branch> getRecommendShops() {
        return obj == null ? null : obj.recommendShops;
    }

    public boolean isLastPage() {
        return obj == null ? false : obj.isLastPage();
    }

    public int getNextPageIndex() {
        return obj == null ? 1 : obj.getNextPageIndex();
    }

    private class Obj extends PageInfo {
        private ArrayList<Branch> recommendShops;
    }
}
