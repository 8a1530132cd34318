/*
 * Plain holder of an id, nickname, type and openid, with no accessors.
 */
package com.melmevio.waka.entities.model.account;

public class ThirdPartyInfo {

    private long id;
    private String nickname;
    private String type;
    private String openid;

}
