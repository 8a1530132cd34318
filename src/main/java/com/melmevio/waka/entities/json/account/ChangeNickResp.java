/*
 * The reply to a nickname change; the only field read here is the new token.
 */
package com.melmevio.waka.entities.json.account;

import com.melmevio.waka.common.net.BaseResp;

public class ChangeNickResp extends BaseResp {

    private String token;

    public String getToken() {
        return token;
    }
}
