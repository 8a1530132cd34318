/*
 * Exposes a payload of counts and wallet figures: owned cards, reminders, points, balance and the
 * amount under withdrawal review, with the two money values kept as the strings received.
 */
package com.melmevio.waka.entities.json.mine;

import com.melmevio.waka.common.net.BaseResp;

public class CardCountResp extends BaseResp {
    private Obj obj;

    private class Obj {
        public int myCreditCardCount;      //拥有信用卡数量
        public int recentAlarmCount; //年费提醒
        public int point;                 //积分
        public String balance;            //钱包余额
        public String checkMoney;         //提现审核中
    }

    public String getBalance() {
        return obj == null ? null : obj.balance;
    }

    public String getCheckMoney() {
        return obj == null ? null : obj.checkMoney;
    }

    /**
     * Returns 0 with no payload, so an absent payload looks the same as a real zero count.
     */
    public int getMyCreditCardCount() {
        return obj == null ? 0 : obj.myCreditCardCount;
    }

    public int getPoint() {
        return obj == null ? 0 : obj.point;
    }

    public int getRecentAlarmCount() {
        return obj == null ? 0 : obj.recentAlarmCount;
    }
}
