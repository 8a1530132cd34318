/*
 * Builds navigation data for a home operation slot that may hold either of two payload shapes.
 * isOldData looks at target together with url and param to spot the older shape. Old entries get
 * their target renumbered by getTargetByOldTarget, while newer ones go to the inherited
 * genSkipParamData. genBanner wraps the result into a Banner.
 */
package com.melmevio.waka.entities.model.home;

import android.text.TextUtils;

import com.melmevio.waka.entities.model.SkipData;
import com.melmevio.waka.entities.model.SkipTargetData;
import com.melmevio.waka.entities.model.common.Banner;

public class OperationLocation extends SkipTargetData {
    public static final int OLD_TARGET_H5 = 1;

    public static final int OLD_TARGET_COIN = 2;
    public static final int OLD_TARGET_WX_MINI_PROGRAM = 3;
    public static final int OLD_TARGET_WX_SINGLE_PRIDUCT = 4;
    public static final int OLD_TARGET_BRANCH_SEARCH = 5;
    public static final int OLD_TARGET_BANK_DETAIL = 6;
    public static final int OLD_TARGET_MARKET_RANK = 7;
    public static final int OLD_TARGET_SING = 8;
    public static final int OLD_TARGET_BRAND_DAY = 9;
    public static final int OLD_TARGET_CATE_PAGE = 10;
    public static final int OLD_TARGET_BANK_POINT = 11;
    public static final int OLD_TARGET_BANK_SMALL_POINT = 12;


    private int id;
    private String title;
    private String picUrl;
    private String url;
    private int target;
    private String param;            //跳转参数

    public int getId() {
        return id;
    }

    public int getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    @Override
    public SkipData genSkipDataInCompatibleMode() {
        SkipData skipData;
        if (isOldData()) {
            // In the older shape, param serves as both the path and the param, and the login check
            // is left null.
            skipData = new SkipData()
                    .setJumpPath(param)
                    .setJumpUrl(url)
                    .setJumpParam(param)
                    .setJumpCheckLogin(null)
                    .setJumpTarget(getTargetByOldTarget());
        } else {
            skipData = genSkipParamData(target, param);
        }
        return skipData;
    }

    // maps an old-style target to the current jump target
    private int getTargetByOldTarget() {
        // Targets 1 to 7 each have a case here, and any other value passes through unchanged,
        // though isOldData never reports such targets as old. For example, old target 4 becomes 6
        // and old target 6 becomes 13.
        int newTarget = target;
        switch (target) {
            case OLD_TARGET_H5:
                newTarget = 2;
                break;
            case OLD_TARGET_COIN:
                newTarget = 3;
                break;
            case OLD_TARGET_WX_MINI_PROGRAM:
            case OLD_TARGET_WX_SINGLE_PRIDUCT:
                newTarget = 6;
                break;
            case OLD_TARGET_BRANCH_SEARCH:
                newTarget = 1;
                break;
            case OLD_TARGET_BANK_DETAIL:
                newTarget = 13;
                break;
            case OLD_TARGET_MARKET_RANK:
                newTarget = 14;
                break;
        }
        return newTarget;
    }

    /**
     * Each target has its own test for the older shape. Targets 2 and 7 are old when url and param
     * are both empty. Targets 3 and 4 are old when param is non-empty and not JSON-like. Targets 5
     * and 6 are old only when url is exactly the ==oldData== marker. Targets outside 1 to 7,
     * including 8 to 12, are never old.
     */
    private boolean isOldData() {
        boolean isOldData = false;
        switch (target) {
            case 1: // url
                // Target 1 is old whenever a url is present.
                isOldData = !TextUtils.isEmpty(url);
                break;
            case 2: // 金币
                isOldData = TextUtils.isEmpty(param) && TextUtils.isEmpty(url);
                break;
            case 3: //小程序
            case 4: //小程序
                isOldData = !TextUtils.isEmpty(param) && !maybeJson(param);
                break;
            case 5: // 商户搜索
                isOldData = "==oldData==".equals(url);
                break;
            case 6: // 银行详情
                isOldData = "==oldData==".equals(url);
                break;
            case 7: // 商场排行
                isOldData = TextUtils.isEmpty(param) && TextUtils.isEmpty(url);
                break;
        }
        return isOldData;
    }


    /**
     * Each call builds fresh skip data, so the banner reflects the fields as they are now.
     */
    public Banner genBanner() {
        Banner banner = new Banner(id, picUrl, title);
        banner.setDataParam(genSkipDataInCompatibleMode());
        return banner;
    }
}
