/*
 * Reads the watch count from the nested obj, giving 0 when obj is absent; the PageInfo paging it
 * inherits is not exposed.
 */
package com.melmevio.waka.entities.json.market;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.PageInfo;

public class MarketWatchResp extends BaseResp {
    private Obj obj;

    public int getWatchCount() {
        return obj == null ? 0 : obj.watchCount;
    }

    private class Obj extends PageInfo {
        private int watchCount;
    }
}
