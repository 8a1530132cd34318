/*
 * Describes one bank's bank-day entry: names, code, id, image, a background colour string and its
 * operations. getBgColorInt turns the stored colour string into an int through
 * ColorUtils.parseColor.
 */
package com.melmevio.waka.entities.model.home;

import android.text.TextUtils;

import com.melmevio.waka.common.util.ColorUtils;

import java.util.ArrayList;

public class BankDayVo {
    private String bankName;
    private String bankCode;
    private String shortName;
    private int bankId;
    private String imgUrl;
    private String bgColor;
    private String targetUrl;

    private ArrayList<BankDayOperation> bankDayOperationVos;

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getShortName() {
        return shortName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public int getBankId() {
        return bankId;
    }

    public int getBgColorInt() {
        return ColorUtils.parseColor(bgColor);
    }

    /**
     * An entry counts as a bank day only when imgUrl is non-null and non-empty, whatever the other
     * fields hold.
     */
    public boolean isBankDay() {
        return !TextUtils.isEmpty(imgUrl);
    }

    public ArrayList<BankDayOperation> getBankDayOperationVos() {
        return bankDayOperationVos;
    }
}
