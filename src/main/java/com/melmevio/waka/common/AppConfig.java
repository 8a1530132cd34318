/*
 * Central static configuration: fixed sharing constants, mutable host settings, web page URLs
 * derived from the embed host, and relative API paths. Loading the class runs the field
 * initializers in order, then the first static block builds the web URLs from the default embed
 * host, and the second assigns every API path. After that, only setAppEmbedHost rebuilds the
 * derived URLs; the other setters just replace one stored value. Nearly every field is public
 * static and non-final, so any caller can also reassign values directly.
 */
package com.melmevio.waka.common;

import android.os.Environment;

import java.io.File;

public class AppConfig {
    /**
     * Groups the sharing constants: an app id plus full-size and thumbnail image URLs. They are
     * compile-time constants, so they cannot change at run time.
     */
    public static class ShareConfig {
        /**
         * 微信分享ID
         */
        public static final String appId = "YOUR_WECHAT_APP_ID";

        /**
         * 分享大图URL
         */
        public static final String shareImageUrl = "http://share.example/image/share/app_share.png";

        /**
         * 分享缩略图URL
         */
        public static final String shareThumbUrl = "http://share.example/image/share/app_share_thumb.png";
    }

    /**
     * 银行logo的URL格式
     */
    public static final String bankLogoUrlFormat = "http://logo.example/bank_logo/2.2/android/bank_logo/%s/%s.png";

    /**
     * 调试模式
     */
    public static final boolean debugEnabled = true;

    /**
     * Read only once, at class load, to seed releaseMode below; changing either flag later does
     * not update releaseMode.
     */
    public static boolean devMode = false;
    public static boolean stagingMode = false;

    private static String apiHost = "203.0.113.10";
    private static String appEmbedHost = "http://203.0.113.20/app-embed";
    /**
     * Only stored and returned; no URL in this class is derived from the backup host.
     */
    private static String appEmbedBackupHost = "http://www.portal.example/app-embed";
    private static String staticHost = "http://static.example";

    /**
     * Evaluated once during class initialization from the two flags above, so with both false as
     * declared it starts true; afterwards only setReleaseMode changes it.
     */
    private static boolean releaseMode = !devMode && !stagingMode;


    /**
     * Computed once at class load from the external storage root plus a hidden .WaKa folder; only
     * the path is built here, and no directory is created.
     */
    public static final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".WaKa";
    /**
     * Depends on storageDir being declared above it, so that storageDir already holds its value
     * when this initializer runs.
     */
    public static final String logDir = AppConfig.storageDir + File.separator + "Log";
    
    public static void setApiHost(String host) {
        apiHost = host;
    }

    public static void setReleaseMode(boolean mode) {
        releaseMode = mode;
    }

    public static boolean getReleaseMode() {
        return releaseMode;
    }
    public static String getApiHost() {
        return apiHost;
    }

    /**
     * Unlike the other setters, this one rebuilds every derived web URL and hands the new host to
     * HostConfig, so readers see the new host as soon as the call returns.
     */
    public static void setAppEmbedHost(String host) {
        appEmbedHost = host;
        initWebUrls();
    }

    public static String getAppEmbedHost() {
        return appEmbedHost;
    }

    public static void setAppEmbedBackupHost(String host) {
        appEmbedBackupHost = host;
    }

    public static String getAppEmbedBackupHost() {
        return appEmbedBackupHost;
    }

    public static void setStaticHost(String host) {
        staticHost = host;
    }

    public static String getStaticHost() {
        return staticHost;
    }


    /**
     * Derived from appEmbedHost by initWebUrls; a value assigned here directly is overwritten by
     * the next setAppEmbedHost call.
     */
    public static String myCardUrl;

    public static String promotionUrl;

    public static String aboutUrl;

    public static String agreementUrl;

    public static String newsDetailUrl;

    public static String cardUrl;

    public static String themesUrl;

    public static String bonusPointUrl;

    public static String prizesListUrl;

    public static String bankUrl;

    public static String cardListUrl;

    private static void initWebUrls() {
        myCardUrl = appEmbedHost + "/credit_card.html#/my-card";
        promotionUrl = appEmbedHost + "/promotion.html#/detail/";
        aboutUrl = appEmbedHost + "/about.html";
        agreementUrl = appEmbedHost + "/agreement.html";
        newsDetailUrl = appEmbedHost + "/news_detail.html#/detail/";
        cardUrl = appEmbedHost + "/credit_card.html#/card";
        themesUrl = appEmbedHost + "/themes.html#/themes/";
        bonusPointUrl = appEmbedHost + "/bonus_point.html#/list";
        prizesListUrl = appEmbedHost + "/bonus_point.html#/prizesList";
        bankUrl = appEmbedHost + "/bank.html#/bank/";
        cardListUrl = appEmbedHost + "/credit_card.html#/card-list/-1/all";
        HostConfig.initWebUrls(appEmbedHost);
    }

    static {
        // Runs after the host field initializers because static initializers execute in textual
        // order; run before appEmbedHost was assigned, every URL would start with the text null.
        initWebUrls();
    }

    /**
     * Relative API paths, filled in by the static block below rather than at their declarations.
     */
    public static String isPhoneRegPath;
    public static String smsCodePath;

    public static String authenticatePath;
    public static String guestPath;
    public static String forgetPwdPath;
    public static String registerPath;
    public static String logoutPath;
    public static String changeUserPath;
    public static String feedbacksPath;
    public static String versionsPath;
    public static String pushBindPath;

    public static String shopListPath;
    public static String bankListPath;
    public static String sceneListPath;
    public static String homeBannerPath;

    public static String searchShopPath;
    public static String searchHeaderPath;

    public static String myCardCountPath;

    public static String newsListPath;
    public static String newsCategoryPath;
    public static String userGuidePath;
    public static String homeConfigPath;
    public static String userConfigPath;

    public static String alarmPath;
    public static String alarmDetailPath;
    public static String alarmEditPath;
    public static String alarmDeletePath;
    public static String alarmListPath;

    public static String pointPath;

    public static String marketListPath;
    public static String marketDetailPath;
    public static String marketRankPath;
    public static String marketWatchPath;
    public static String pkOperatorPath;
    public static String bankWatchPath;
    public static String brandDayPath;

    public static String signInfoPath;
    public static String signPath;
    public static String signAwardPath;
    public static String coinTasksPath;
    public static String coinPlanetPath;
    public static String coinPickPath;
    public static String coinSurprisePath;
    public static String envelopeDrawPath;
    public static String wakaDayHomePath;
    public static String wakaDayDrawPath;
    public static String wakaDayAdDrawPath;
    public static String wakaDayPastPath;
    public static String prizeRecordsPath;
    public static String newerEnvelopeDrawPath;
    public static String newerEnvelopeInfoPath;
    public static String walletRecordsPath;
    public static String walletWithdrawPath;
    public static String bankBindPath;
    public static String bankDetailPath;
    public static String creditCardHomePath;
    public static String creditCardConditionPath;
    public static String creditCardListPath;
    public static String pointHomePath;
    public static String pointFilterPath;
    public static String pointMallSearchPath;
    public static String pointMallDetailPath;
    public static String smallPointListPath;
    public static String pointProductDetailPath;

    static {
        // The paths are relative to a host chosen elsewhere; most have no leading slash, while
        // newsCategoryPath and alarmListPath start with one.
        isPhoneRegPath = "api/v1/isphonereg";
        smsCodePath = "api/v1/sms/smscode";
        authenticatePath = "api/v1/authenticate";
        guestPath = "api/v1/guest";
        forgetPwdPath = "api/v1/forgetpwd";
        registerPath = "api/v1/register";
        logoutPath = "api/v1/logout";
        changeUserPath = "api/v1/users/my/change";
        feedbacksPath = "api/v1/feedbacks";
        versionsPath = "api/v1/versions";
        pushBindPath = "api/v1/push/bind";

        shopListPath = "waka/data/api/branch/feature/shop/list";
        bankListPath = "waka/data/api/bank/feature/list";
        sceneListPath = "waka/data/api/scene/list";
        homeBannerPath = "waka/data/api/home/banner/list";

        searchShopPath = "waka/search/api/search/shop";
        searchHeaderPath = "waka/data/api/search/header";

        myCardCountPath = "waka/data/api/creditCard/my/count";

        newsListPath = "waka/data/api/news/list";
        newsCategoryPath = "/waka/data/api/news/category/list";
        // 首页用户引导
        userGuidePath = "waka/data/api/home/user/guide";
        homeConfigPath = "waka/data/api/home/config";
        userConfigPath = "waka/data/api/home/user/config";
        alarmPath = "waka/data/api/calendar/alarm";
        // The detail, edit and delete paths hold the same string ending in a slash, so their
        // values alone do not tell them apart.
        alarmDetailPath = "waka/data/api/calendar/alarm/";
        alarmEditPath = "waka/data/api/calendar/alarm/";
        alarmDeletePath = "waka/data/api/calendar/alarm/";
        alarmListPath = "/waka/data/api/calendar/alarm/list";

        pointPath = "waka/account/api/point";

        marketListPath = "waka/data/api/market/list";
        // 商场详情、排行榜、关注的商场，品牌日
        marketDetailPath = "waka/data/api/market/detail";
        marketRankPath = "waka/data/api/market/rank";
        marketWatchPath = "waka/account/api/market/watch";
        brandDayPath = "waka/data/api/brand/day";
        // 首页 PK 投票，关注银行
        pkOperatorPath = "api/act/pk/operator";
        bankWatchPath = "waka/account/api/bank/watch";

        // 签到、咖豆、WaKa日、奖品
        signInfoPath = "api/act/sign/info";
        signPath = "api/act/sign";
        signAwardPath = "api/act/sign/award";
        coinTasksPath = "api/act/coin/tasks";
        coinPlanetPath = "api/act/coin/planet";
        coinPickPath = "api/act/coin/pick";
        coinSurprisePath = "api/act/coin/surprise";
        envelopeDrawPath = "api/act/coin/envelope/draw";
        wakaDayHomePath = "api/act/wakaday/home";
        wakaDayDrawPath = "api/act/wakaday/draw";
        wakaDayAdDrawPath = "api/act/wakaday/draw/ad";
        wakaDayPastPath = "api/act/wakaday/past";
        prizeRecordsPath = "api/act/prize/records";
        newerEnvelopeDrawPath = "api/act/new/envelope/draw";
        newerEnvelopeInfoPath = "api/act/new/envelope/info";
        // 钱包、关注的银行
        walletRecordsPath = "waka/account/api/wallet/records";
        walletWithdrawPath = "waka/account/api/wallet/withdraw";
        bankBindPath = "waka/account/api/bank/bind";
        // 银行详情、办卡
        bankDetailPath = "waka/data/api/bank/detail";
        creditCardHomePath = "waka/data/api/creditCard/home";
        creditCardConditionPath = "waka/data/api/creditCard/condition";
        creditCardListPath = "waka/data/api/creditCard/list";
        // 银行积分
        pointHomePath = "waka/data/api/point/home";
        pointFilterPath = "waka/data/api/point/filter";
        pointMallSearchPath = "waka/data/api/point/mall/search";
        pointMallDetailPath = "waka/data/api/point/mall/detail";
        smallPointListPath = "waka/data/api/point/small/list";
        pointProductDetailPath = "waka/data/api/point/product/detail";
    }

}
