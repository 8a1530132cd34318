/*
 * Response wrapper that unwraps the sign info nested inside an inner obj payload, returning null
 * when obj is absent.
 */
package com.melmevio.waka.entities.json.sign;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.sign.SignInfo;

public class SignInfoResp extends BaseResp {
    private Obj obj;

    public SignInfo getSignInfo() {
        return obj == null ? null : obj.signInfo;
    }

    private class Obj {
        private SignInfo signInfo;
    }
}
