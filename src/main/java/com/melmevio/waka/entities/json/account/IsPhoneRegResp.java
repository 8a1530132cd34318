/*
 * The reply saying whether a phone number is registered; isRegister starts as false.
 */
package com.melmevio.waka.entities.json.account;

import com.melmevio.waka.common.net.BaseResp;

public class IsPhoneRegResp extends BaseResp {

    private boolean isRegister = false;

    public boolean isRegister() {
        return isRegister;
    }
}
