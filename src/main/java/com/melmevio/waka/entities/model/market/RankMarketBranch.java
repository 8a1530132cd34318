/*
 * A Branch entry inside a ranked market that adds one field, a category name string.
 */
package com.melmevio.waka.entities.model.market;

import com.melmevio.waka.entities.model.branch.Branch;

/**
 * 榜单商场门店
 *
 */
public class RankMarketBranch extends Branch {

    private String categoryName;

    public String getCategoryName() {
        return categoryName;
    }
}
