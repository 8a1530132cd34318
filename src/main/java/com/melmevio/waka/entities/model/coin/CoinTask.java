/*
 * One coin task: ids, name, condition and reward text, state, type, an image field and an optional
 * time limit. The is* methods classify a task by comparing idtifi with the ID constants, and
 * isComplete compares state with 1. The image field packs two URLs separated by commas, which
 * getEnableImgUrl and getDisableImgUrl split apart.
 */
package com.melmevio.waka.entities.model.coin;

/**
 * 金币任务实体。
 */
public class CoinTask {
    // 任务标识
    public static final String ID_TIFI_NEWER = "NEWER"; // 新手
    public static final String ID_TIFI_ATTEND_BANK = "BIND_BANK"; // 绑定银行
    public static final String ID_AD_REWARD = "AD_REWARD"; // 广告奖励
    public static final String ID_HOME_AD_REWARD = "HOME_AD_REWARD"; // 广告奖励（首页）
    public static final String ID_SIGN_AD_REWARD_NEW = "SIGN_AD_REWARD_NEW"; // 广告奖励（签到）

    /**
     * Any other state, including the default 0, reads as not complete.
     */
    private static final int STATE_COMPLETE = 1; // 已完成

    private String id;
    private String idtifi;
    private String name;
    private String condition;
    private String reward;
    private int state;
    private String type;

    private String imgUrl;
    private Integer timeLimit;

    public String getCondition() {
        return condition;
    }

    public String getId() {
        return id;
    }

    public String getIdtifi() {
        return idtifi;
    }

    public String getName() {
        return name;
    }

    public String getReward() {
        return reward;
    }

    public boolean isComplete() {
        return state == STATE_COMPLETE;
    }

    public String getType() {
        return type;
    }

    /**
     * Matches on idtifi, not id; calling equals on the constant makes a null idtifi give false.
     */
    public boolean isAttentBank() {
        return ID_TIFI_ATTEND_BANK.equals(idtifi);
    }

    public boolean isNewer() {
        return ID_TIFI_NEWER.equals(idtifi);
    }

    public boolean isADReward() {
        return ID_AD_REWARD.equals(idtifi);
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Integer getTimeLimit() {
        return timeLimit;
    }

    // imgUrl 以逗号分隔：第一项为可用状态图片
    public String getEnableImgUrl() {
        String imgUrl = null;
        try {
            // A value without a comma returns whole, and "a.png,b.png" gives "a.png"; a null
            // imgUrl throws inside the try, is printed, and null is returned.
            imgUrl = this.imgUrl.split(",")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgUrl;
    }

    // imgUrl 以逗号分隔：第二项为不可用状态图片
    public String getDisableImgUrl() {
        String imgUrl = null;
        try {
            // Needs a second part: "a.png,b.png" gives "b.png", while "a.png" or null throws
            // inside the try, is printed, and null is returned.
            imgUrl = this.imgUrl.split(",")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgUrl;
    }
}
