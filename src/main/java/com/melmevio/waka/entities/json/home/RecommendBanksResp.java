/*
 * Here obj is itself the RecommendBanks model, returned as is, so it may be null.
 */
package com.melmevio.waka.entities.json.home;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.home.RecommendBanks;

public class RecommendBanksResp extends BaseResp {
    private RecommendBanks obj;

    public RecommendBanks getRecommendBanks() {
        return obj;
    }
}
