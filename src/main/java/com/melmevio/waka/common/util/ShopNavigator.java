/*
 * Opens shop, credit card and PK pages in WebViewActivity by appending ids to HostConfig base
 * URLs, and hands a place to a map app. Navigation builds a geo URI and opens it through
 * UrlJumpUtils.openUrl, which shows a toast when no app can handle it.
 */
package com.melmevio.waka.common.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.melmevio.waka.common.HostConfig;
import com.melmevio.waka.webview.WebViewActivity;

/**
 * 打开商户、信用卡和 PK 活动的网页，以及用地图应用导航
 */
public class ShopNavigator {

    public static void openShop(Context context, long shopId) {
        openShop(context, shopId, null);
    }

    /**
     * bankIds 为逗号分隔的银行 id，只看这些银行的优惠；为空时不限银行
     */
    public static void openShop(Context context, long shopId, String bankIds) {
        String url = HostConfig.SHOP_URL + shopId;
        // Shop 7 with bankIds "1,3" opens SHOP_URL + "7?bankIds=1,3"; the ids are not encoded, and
        // a SHOP_URL that already had a query would get a second "?".
        if (!TextUtils.isEmpty(bankIds)) {
            url += "?bankIds=" + bankIds;
        }
        WebViewActivity.start(context, url, (String) null);
    }

    /**
     * tab 为详情页打开时的页签
     */
    public static void openCardDetail(Context context, String cardId, int tab) {
        // Card "A1" on tab 2 opens CARD_DETAIL_URL + "A1/2".
        WebViewActivity.start(context, HostConfig.CARD_DETAIL_URL + cardId + "/" + tab, (String) null);
    }

    public static String getPKUrl(int pkId) {
        return HostConfig.PK_URL + pkId;
    }

    public static void openPKPage(Context context, int pkId) {
        WebViewActivity.start(context, getPKUrl(pkId), (String) null);
    }

    /**
     * 交给地图应用导航到该地点
     */
    public static void navigate(Context context, String name, String latitude, String longitude) {
        // Latitude "31.2" and longitude "121.5" give geo:31.2,121.5?q=31.2,121.5(name); only the
        // name is encoded.
        UrlJumpUtils.openUrl(context, "geo:" + latitude + "," + longitude
                + "?q=" + latitude + "," + longitude + "(" + Uri.encode(name) + ")");
    }
}
