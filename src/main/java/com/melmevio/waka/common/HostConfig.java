/*
 * Builds the embedded web page URLs once, when the class is first used, by appending fixed paths
 * to the host from AppConfig.getAppEmbedHost. Code in this package can call initWebUrls again to
 * rebuild every URL for another host.
 */
package com.melmevio.waka.common;

/**
 * 活动网页的地址，都在 AppConfig 的内嵌网页地址下；AppConfig 换地址时一起更新
 */
public class HostConfig {

    /**
     * 抽奖页
     */
    public static String LOTTERY_URL;

    /**
     * 金币账单
     */
    public static String BILL_PAGE;

    /**
     * 金币兑换结果
     */
    public static String EXCHANGE_RESULT_URL;

    /**
     * 金币攻略
     */
    public static String COIN_STRATEGY_URL;

    /**
     * 商户页，后接商户 id
     */
    public static String SHOP_URL;

    /**
     * PK 活动页，后接 PK 的 id
     */
    public static String PK_URL;

    /**
     * 信用卡详情，后接卡片 id 和页签
     */
    public static String CARD_DETAIL_URL;

    static {
        initWebUrls(AppConfig.getAppEmbedHost());
    }

    static void initWebUrls(String appEmbedHost) {
        LOTTERY_URL = appEmbedHost + "/lottery.html#/lottery";
        BILL_PAGE = appEmbedHost + "/coin.html#/bill";
        EXCHANGE_RESULT_URL = appEmbedHost + "/coin.html#/exchange-result";
        COIN_STRATEGY_URL = appEmbedHost + "/coin.html#/strategy";
        // The URLs ending in a slash expect the caller to append only the id.
        SHOP_URL = appEmbedHost + "/shop.html#/shop/";
        PK_URL = appEmbedHost + "/pk.html#/detail/";
        CARD_DETAIL_URL = appEmbedHost + "/credit_card.html#/card-detail/";
    }

    /**
     * Reads AppConfig on every call, so unlike the URL fields it is not fixed at class load.
     */
    public static String getApiHost() {
        return AppConfig.getApiHost();
    }
}
