/*
 * Turns a home activity entry into SkipData for navigation. A targetParam shaped like a JSON
 * object is parsed into SkipData fields, and what remains is kept as the jump param. In every case
 * the jump target comes from the target field, applied just before returning.
 */
package com.melmevio.waka.entities.model.home;

import com.google.gson.JsonSyntaxException;
import com.melmevio.waka.entities.model.SkipData;
import com.melmevio.waka.entities.model.SkipTargetData;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActVo extends SkipTargetData {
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
                    // A missing userUuid stays null because of the null default, while url and
                    // path become empty strings when absent.
                    skipData.setJumpUserUuid(jsonObject.optString("userUuid", null));
                    // Login check is written only when the key exists, otherwise SkipData keeps
                    // its own default.
                    if (jsonObject.has("checkLogin")) {
                        skipData.setJumpCheckLogin(jsonObject.optBoolean("checkLogin"));
                    }
                    skipData.setJumpUrl(jsonObject.optString("url"));
                    skipData.setJumpPath(jsonObject.optString("path"));
                    // A missing hasShop is read as true.
                    skipData.setJumpHasShop(jsonObject.optBoolean("hasShop", true));
                    if (jsonObject.has("shopId")) {
                        skipData.setJumpShopId(jsonObject.getInt("shopId"));
                    }

                    // Removing userUuid and checkLogin leaves url, path, hasShop, shopId and any
                    // extra keys in the serialized param.
                    if (jsonObject.has("userUuid")) {
                        jsonObject.remove("userUuid");
                    }
                    if (jsonObject.has("checkLogin")) {
                        jsonObject.remove("checkLogin");
                    }
                    skipData.setJumpParam(jsonObject.toString());
                } catch (JSONException e) {
                    // Bad JSON, or a shopId that is not an integer, keeps the original string as
                    // the param. Values already copied into SkipData are not rolled back.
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
