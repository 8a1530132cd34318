/*
 * Collects the request parameters for one login or third-party bind attempt in a string map,
 * together with the login type, an automatic-login flag and an OAuth-bind flag. Callers chain the
 * builder methods to fill the map, and the paired static or instance getters expose each
 * parameter's key name and current value. Values are stored as strings, so the award flag is
 * written as text and parsed back when read.
 */
package com.melmevio.waka.entities.model.account;

import android.text.TextUtils;

import java.util.HashMap;

public class LoginInfo implements Cloneable {
    private boolean isOAuthBind = false;
    public static final String PARAM_NAME_USERNAME = "username";
    public static final String PARAM_NAME_IS_AWARD = "isAward";
    public static final String PARAM_NAME_OPEN_ID = "openid";
    public static final String PARAM_NAME_NICK_NAME = "nickname";
    public static final String PARAM_NAME_AVATAR = "avatar";
    public static final String PARAM_NAME_UNION_ID = "unionId";
    public static final String PARAM_NAME_PHONE = "phone";
    public static final String PARAM_NAME_PASSWORD = "password";
    public static final String PARAM_NAME_DEVICE_UUID = "deviceUuid";
    public static final String PARAM_NAME_IDENTIFY_CODE = "identifyCode";
    private LOGIN_TYPE loginType = LOGIN_TYPE.PHONE;
    /**
     * Created in the constructor and shared with callers through getParams, so outside changes to
     * the returned map change this object's parameters.
     */
    private HashMap<String, String> params;
    private boolean auto;

    /**
     * The only constructor sets the type, so the PHONE default above is always replaced by the
     * given type.
     */
    public LoginInfo(LOGIN_TYPE type, boolean auto) {
        this.loginType = type;
        this.auto = auto;
        params = new HashMap<>();
    }


    public LoginInfo setIsOAuthBind(boolean isOAuthBind) {
        this.isOAuthBind = isOAuthBind;
        return this;
    }

    public boolean isOAuthBind() {
        return isOAuthBind;
    }

    /**
     * Later calls overwrite earlier values under the same keys; null arguments are stored as null
     * values.
     */
    public LoginInfo buildThirdLoginParams(String unionId, String openId, String nickName, String avatar) {
        params.put(PARAM_NAME_UNION_ID, unionId);
        params.put(PARAM_NAME_OPEN_ID, openId);
        params.put(PARAM_NAME_NICK_NAME, nickName);
        params.put(PARAM_NAME_AVATAR, avatar);
        return this;
    }

    /**
     * Turns this into a bind request: sets the phone and open id, marks it as an OAuth bind and
     * records the award flag. isAward must not be null, because it is unboxed when passed to
     * setIsAward.
     */
    public LoginInfo buildThirdBindParams(LOGIN_TYPE type, String mobileNum, String password, String code, String openId, Boolean isAward) {
        params.put(PARAM_NAME_PHONE, mobileNum);
        // Password and identify code are only written when non-empty, so a value set earlier stays
        // in place when an empty one is passed here.
        if (!TextUtils.isEmpty(password)) {
            params.put(PARAM_NAME_PASSWORD, password);
        }
        if (!TextUtils.isEmpty(code)) {
            params.put(PARAM_NAME_IDENTIFY_CODE, code);
        }
        params.put(PARAM_NAME_OPEN_ID, openId);
        setLoginType(type);
        setIsOAuthBind(true);
        setIsAward(isAward);
        return this;
    }

    /**
     * Generic entry point that the named setters below also use; a repeated key replaces the
     * previous value.
     */
    public LoginInfo addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public LoginInfo setLoginType(LOGIN_TYPE type) {
        this.loginType = type;
        return this;
    }

    public LoginInfo setAuto(boolean auto) {
        this.auto = auto;
        return this;
    }

    public boolean isAuto() {
        return auto;
    }

    public LOGIN_TYPE getLoginType() {
        return loginType;
    }

    public LoginInfo setDeviceUuid(String uuid) {
        return addParams(PARAM_NAME_DEVICE_UUID, uuid);
    }

    public LoginInfo setIdentifyCode(String code) {
        return addParams(PARAM_NAME_IDENTIFY_CODE, code);
    }

    public LoginInfo setPassword(String password) {
        return addParams(PARAM_NAME_PASSWORD, password);
    }

    public LoginInfo setPhone(String phone) {
        return addParams(PARAM_NAME_PHONE, phone);
    }

    public LoginInfo setUserName(String userName) {
        return addParams(PARAM_NAME_USERNAME, userName);
    }

    /**
     * The flag is stored as the text true or false and read back by getIsAwardValue.
     */
    public LoginInfo setIsAward(boolean isAward) {
        return addParams(PARAM_NAME_IS_AWARD, String.valueOf(isAward));
    }

    /**
     * Writes the same key as the open id set by buildThirdLoginParams and buildThirdBindParams,
     * replacing any earlier value.
     */
    public LoginInfo setOpenIdValue(String openId) {
        params.put(PARAM_NAME_OPEN_ID, openId);
        return this;
    }

    @Override
    public LoginInfo clone() {
        LoginInfo clone = null;
        try {
            // Object.clone copies fields shallowly, so the clone and the original share one params
            // map, and adding a parameter to either shows up in both.
            clone = (LoginInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }


    public static String getPasswordName() {
        return PARAM_NAME_PASSWORD;
    }

    public String getPasswordValue() {
        return params != null ? params.get(PARAM_NAME_PASSWORD) : null;
    }

    public static String getUserNameName() {
        return PARAM_NAME_USERNAME;
    }

    public String getUserNameValue() {
        return params != null ? params.get(PARAM_NAME_USERNAME) : null;
    }

    public static String getDeviceUuidName() {
        return PARAM_NAME_DEVICE_UUID;
    }

    public String getDeviceUuidValue() {
        return params != null ? params.get(PARAM_NAME_DEVICE_UUID) : null;
    }

    public static String getPhoneName() {
        return PARAM_NAME_PHONE;
    }

    public String getPhoneValue() {
        return params != null ? params.get(PARAM_NAME_PHONE) : null;
    }

    public String getIdentifyCodeName() {
        return PARAM_NAME_IDENTIFY_CODE;
    }

    public String getIdentifyCodeValue() {
        return params != null ? params.get(PARAM_NAME_IDENTIFY_CODE) : null;
    }

    public String getOpenIdName() {
        return PARAM_NAME_OPEN_ID;
    }

    public String getOpenIdValue() {
        return params != null ? params.get(PARAM_NAME_OPEN_ID) : null;
    }

    public String getIsAwardName() {
        return PARAM_NAME_IS_AWARD;
    }

    /**
     * Gives false when the key is absent; otherwise only the text true, in any letter case, gives
     * true.
     */
    public boolean getIsAwardValue() {
        if (params != null && params.containsKey(PARAM_NAME_IS_AWARD)) {
            try {
                return Boolean.parseBoolean(params.get(PARAM_NAME_IS_AWARD));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Login methods used as the request type.
     */
    public enum LOGIN_TYPE {
        GUEST, PHONE, WEIXIN, QQ, WEIBO, SMS_CODE
    }
}
