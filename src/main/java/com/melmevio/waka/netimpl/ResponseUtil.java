/*
 * A reply counts as successful only when it is non-null, has HTTP status 200 and has code 0; a
 * null reply short-circuits to false.
 */
package com.melmevio.waka.netimpl;

import com.melmevio.waka.common.net.BaseResp;

public class ResponseUtil {

    public static boolean isSuccess(BaseResp resp) {
        return (resp != null
                && resp.getHttpCode() == 200
                && resp.getCode() == 0);
    }
    
}
