/*
 * Serializable state of an envelope draw: the participant and drawn counts, whether the current
 * user has drawn, the user's percent, the rule text, a maximum amount and a draw time.
 */
package com.melmevio.waka.entities.model.coin;

import java.io.Serializable;

public class Envelope implements Serializable {
	// 总参与人数
	private int totalCount;

	// 已抽取人数
	private int store;

	// 当前用户是否抽取领取
	private boolean draw;

	// 用户抽取百分比
	private double drawPercent;

	// 活动规则
	private String rule;

	// 用户最大可提取金币
	private String maxAmount;

	// 领取时间
	private String perDrawDate;

	public int getTotalCount() {
		return totalCount;
	}

	public int getStore() {
		return store;
	}

    public void setStore(int store) {
        this.store = store;
    }

	public boolean isDraw() {
		return draw;
	}

    public void setDraw(boolean draw) {
        this.draw = draw;
    }

	public double getDrawPercent() {
		return drawPercent;
	}

	public String getRule() {
		return rule;
	}

	public String getMaxAmount() {
		return maxAmount;
	}

	public String getPerDrawDate() {
		return perDrawDate;
	}

    /**
     * Sets total, drawn count and draw flag in one call; the percent, rule, maximum amount and
     * date keep their old values.
     */
    public void update(int totalCount, int store, boolean draw) {
        this.totalCount = totalCount;
        this.store = store;
        this.draw = draw;
    }
}
