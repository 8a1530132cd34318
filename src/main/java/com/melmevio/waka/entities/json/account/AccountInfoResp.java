/*
 * The account details from a login or profile reply, turned into an AccountInfo model. The
 * password does not come from the reply: the caller sets it before calling getAccountInfo.
 */
package com.melmevio.waka.entities.json.account;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.account.AccountInfo;

public class AccountInfoResp extends BaseResp {

    private String avatar;
    private String channelId;//渠道Id
    private boolean enabled;
    private boolean isRegister;
    private String loginType;//登录方式
    private String nickname;
    private String phone;
    private String sex;
    private String token;//接口的令牌
    private String userUuid;

    private String password;

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Each call builds a new AccountInfo from the current fields. The password is null unless
     * setPassword was called first.
     */
    public AccountInfo getAccountInfo() {
        return new AccountInfo(avatar , channelId , enabled , isRegister , loginType ,
                nickname , phone , sex , token , userUuid, password);
    }
}
