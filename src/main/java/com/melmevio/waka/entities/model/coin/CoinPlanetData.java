/*
 * Model for a coin page: the balance as text, a rotating message list, an envelope draw, coin
 * items, exchange offers and tasks. Once the object is filled, initData() must run before the gift
 * and ad-task getters mean anything, since it copies the AD_REWARD task's completion, time limit
 * and two image URLs into the gift fields. clone() gives a shallow copy that shares the lists and
 * envelope.
 */
package com.melmevio.waka.entities.model.coin;

import com.melmevio.waka.common.util.JsonUtils;
import com.melmevio.waka.netimpl.TestDataSource;

import java.util.ArrayList;

public class CoinPlanetData implements Cloneable {
    private String myCoin;
    private boolean giftEnable = false;
    /**
     * Stays null until initData() finds an ad reward task; then it takes that task's time limit,
     * which may itself be null.
     */
    private Integer maxCountDownLimit = null;
    private String giftEnableImgUrl = null;
    private String giftDisableImgUrl = null;

    // 循环展示的消息列表
    private ArrayList<String> msgLoop;
    private Envelope envelope;
    private ArrayList<CoinItem> coins;
    private ArrayList<Exchange> exchangeList;
    private ArrayList<CoinTask> taskList;

    private boolean hasAdTask = false;

    public String getMyCoin() {
        return myCoin;
    }

    /**
     * Parses the balance text as a double; null or non-numeric text prints the stack trace and
     * gives 0.
     */
    public double getMyCoinNum() {
        double num =0;
        try {
            num = Double.parseDouble(myCoin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    public ArrayList<String> getMsgLoop() {
        return msgLoop;
    }

	public ArrayList<CoinItem> getCoins() {
		return coins;
	}

	public ArrayList<Exchange> getExchangeList() {
		return exchangeList;
	}

    public ArrayList<CoinTask> getTaskList() {
        return taskList;
    }

    /**
     * Removes the first element equal by equals(), which CoinItem does not override, so only that
     * same instance is removed.
     */
    public void removeCoinItem(CoinItem item) {
        if (coins != null) {
            coins.remove(item);
        }
    }

    public void setMyCoin(String coinNum) {
        myCoin = coinNum;
    }

    @Override
    public CoinPlanetData clone() {
        // super.clone() copies fields only, so the copy shares the lists and the envelope with
        // this object.
        CoinPlanetData o = null;
        try {
            o = (CoinPlanetData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

	public static CoinPlanetData buildTestData() {
		CoinPlanetData data = null;
		try {
			// Parses the JSON from TestDataSource; any failure is printed and null is returned.
			data = JsonUtils.fromJson(TestDataSource.getTestJson(), CoinPlanetData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public Envelope getEnvelope() {
		return envelope;
	}

    public String getGiftEnableImgUrl() {
        return giftEnableImgUrl;
    }

    public String getGiftDisableImgUrl() {
        return giftDisableImgUrl;
    }

    public Integer getMaxCountDownLimit() {
        return maxCountDownLimit;
    }

    public boolean isGiftEnable() {
        return giftEnable;
    }

    public boolean hasADTask() {
        return hasAdTask;
    }

    public void initData() {
        // A local flag, written to the field once at the end, so a run with no ad task resets
        // hasAdTask to false; the gift fields, though, keep whatever they held before.
        boolean hasAdTask = false;
        if (taskList != null) {
            for (CoinTask task : taskList) {
                // Each AD_REWARD task overwrites the gift fields, so with several such tasks the
                // last one in the list wins.
                if (task.isADReward()) {
                    giftEnable = !task.isComplete();
                    maxCountDownLimit = task.getTimeLimit();
                    giftEnableImgUrl = task.getEnableImgUrl();
                    giftDisableImgUrl = task.getDisableImgUrl();
                    hasAdTask = true;
                }
            }
        }
        this.hasAdTask = hasAdTask;
    }
}
