/*
 * Describes where a jump should lead: an integer target code plus the URL, path, shop id, user id
 * and login flag it needs. The setters return this so calls can be chained. genSkipParamData
 * builds a fresh instance from a target code and a raw parameter string, pulling known keys out of
 * the string when it looks like a JSON object. It also keeps the leftover JSON as the jump
 * parameter and applies the target last, so the hasShop flag is already known when the target is
 * stored.
 */
package com.melmevio.waka.entities.model;

import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SkipData implements Serializable {
    public static final int TARGET_UNKNOWN = 0;
    public static final int TARGET_REQUEST_API = 1;
    public static final int TARGET_H5 = 2;
    public static final int TARGET_COIN = 3;
    public static final int TARGET_COIN_EXCHANGE = 4;
    public static final int TARGET_COIN_TASKS = 5;
    public static final int TARGET_WX_MINI_PROGRAM = 6;
    public static final int TARGET_SHOP_DETAIL = 7;
    public static final int TARGET_SIGN = 8;
    public static final int TARGET_BRAND_DAY = 9;
    public static final int TARGET_CATE_PAGE = 10;
    public static final int TARGET_BANK_POINT = 11;
    public static final int TARGET_BANK_SMALL_POINT = 12;
    public static final int TARGET_BANK_DETAIL = 13;
    public static final int TARGET_MARKET_RANK = 14;
    public static final int TARGET_WAKA_DAY = 15;
    public static final int TARGET_CREDIT_CARD_LIST = 16;
    public static final int TARGET_CREDIT_CARD_DETAIL = 17;
    public static final int TARGET_BANK_POINT_MALL_DETAIL = 18;
    /**
     * Holds one of the TARGET_ constants; unknown is the default until a target is set.
     */
    private int jumpTarget = TARGET_UNKNOWN;
    private String jumpUserUuid;
    private String jumpParam = null;
    private Boolean jumpCheckLogin = null;
    private String jumpUrl = null;
    private String jumpPath = null;
    private boolean jumpHasShop = true;
    private Integer jumpShopId = null;

    public int getJumpTarget() {
        return jumpTarget;
    }

    public String getJumpUserUuid() {
        return jumpUserUuid;
    }

    public String getJumpParam() {
        return jumpParam;
    }

    public Boolean getJumpCheckLogin() {
        return jumpCheckLogin;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getJumpPath() {
        return jumpPath;
    }

    public boolean isJumpHasShop() {
        return jumpHasShop;
    }

    public Integer getJumpShopId() {
        return jumpShopId;
    }

    /**
     * A shop-detail target is turned into the H5 target when the instance has no shop, e.g.
     * setJumpTarget(7) after setJumpHasShop(false) stores 2. The check reads the current flag, so
     * the flag must be set first.
     */
    public SkipData setJumpTarget(int jumpTarget) {
        this.jumpTarget = (jumpTarget == TARGET_SHOP_DETAIL && !isJumpHasShop()) ? TARGET_H5 : jumpTarget;
        return this;
    }

    public SkipData setJumpUserUuid(String jumpUserUuid) {
        this.jumpUserUuid = jumpUserUuid;
        return this;
    }

    public SkipData setJumpParam(String jumpParam) {
        this.jumpParam = jumpParam;
        return this;
    }

    public SkipData setJumpCheckLogin(Boolean jumpCheckLogin) {
        this.jumpCheckLogin = jumpCheckLogin;
        return this;
    }

    public SkipData setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
        return this;
    }

    public SkipData setJumpPath(String jumpPath) {
        this.jumpPath = jumpPath;
        return this;
    }

    public SkipData setJumpHasShop(boolean jumpHasShop) {
        this.jumpHasShop = jumpHasShop;
        return this;
    }

    public SkipData setJumpShopId(Integer jumpShopId) {
        this.jumpShopId = jumpShopId;
        return this;
    }

    /**
     * Builds and returns a new instance; this instance's own fields are neither read nor changed.
     */
    public SkipData genSkipParamData(int target, String jumpParam) {
        SkipData skipData = null;
        // Only strings that start with an opening brace and end with a closing brace are parsed;
        // null or any other string yields a blank instance that carries just the target.
        if (jumpParam != null && jumpParam.startsWith("{") && jumpParam.endsWith("}")) {
            try {
                skipData = new SkipData();
                JSONObject jsonObject = new JSONObject(jumpParam);
                // A missing userUuid gives null, while url and path fall back to the library's
                // default for absent keys.
                skipData.setJumpUserUuid(jsonObject.optString("userUuid", null));
                if (jsonObject.has("checkLogin")) {
                    // checkLogin stays null unless the key is present, so callers can tell an
                    // unset flag apart from false.
                    skipData.setJumpCheckLogin(jsonObject.optBoolean("checkLogin"));
                }
                skipData.setJumpUrl(jsonObject.optString("url"));
                skipData.setJumpPath(jsonObject.optString("path"));
                // hasShop defaults to true when absent, matching the field default.
                skipData.setJumpHasShop(jsonObject.optBoolean("hasShop", true));
                if (jsonObject.has("shopId")) {
                    // getInt throws JSONException if shopId is not numeric; the catch below then
                    // keeps the fields already set and stores the raw input string.
                    skipData.setJumpShopId(jsonObject.getInt("shopId"));
                }
                // userUuid and checkLogin are stripped from the stored parameter, e.g. an input
                // with userUuid and url keeps only the url entry; url, path, hasShop and shopId
                // stay in.
                if (jsonObject.has("userUuid")) {
                    jsonObject.remove("userUuid");
                }
                if (jsonObject.has("checkLogin")) {
                    jsonObject.remove("checkLogin");
                }
                skipData.setJumpParam(jsonObject.toString());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                // On a JSON failure the raw input is kept as the parameter so nothing is lost.
                skipData.setJumpParam(jumpParam);
                e.printStackTrace();
            }
        }
        if (skipData == null) {
            skipData = new SkipData();
        }
        // The target is applied last so that the shop-to-H5 rewrite sees the hasShop value parsed
        // above.
        skipData.setJumpTarget(target);
        return skipData;
    }
}
