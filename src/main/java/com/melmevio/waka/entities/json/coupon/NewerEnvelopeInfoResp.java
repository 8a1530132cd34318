/*
 * Exposes the single NewerEnvelopeInfo held in the nested obj, or null when the response carries
 * no obj.
 */
package com.melmevio.waka.entities.json.coupon;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.coupon.NewerEnvelopeInfo;

public class NewerEnvelopeInfoResp extends BaseResp {
    private Obj obj;

    public NewerEnvelopeInfo getExchangeInfo() {
        return obj == null ? null : obj.exchangeInfo;
    }

    private static class Obj {
        private NewerEnvelopeInfo exchangeInfo;
    }
}
