/*
 * Result of requesting a lottery code: the current code text and the number of draws left.
 */
package com.melmevio.waka.entities.model.wakaday;

/**
 * 抽奖码结果
 *
 */
public class DrawCodeResult {

    private String lotteryCode;// 当前抽奖码信息
    private int lotteryRemainTimes;// 剩余抽奖次数

    public String getLotteryCode() {
        return lotteryCode;
    }

    public int getLotteryRemainTimes() {
        return lotteryRemainTimes;
    }

}
