/*
 * Home data for the waka day lottery page: the user's code and code list, recent winner records,
 * participant count, percentage, countdown, phase, and video cover and video links. Several fields
 * start with defaults, so a missing value reads as an empty code, zero time, phase 1 or a zero
 * count. The lists, URLs and adLotteryRemainTimes start as null.
 */
package com.melmevio.waka.entities.model.wakaday;

import java.util.ArrayList;

/**
 * waka日首页信息
 *
 */
public class WaKaDayHome {

    private String lotteryCode = "";                         //福袋口令码
    private boolean isSelf;
    /**
     * A boxed Long defaulting to 0, so unboxing getLeftTime is null-free unless null is written
     * later.
     */
    private Long leftTime = 0l;
    /**
     * Starts at 1, not 0. The meanings of phase numbers are not defined here.
     */
    private Integer phase = 1;
    private boolean isDraw;
    private ArrayList<String> lotteryCodeList;                //口令码明细
    private ArrayList<String> recentLotteryUserRecords;       //获奖记录
    private Integer lotteryCodeCount = 0;                     //参与人数
    private Integer lotteryPercent = 0;                       //概率
    private String imageUrl;                                    //视频封面图地址
    private String videoUrl;                                    //视频地址
    /**
     * Unlike the other Integer counts, this has no default, so getAdLotteryRemainTimes can return
     * null, and unboxing it then throws NullPointerException.
     */
    private Integer adLotteryRemainTimes;                      //福袋剩余抽奖，视频广告专用
    public String getLotteryCode() {
        return lotteryCode;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public boolean isDraw() {
        return isDraw;
    }

    public Long getLeftTime() {
        return leftTime;
    }

    public Integer getPhase() {
        return phase;
    }

    public ArrayList<String> getLotteryCodeList() {
        return lotteryCodeList;
    }

    public ArrayList<String> getRecentLotteryUserRecords() {
        return recentLotteryUserRecords;
    }

    public Integer getLotteryCodeCount() {
        return lotteryCodeCount;
    }

    public Integer getLotteryPercent() {
        return lotteryPercent;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
    public Integer getAdLotteryRemainTimes() {
        return adLotteryRemainTimes;
    }
}
