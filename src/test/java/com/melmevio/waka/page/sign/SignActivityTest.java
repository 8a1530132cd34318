/*
 * Robolectric tests drive the sign-in page by clicks and check what it shows against the stub
 * server's record of the logged-in user. Most tests log in first. They open SignActivity either
 * through the home title's sign button or directly by intent, then click and call Host.settle
 * before asserting, so server replies have reached the screen. Coin checks read the server-side
 * user found by the token AccountUtil stored at login, so the page and the server are held to the
 * same numbers. The video-failure test sets the "ad.video" system property, and the After method
 * clears it so it cannot carry into later tests.
 */
package com.melmevio.waka.page.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.page.account.LoginActivityTest;
import com.melmevio.waka.page.bank.BankSelectActivity;
import com.melmevio.waka.page.coupon.DiscountCouponActivity;
import com.melmevio.waka.page.wakaday.WaKaDayActivity;
import com.melmevio.waka.view.home.HomeTitleView;
import com.melmevio.waka.view.sign.CoinTaskView;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.host.Host;
import stub.server.Store;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SignActivityTest {

    @After
    public void videoWatched() {
        System.clearProperty("ad.video");
    }

    /**
     * The sign page as the home title's sign button opens it
     */
    static SignActivity openFromHomeTitle() {
        Activity main = Host.run(Host.launcher());
        // The title view is built on the launcher activity without being added to its layout;
        // performClick still runs its click listener, which requests the sign page's start.
        new HomeTitleView(main).findViewById(R.id.view_home_title_normal_sign).performClick();
        // The newest requested start is taken as the sign page, so the sign button's start must be
        // the last entry when the list is read; the cast fails if it is some other activity.
        List<Activity> started = Host.startRequested();
        Host.settle(5000);
        return (SignActivity) started.get(started.size() - 1);
    }

    private static Store.User user() {
        // Reads the coin total the server committed rather than the page's text; AccountUtil's
        // token ties it to whichever account the test logged in with.
        return StubServer.get().store().userByToken(AccountUtil.getToken(RuntimeEnvironment.getApplication()));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the latest one is dismissed, so an
        // equality check against a message also fails when the dialog is missing.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.dialog_confirm_message)).getText().toString() : null;
    }

    private static void sign(SignActivity screen) {
        screen.findViewById(R.id.activity_sign_btn_layout).performClick();
        Host.settle(5000);
    }

    @Test
    public void theHomeTitlesSignButtonOpensSigningOnceADay() {
        // Both tests that go through the launcher record a launch for the current version code
        // first; the tests that start the page by intent skip this.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        LoginActivityTest.login("13800138000", "waka123");
        SignActivity screen = openFromHomeTitle();
        // Starting numbers for this account: 260 coins and a two-day streak, against which the
        // sign's effect is measured.
        assertEquals("我的咖豆：260", text(screen, R.id.activity_sign_coin_count));
        assertEquals("已连续签到 2天，累计签到 2天", text(screen, R.id.activity_sign_continuous));

        sign(screen);

        // 260 + 10 = 270: one sign is worth 10 coins, and the server's total and the page's text
        // must agree.
        assertEquals(270, user().coins);
        assertEquals("我的咖豆：270", text(screen, R.id.activity_sign_coin_count));
        assertEquals("已连续签到 3天，累计签到 3天", text(screen, R.id.activity_sign_continuous));
        assertEquals("已签到", text(screen, R.id.activity_sign_btn_text));
        assertFalse(screen.findViewById(R.id.activity_sign_btn_layout).isEnabled());
        // Signing raises the double-reward view; closing it is what brings up the success dialog
        // checked below.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_sign_double_reward_view).getVisibility());
        screen.findViewById(R.id.view_double_reward_close).performClick();
        Host.settle(1000);
        assertEquals("签到成功，您有270咖豆\n去抽个奖吧~", dialogMessage());

        // the button is off, but a second sign on the same day is the server's to refuse
        sign(screen);
        assertEquals("今天已经签到过了，明天再来吧", LoginActivityTest.latestToast());
        // The total staying at 270 shows the refused second sign granted nothing.
        assertEquals(270, user().coins);
    }

    private static SignActivity open() {
        SignActivity screen = (SignActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), SignActivity.class));
        Host.settle(5000);
        return screen;
    }

    @Test
    public void aStreakAwardIsDrawnOnceAndTheOthersWaitForTheirDays() {
        LoginActivityTest.login("13800138000", "waka123");
        SignActivity screen = open();
        View award3 = screen.findViewById(R.id.activity_sign_award_3_bg);
        // Before signing, the streak is two days, so the three-day award refuses with a toast
        // instead of drawing.
        award3.performClick();
        Host.settle(2000);
        assertEquals("连续签到3天才可领取", LoginActivityTest.latestToast());

        sign(screen);
        screen.findViewById(R.id.view_double_reward_close).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // After the sign the streak reaches three, and the award's text is marked selected.
        assertTrue(screen.findViewById(R.id.activity_sign_award_3_text).isSelected());
        award3.performClick();
        Host.settle(5000);

        // 260 at start, plus 10 for the sign, plus 200 for the three-day award.
        assertEquals(270 + 200, user().coins);
        assertFalse(award3.isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_sign_award_3_draw_invalid).getVisibility());
        // Once drawn, the award's background is disabled while its drawn marker is shown.
        assertTrue(screen.findViewById(R.id.activity_sign_award_3_draw_invalid).isEnabled());
        screen.findViewById(R.id.activity_sign_award_7_bg).performClick();
        Host.settle(2000);
        assertEquals("连续签到7天才可领取", LoginActivityTest.latestToast());
        // The seven-day award still refuses and the total stays at 470, so only the three-day
        // award paid out.
        assertEquals(470, user().coins);
    }

    @Test
    public void theVideoAfterSigningDoublesTheRewardAndAFailedVideoEndsInThePlainSuccess() {
        LoginActivityTest.login("13800138000", "waka123");
        SignActivity screen = open();
        sign(screen);

        // Doubling adds the sign's 10 coins again, taking 270 to 280, through exactly one surprise
        // request.
        screen.findViewById(R.id.view_double_reward_gif_btn).performClick();
        Host.settle(5000);

        assertEquals(280, user().coins);
        assertEquals(1, StubServer.get().requests("api/act/coin/surprise").size());
        assertTrue(dialogMessage().startsWith("翻倍成功，您有280"));
        // The ad prompt is hidden once the double has been paid.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_sign_ad_prompt).getVisibility());

        // the next day's double, with a video that does not load
        ShadowDialog.getLatestDialog().dismiss();
        // With the property set, the video fails to load, so the double path falls back instead of
        // paying.
        System.setProperty("ad.video", "fail");
        // Showing the double view by hand lets its button be tapped a second time within one test.
        screen.findViewById(R.id.activity_sign_double_reward_view).setVisibility(View.VISIBLE);
        screen.findViewById(R.id.view_double_reward_gif_btn).performClick();
        Host.settle(3000);
        assertEquals("任务加载失败~", LoginActivityTest.latestToast());
        // The fallback is the plain success dialog, and the coins stay at 280.
        assertTrue(dialogMessage().startsWith("签到成功"));
        assertEquals(280, user().coins);
    }

    @Test
    public void cancellingTheSuccessDialogOffersThreeShopCouponsThatMyCouponsKeeps() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        LoginActivityTest.login("13800138000", "waka123");
        SignActivity screen = openFromHomeTitle();
        sign(screen);
        screen.findViewById(R.id.view_double_reward_close).performClick();
        // The negative button on the success dialog brings up the shop coupon offers checked
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_negative).performClick();
        Host.settle(1000);

        // the third to fifth of Beijing's featured shops
        List<String> texts = Host.texts(screen.findViewById(R.id.activity_sign_root));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("家乐福", "巴奴毛肚火锅", "万达影城")));
        Host.clickText(screen.findViewById(R.id.activity_sign_root), "查看我的优惠券");
        // The coupons link starts an activity; Host.run runs the intent Robolectric recorded so
        // that its list can be read.
        Activity coupons = Host.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertTrue(coupons instanceof DiscountCouponActivity);
        List<String> shown = Host.texts(coupons.findViewById(R.id.activity_discount_coupon_recycler));
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("家乐福", "巴奴毛肚火锅", "万达影城")));
        // Once the link has been followed, it is no longer shown on the sign page.
        assertFalse(Host.texts(screen.findViewById(R.id.activity_sign_root)).contains("查看我的优惠券"));
    }

    @Test
    public void aGuestIsSentToLogIn() {
        SignActivity screen = open();

        sign(screen);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CheckPhoneActivity.class.getName(), next.getComponent().getClassName());
        // No sign request reached the server, so the guest is turned away by the page before any
        // call.
        assertTrue(StubServer.get().requests("api/act/sign").isEmpty());
    }

    /**
     * Every child of the task container is cast to CoinTaskView, so any other kind of child fails
     * the cast. The first row showing the given text wins, and a missing task fails the test with
     * its name.
     */
    private static CoinTaskView task(SignActivity screen, String name) {
        android.view.ViewGroup container = screen.findViewById(R.id.activity_sign_task_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            CoinTaskView row = (CoinTaskView) container.getChildAt(i);
            if (Host.findText(row, name) != null) {
                return row;
            }
        }
        throw new AssertionError("no task " + name);
    }

    /**
     * Clicks the row's button, settles, and returns the next recorded start, or null when the tap
     * started nothing; reading it removes it, so the next tap's start is read fresh.
     */
    private static Intent tap(CoinTaskView row) {
        row.findViewById(R.id.item_sign_coin_task_btn).performClick();
        Host.settle(5000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theRulesThePlanetBannerAndEachCoinTaskOpenWhatTheyName() {
        LoginActivityTest.login("13800138000", "waka123");
        SignActivity screen = open();
        screen.findViewById(R.id.activity_sign_rule).performClick();
        // No settle is needed between click and check: the rule and banner starts are recorded as
        // soon as the click runs.
        assertEquals(SignRuleActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.activity_sign_banner).performClick();
        assertEquals(WaKaDayActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        Intent newer = tap(task(screen, "新手任务"));
        assertEquals(DiscountCouponActivity.class.getName(), newer.getComponent().getClassName());
        // The newcomer task opens the coupons page with its draw extra set to true.
        assertTrue(newer.getBooleanExtra(DiscountCouponActivity.EXTRA_DRAW_IQY, false));
        assertEquals(BankSelectActivity.class.getName(), tap(task(screen, "关注银行")).getComponent().getClassName());
        Intent share = tap(task(screen, "分享优惠"));
        // The share task opens a web page under the stub server's base URL for promotion detail 1.
        assertEquals(StubServer.get().baseUrl() + "/app-embed/promotion.html#/detail/1", share.getStringExtra(WebViewActivity.EXTRA_URL));

        // The video task's started intent is ignored; only its coin reward and its prompt are
        // checked.
        tap(task(screen, "看视频领咖豆"));
        // 260 + 10: the video task pays 10 coins, with no sign made in this test.
        assertEquals(260 + 10, user().coins);
        assertEquals("+10咖豆奖励你\n前往“咖豆星球”查看吧", text(screen, R.id.view_ad_prompt_text));
        // the next video waits for the task's interval
        assertFalse(task(screen, "看视频领咖豆").findViewById(R.id.item_sign_coin_task_btn).isEnabled());
    }
}
