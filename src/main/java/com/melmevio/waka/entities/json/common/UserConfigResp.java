/*
 * The reply carrying the user's feature filter in obj; the getter returns it unchanged.
 */
package com.melmevio.waka.entities.json.common;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.branch.Filter;

public class UserConfigResp extends BaseResp {
    private Filter obj;

    public Filter getFeatureFilter() {
        return obj;
    }
}
