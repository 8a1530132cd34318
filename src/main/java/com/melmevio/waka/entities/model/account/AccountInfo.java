/*
 * Holds a user's profile and session token plus a lazily built OtherInfo with card, reminder and
 * point counters and wallet data. Identity checks in isValid and isSameUser rest on userUuid and
 * treat null and empty alike. Setters return the instance so updates can be chained.
 */
package com.melmevio.waka.entities.model.account;

import android.text.TextUtils;

public class AccountInfo implements Cloneable {

    public static final String INVALID_TOKEN_PREFIX = "%%invalid-token%%";

    public static enum LOGIN_TYPE {
        GUEST, PHONE, WEIXIN, QQ, WEIBO
    }

    /**
     * Per-user counters and wallet data; every setter returns this so several fields can be
     * updated in one chained expression.
     */
    public static class OtherInfo {
        private int cardNum = 0;
        private int recentAlarmCount = 0;
        private int point = 0;
        // 钱包：余额、提现审核中金额（元）和提现用的支付宝账号
        private String balance;
        private String checkMoney;
        private String alipayAccount;
        private String alipayRealName;

        public String getBalance() {
            return balance;
        }

        public String getCheckMoney() {
            return checkMoney;
        }

        public String getAlipayAccount() {
            return alipayAccount;
        }

        public String getAlipayRealName() {
            return alipayRealName;
        }

        public OtherInfo setBalance(String balance) {
            this.balance = balance;
            return this;
        }

        public OtherInfo setCheckMoney(String checkMoney) {
            this.checkMoney = checkMoney;
            return this;
        }

        public OtherInfo setAlipayAccount(String alipayAccount) {
            this.alipayAccount = alipayAccount;
            return this;
        }

        public OtherInfo setAlipayRealName(String alipayRealName) {
            this.alipayRealName = alipayRealName;
            return this;
        }

        public int getCardNum() {
            return cardNum;
        }

        public int getPoint() {
            return point;
        }

        public int getRecentAlarmCount() {
            return recentAlarmCount;
        }

        /**
         * True when any of the three counters differs from the given values; wallet fields are not
         * compared. Example: stored (2,0,10) against (2,1,10) gives true.
         */
        public boolean hasChange(int cardNum, int recentAlarmCount, int point) {
            return this.cardNum != cardNum || this.recentAlarmCount != recentAlarmCount || this.point != point;
        }

        public OtherInfo setCardNum(int cardNum) {
            this.cardNum = cardNum;
            return this;
        }

        public OtherInfo setPoint(int point) {
            this.point = point;
            return this;
        }

        public OtherInfo setRecentAlarmCount(int recentAlarmCount) {
            this.recentAlarmCount = recentAlarmCount;
            return this;
        }
    }

    private String avatar;
    private String channelId;
    private boolean enabled;
    private boolean isRegister;
    private String loginType;
    private String nickname;
    private String phone;
    private String sex;
    private String token;
    private String userUuid;

    private String password;

    /**
     * Created on demand by getOtherInfo, so it stays null until first read or an explicit
     * setOtherInfo.
     */
    private OtherInfo otherInfo;

    public AccountInfo() {

    }

    /**
     * Sets every field except otherInfo, which is left for getOtherInfo to create lazily.
     */
    public AccountInfo(String avatar, String channelId, boolean enabled, boolean isRegister, String loginType, String nickname, String phone, String sex, String token, String userUuid, String password) {
        this.avatar = avatar;
        this.channelId = channelId;
        this.enabled = enabled;
        this.isRegister = isRegister;
        this.loginType = loginType;
        this.nickname = nickname;
        this.phone = phone;
        this.sex = sex;
        this.token = token;
        this.userUuid = userUuid;
        this.password = password;
    }

    @Override
    public AccountInfo clone() {
        AccountInfo accountInfo = null;
        try {
            accountInfo = (AccountInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return accountInfo;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * Falls back to the masked phone when nickname is null or empty, so the result can still be
     * null if phone is null.
     */
    public String getNickname() {
        return TextUtils.isEmpty(nickname) ? getPhoneForAsterisk() : nickname;
    }

    public OtherInfo getOtherInfo() {
        if (otherInfo == null) {
            otherInfo = new OtherInfo();
        }
        return otherInfo;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Masks the middle four digits only for an 11-character phone, e.g. 12345678901 gives
     * 123****8901; any other length, or null, is returned unchanged.
     */
    public String getPhoneForAsterisk() {
        if (phone != null && phone.length() == 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7, 11);
        } else {
            return phone;
        }
    }

    public String getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRegister() {
        return isRegister;
    }

    /**
     * An empty or null argument matches only when this account's userUuid is also empty or null;
     * otherwise the comparison is exact.
     */
    public boolean isSameUser(String userUuid) {
        return TextUtils.isEmpty(userUuid) ? TextUtils.isEmpty(this.userUuid) : userUuid.equals(this.userUuid);
    }

    //判断是否是有效的用户，需要用户Uuid
    public boolean isValid() {
        return !TextUtils.isEmpty(userUuid);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Passing null is allowed; the next getOtherInfo then builds a fresh instance with zeroed
     * counters.
     */
    public AccountInfo setOtherInfo(OtherInfo otherInfo) {
        this.otherInfo = otherInfo;
        return this;
    }

    public AccountInfo setToken(String token) {
        this.token = token;
        return this;
    }
}
