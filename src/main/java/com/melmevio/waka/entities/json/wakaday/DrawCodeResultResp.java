/*
 * Response wrapper whose one accessor unwraps the draw code result from the nested obj payload; a
 * missing obj yields null instead of throwing.
 */
package com.melmevio.waka.entities.json.wakaday;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.wakaday.DrawCodeResult;

/**
 * 开奖结果
 */

public class DrawCodeResultResp extends BaseResp {

    private Obj obj;

    public DrawCodeResult getDrawCodeResult() {
        return obj == null ? null : obj.lotteryVo;
    }

    private class Obj {

        private DrawCodeResult lotteryVo;
    }

}
