/*
 * Response wrapper that unwraps the home page data from the nested obj payload, giving null when
 * obj is absent.
 */
package com.melmevio.waka.entities.json.wakaday;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.wakaday.WaKaDayHome;

/**
 * 挖卡日首页信息
 */

public class WaKaDayHomeResp extends BaseResp {
    private Obj obj;

    public WaKaDayHome getWakadayHome() {
        return obj == null ? null : obj.wakadayHomeVo;
    }

    private class Obj {
        private WaKaDayHome wakadayHomeVo;
    }
}
