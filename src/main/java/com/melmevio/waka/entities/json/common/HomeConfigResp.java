/*
 * The reply carrying the home screen configuration in obj; the getter returns it as parsed.
 */
package com.melmevio.waka.entities.json.common;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.home.HomeConfig;

public class HomeConfigResp extends BaseResp {
    
    private HomeConfig obj;

    public HomeConfig getHomeConfig() {
        return obj;
    }
}
