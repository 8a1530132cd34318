/*
 * Returns the checkMoney and balance of a withdraw response through the nested obj's own getters,
 * giving null for both when obj is missing. Both values stay strings, so any arithmetic needs
 * parsing first.
 */
package com.melmevio.waka.entities.json.mine;

import com.melmevio.waka.common.net.BaseResp;

public class WalletWithdrawResp extends BaseResp {
    private Obj obj;

    public String getCheckMoney() {
        return obj == null ? null : obj.getCheckMoney();
    }

    public String getBalance() {
        return obj == null ? null : obj.getBalance();
    }

    private class Obj {
        private String checkMoney;
        private String balance;

        public String getCheckMoney() {
            return checkMoney;
        }

        public String getBalance() {
            return balance;
        }
    }
}
