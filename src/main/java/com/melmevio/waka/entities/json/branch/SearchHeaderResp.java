/*
 * The reply carrying a search header in its obj field; the getter returns it as parsed, which may
 * be null.
 */
package com.melmevio.waka.entities.json.branch;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.branch.SearchHeader;

public class SearchHeaderResp extends BaseResp {

    private SearchHeader obj;

    public SearchHeader getSearchHeader() {
        return obj;
    }
}
