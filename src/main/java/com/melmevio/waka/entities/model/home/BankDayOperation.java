/*
 * Converts a bank-day operation entry into SkipData for navigation. When targetParam looks like a
 * JSON object, known keys are lifted into SkipData fields and the remainder of the object becomes
 * the jump param. Otherwise an empty SkipData is used, and the jump target is set last on every
 * path.
 */
package com.melmevio.waka.entities.model.home;

import com.google.gson.JsonSyntaxException;
import com.melmevio.waka.entities.model.SkipData;
import com.melmevio.waka.entities.model.SkipTargetData;

import org.json.JSONException;
import org.json.JSONObject;

public class BankDayOperation extends SkipTargetData {
    private int id;
    private String title;
    private String imgUrl;

    private String targetUrl;
    private int target;
    private String targetParam;

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public SkipData genSkipDataInCompatibleMode() {
        SkipData skipData = null;
        if (targetParam != null && targetParam.startsWith("{") && targetParam.endsWith("}")) {
            try {
                skipData = new SkipData();
                try {
                    JSONObject jsonObject = new JSONObject(targetParam);
                    // optString with a null default keeps a missing userUuid as null. A missing
                    // url or path falls back to an empty string.
                    skipData.setJumpUserUuid(jsonObject.optString("userUuid", null));
                    // checkLogin is set only when present, so a missing key leaves SkipData's own
                    // default in place.
                    if (jsonObject.has("checkLogin")) {
                        skipData.setJumpCheckLogin(jsonObject.optBoolean("checkLogin"));
                    }
                    skipData.setJumpUrl(jsonObject.optString("url"));
                    skipData.setJumpPath(jsonObject.optString("path"));
                    // hasShop defaults to true when the key is missing.
                    skipData.setJumpHasShop(jsonObject.optBoolean("hasShop", true));
                    if (jsonObject.has("shopId")) {
                        skipData.setJumpShopId(jsonObject.getInt("shopId"));
                    }

                    // userUuid and checkLogin are stripped before serializing, so the jump param
                    // keeps every other key. For example, {"url":"a","checkLogin":true,"id":3}
                    // yields a param holding only url and id.
                    if (jsonObject.has("userUuid")) {
                        jsonObject.remove("userUuid");
                    }
                    if (jsonObject.has("checkLogin")) {
                        jsonObject.remove("checkLogin");
                    }
                    skipData.setJumpParam(jsonObject.toString());
                } catch (JSONException e) {
                    // A parse failure or a non-integer shopId stores the raw string as the param.
                    // Fields set before the failure stay on the SkipData.
                    skipData.setJumpParam(targetParam);
                    e.printStackTrace();
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        if (skipData == null) {
            skipData = new SkipData();
        }
        skipData.setJumpTarget(target);
        return skipData;
    }
}
