/*
 * Response wrapper that reads three values from one nested obj payload: past lottery codes, the
 * current lottery code and the user's own codes. Every getter returns null when obj itself is
 * missing.
 */
package com.melmevio.waka.entities.json.wakaday;

import com.melmevio.waka.common.net.BaseResp;

import java.util.ArrayList;

/**
 * 往期号码
 */

public class PastCodeResultResp extends BaseResp {
    private Obj obj;

    public ArrayList<String> getPastCodes() {
        return obj == null ? null : obj.pastLotteryCodes;
    }

    public String getLotteryCode() {
        return obj == null ? null : obj.lotteryCode;
    }

    public ArrayList<String> getSelfLotteryCodes() {
        return obj == null ? null : obj.selfLotteryCodes;
    }

    private class Obj {
        private ArrayList<String> pastLotteryCodes;
        private String lotteryCode = "";
        private ArrayList<String> selfLotteryCodes;
    }
}
