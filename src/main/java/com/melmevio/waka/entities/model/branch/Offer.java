/*
 * Carries one offer's data and turns its short strength label into line-broken text for display.
 * Only getAppPowerDesc computes anything; every other method returns a field as stored, and no
 * field has a setter here.
 */
package com.melmevio.waka.entities.model.branch;

import android.text.TextUtils;

/**
 * 优惠信息
 */
public class Offer {
    private int offerSubType;
    /**
     * 优惠类型
     */
    private int offerType;
    /**
     * 是否是小白专享
     */
    private boolean isWakaPlus;
    /**
     * 机构简称
     */
    private String orgShortName;
    /**
     * 优惠id
     */
    private int id;
    /**
     * 优惠名称，青岛啤酒
     */
    private String content;
    /**
     * 优惠详情
     */
    private String detail;
    /**
     * 是否是当天更新的优惠，true代表当天更新的，false不是
     */
    private boolean isToday;
    /**
     * 机构编码
     */
    private String orgCode;
    /**
     * 机构名称
     */
    private String orgName;

    /**
     * 优惠力度textview展示的小富文本
     */
    private String powerDesc;

    public double getPower() {
        return power;
    }

    /**
     * Tests the label in a fixed order and returns the first match. Null or empty gives null.
     * "精选优惠" and "挖咔专享" are split into two lines. For a "低至…折" label, a break goes after "低至", so
     * "低至8折" becomes "低至\n8折". Any other label comes back unchanged.
     */
    public String getAppPowerDesc() {
        if (TextUtils.isEmpty(powerDesc)) return null;
        else if (powerDesc.equals("精选优惠")) return "精选\n优惠";
        else if (powerDesc.startsWith("低至") && powerDesc.endsWith("折")) return powerDesc.replace("低至", "低至\n");
        else if (powerDesc.endsWith("元兑换")) {
            int flag = powerDesc.indexOf("元");
            // This reads the index of the first "元", but replace then rewrites every "元" in the
            // label. In "10元兑换" the index is 2, below 4, so the result is "10元\n兑换". In "1000元兑换"
            // the index is 4, so the result is "1000\n元\n兑换".
            if (flag < 4) {
                return powerDesc.replace("元", "元\n");
            }
            return powerDesc.replace("元", "\n元\n");
        }
        else if("挖咔专享".equals(powerDesc)) return "挖咔\n专享";
        return powerDesc;
    }

    /**
     * 优惠额度
     */
    private double power;
    private int remain;

    public String getContent() {
        return content;
    }

    public String getDetail() {
        return detail;
    }

    public int getId() {
        return id;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public boolean isToday() {
        return isToday;
    }

    public boolean isWakaPlus() {
        return isWakaPlus;
    }
}
