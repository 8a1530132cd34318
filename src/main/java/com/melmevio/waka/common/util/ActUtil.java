/*
 * Opens app pages, sending unregistered users to phone verification first. startActivity is the
 * common path: when a login check is due it swaps the requested intent for one to
 * CheckPhoneActivity and carries the target class and its extras, so the verification page can
 * open the target afterwards. launch, openLottery and openNewerTask build their intents and go
 * through startActivity. openAction reads a SkipTargetData, switches on its target number and
 * hands off to these methods, WebViewActivity, BranchSearchActivity, ShopNavigator or Navigator.
 */
package com.melmevio.waka.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.entities.model.SkipData;
import com.melmevio.waka.entities.model.SkipTargetData;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.page.branch.BranchSearchActivity;
import com.melmevio.waka.page.coin.CoinPlanetActivity;
import com.melmevio.waka.page.coupon.DiscountCouponActivity;
import com.melmevio.waka.page.sign.SignActivity;
import com.melmevio.waka.page.wakaday.WaKaDayActivity;
import com.melmevio.waka.webview.WebViewActivity;

/**
 * 打开页面：需要登录的先去验证手机号，以及按跳转数据（SkipData）打开对应页面
 */
public class ActUtil {

    /**
     * 去验证手机号（登录或注册）
     */
    public static void toLogin(Context context) {
        Intent intent = new Intent(context, CheckPhoneActivity.class);
        // Starting an activity from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * checkLogin 为 true 且未注册时先验证手机号，验证后再打开 intent 的页面（带上它的 extras）；
     * 没有指明页面的 intent 验证后不再打开
     */
    public static void startActivity(Context context, Intent intent, boolean checkLogin) {
        if (checkLogin && !AccountUtil.getAccountInfo(context).isRegister()) {
            Intent login = new Intent(context, CheckPhoneActivity.class);
            // Only an explicit intent names a class that can be reopened later; an intent with
            // just an action leads to verification and stops there.
            if (intent.getComponent() != null) {
                try {
                    // The target travels as a Class, which is Serializable; getExtras may be null,
                    // in which case no bundle comes back after verification.
                    login.putExtra(BasicActivity.EXTRA_TARGET_ACTIVITY, Class.forName(intent.getComponent().getClassName()));
                    login.putExtra(BasicActivity.EXTRA_TARGET_ACTIVITY_BUNDLE, intent.getExtras());
                } catch (ClassNotFoundException e) {
                    // If the class can't be loaded, verification still opens, just without a
                    // target.
                    e.printStackTrace();
                }
            }
            // Flags already on the original intent are not copied, so a redirected openLottery
            // call loses its flags.
            intent = login;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 未注册时去验证手机号并返回 true，调用方把要做的事留到回到页面（onResume）时再做；已注册返回 false
     */
    public static boolean isAppInForeground(Activity activity) {
        if (AccountUtil.getAccountInfo(activity).isRegister()) {
            return false;
        }
        // No target is passed here, so verification opens no page afterwards; the caller's
        // onResume picks up the pending work.
        toLogin(activity);
        return true;
    }

    /**
     * 打开咖豆星球，gotoExchange 时到“兑好礼”，gotoTask 时到“做任务”；checkLogin 时未注册先验证手机号。null 当 false
     */
    public static void launch(Context context, Boolean checkLogin, Boolean gotoExchange, Boolean gotoTask) {
        Intent intent = new Intent(context, CoinPlanetActivity.class);
        // Boolean.TRUE.equals turns null into false, so callers may pass null for any flag.
        intent.putExtra(CoinPlanetActivity.EXTRA_GOTO_EXCHANGE, Boolean.TRUE.equals(gotoExchange));
        intent.putExtra(CoinPlanetActivity.EXTRA_GOTO_TASK, Boolean.TRUE.equals(gotoTask));
        startActivity(context, intent, Boolean.TRUE.equals(checkLogin));
    }

    /**
     * 打开 WaKa 日（每日抽奖），带上 extras 和 flags（可为 null）；checkLogin 时未注册先验证手机号
     */
    public static void openLottery(Context context, Boolean checkLogin, Bundle extras, Integer flags) {
        Intent intent = new Intent(context, WaKaDayActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (flags != null) {
            intent.addFlags(flags);
        }
        startActivity(context, intent, Boolean.TRUE.equals(checkLogin));
    }

    /**
     * 新手任务：领取新手奖品后看我的优惠券，需要先登录
     */
    public static void openNewerTask(Context context) {
        Intent intent = new Intent(context, DiscountCouponActivity.class);
        intent.putExtra(DiscountCouponActivity.EXTRA_DRAW_IQY, true);
        startActivity(context, intent, true);
    }

    /**
     * 按跳转目标打开：1 按条件搜索门店，2 网页（checkLogin 时先验证手机号），3 咖豆星球，4 它的兑好礼，5 它的做任务，
     * 7 商户页，8 签到，13 银行详情，15 WaKa 日
     */
    public static void openAction(Context context, SkipTargetData data) {
        // Target numbers not listed below fall through and open nothing.
        switch (data.getISkipTarget()) {
            case SkipData.TARGET_REQUEST_API:
                BranchSearchActivity.start(context, data.getISkipApiRequestJson());
                break;
            case SkipData.TARGET_H5:
                if (Boolean.TRUE.equals(data.checkLogin()) && !AccountUtil.getAccountInfo(context).isRegister()) {
                    // With a login check due, an explicit web page intent is built so verification
                    // can reopen it with the same URL and back navigation.
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.EXTRA_URL, data.getISkipH5Url());
                    intent.putExtra(WebViewActivity.EXTRA_NAV_TYPE, WebViewActivity.NAV_BACK);
                    startActivity(context, intent, true);
                } else {
                    // With no check, or an already registered user, the page opens directly.
                    WebViewActivity.start(context, data.getISkipH5Url(), (String) null);
                }
                break;
            case SkipData.TARGET_SHOP_DETAIL:
                Integer shopId = data.getISkipShopId();
                // A shop target without an id opens nothing.
                if (shopId != null) {
                    ShopNavigator.openShop(context, shopId);
                }
                break;
            case SkipData.TARGET_COIN:
                launch(context, data.checkLogin(), false, false);
                break;
            case SkipData.TARGET_COIN_EXCHANGE:
                launch(context, data.checkLogin(), true, false);
                break;
            case SkipData.TARGET_COIN_TASKS:
                launch(context, data.checkLogin(), false, true);
                break;
            case SkipData.TARGET_SIGN:
                startActivity(context, new Intent(context, SignActivity.class), Boolean.TRUE.equals(data.checkLogin()));
                break;
            case SkipData.TARGET_WAKA_DAY:
                openLottery(context, data.checkLogin(), null, null);
                break;
            case SkipData.TARGET_BANK_DETAIL:
                // 旧数据的参数就是银行 id，新数据是 JSON
                String param = data.getISkipApiRequestJson();
                // Old data holds the id as plain text, new data holds JSON: "12" gives 12 through
                // string2Integer, while {"bankId":3} gives 3 through getIntParam.
                Integer bankId = data.maybeJson(param) ? Integer.valueOf(data.getIntParam("bankId")) : data.string2Integer(param);
                // A null or negative id skips the bank page.
                if (bankId != null && bankId >= 0) {
                    Navigator.openBankDetail(context, bankId);
                }
                break;
        }
    }
}
