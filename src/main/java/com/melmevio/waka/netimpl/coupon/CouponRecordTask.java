/*
 * Fetches the current user's prize coupon records with a GET that carries no parameters; the reply
 * is parsed as CouponRecordResp and handed to the caller's callback.
 */
package com.melmevio.waka.netimpl.coupon;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.coupon.CouponRecordResp;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * 我领到的奖品券；本地保存的惠卡在 CouponRecordResp.buildRespData 里并入
 */
public class CouponRecordTask extends NetTask<CouponRecordResp> {
    public CouponRecordTask(NetTaskCallback<CouponRecordResp> callback) {
        super(callback, true, AppConfig.prizeRecordsPath, AppRequest.HttpMethod.get);
    }

    @Override
    protected boolean fillParams() {
        // No query params are added; the path alone selects the data.
        return true;
    }

    @Override
    protected Class<CouponRecordResp> getResultClass() {
        return CouponRecordResp.class;
    }
}
