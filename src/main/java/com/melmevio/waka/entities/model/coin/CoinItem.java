/*
 * One coin entry with an id, a name and its amount kept as text.
 */
package com.melmevio.waka.entities.model.coin;

import android.text.TextUtils;

public class CoinItem {
    private String coin;
    private String coinId;
    private String coinName;

    public String getCoin() {
        return coin;
    }

    /**
     * Parses the coin text as a double, e.g. "12.5" gives 12.5; null or non-numeric text prints
     * the stack trace and gives 0.
     */
    public double getCoinNum() {
        double num = 0;
        try {
            num = Double.parseDouble(coin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    public String getCoinId() {
        return coinId;
    }

    public String getCoinName() {
        return coinName;
    }

    /**
     * Just the coin when the name is null or empty; otherwise name then coin, with a null coin
     * dropped, e.g. name "Gold" and coin "5" give "Gold5".
     */
    public String getShowText() {
        return TextUtils.isEmpty(coinName) ? coin : coinName + (coin == null ? "" : coin);
    }
}
