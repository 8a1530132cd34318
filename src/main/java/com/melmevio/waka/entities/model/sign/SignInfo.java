/*
 * Serializable sign-in response holding a coin total, streak and total day counts, two flags and
 * the week's awards, plus a date kept on the device. updateLocalDate stamps today's ISO date, and
 * isCurrentDate compares today's date against that stamp. addCoin adds to a coin total that is
 * kept as text.
 */
package com.melmevio.waka.entities.model.sign;

import com.melmevio.waka.common.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 签到返回消息实体
 *
 */
public class SignInfo implements Serializable{


    private String totalCoin;
    private int stretchSignDays;
    private int totalSignDays;
    /**
     * Null until updateLocalDate runs, so isCurrentDate returns false before then, because
     * equals(null) is false.
     */
    private String localDate;

    private boolean call;
    private boolean sign;
    private ArrayList<Award> userSignAwardVoList;

    public String getTotalCoin() {
        return totalCoin;
    }

    public int getStretchSignDays() {
        return stretchSignDays;
    }

    public int getTotalSignDays() {
        return totalSignDays;
    }

    public boolean isCall() {
        return call;
    }

    public boolean isSign() {
        return sign;
    }

    public ArrayList<Award> getUserSignAwardVoList() {
        return userSignAwardVoList;
    }

    /*
    记录本地签到日期
     */
    public void updateLocalDate() {
        localDate = DateUtils.formatIsoDate(System.currentTimeMillis());
    }

    public boolean isCurrentDate() {
        return DateUtils.formatIsoDate(System.currentTimeMillis()).equals(localDate);
    }

    public void addCoin(double updatePoint) {
        try {
            // The sum is stored in Double's text form. For example, "10" plus 5 gives 15.0 and is
            // stored as "15.0". If the total cannot be parsed as a number, it stays unchanged.
            totalCoin = String.valueOf(Double.parseDouble(totalCoin) + updatePoint);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
