/*
 * Prize coupon view whose power label is always 0元 and whose description comes from the end time.
 */
package com.melmevio.waka.entities.model.coupon;

import android.text.TextUtils;

public class PrizeCoupon {
    private int drawId;
    private int prizeId;
    private String prizeName;
    private String endTime;

    public int getDrawId() {
        return drawId;
    }

    public int getPrizeId() {
        return prizeId;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public String getPower() {
        return "0元";
    }

    /**
     * Returns null for a null or empty end time; otherwise the time is prefixed with 有效期至.
     */
    public String getDescribe() {
        return TextUtils.isEmpty(endTime) ? null : "有效期至" + endTime;
    }
}
