/*
 * Robolectric tests of the brand-day screen, driven against the stub server. The first test saves
 * a manual city, then checks that the brand-day request and the branch search carry it. It then
 * has a guest tap the coupon button, which leads to the phone check, a login and a returned result
 * that claims the coupon. The second starts the screen while the server is down, then checks that
 * the failure view hides again after a tap reloads the data.
 */
package com.melmevio.waka.page.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.melmevio.waka.R;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.common.util.ShopCouponManager;
import com.melmevio.waka.entities.model.coupon.DiscountCoupon;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.page.account.LoginActivityTest;
import com.melmevio.waka.page.coupon.DiscountCouponActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.temporal.IsoFields;

import stub.host.Host;
import stub.server.StubServer;

/**
 * The tall screen qualifier lets the list lay out the header and the branch rows together, so
 * Host.texts can see them without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class BrandDayActivityTest {

    @Test
    public void theWeeksBrandHasItsCouponClaimedAfterLoginAboveTheFoodBranches() {
        Application app = RuntimeEnvironment.getApplication();
        // The city is stored before launch because the screen reads it on start; the first
        // assertion then expects the same name as the request's cityName query value.
        PreferenceHelper.getInstance(app).saveCity("北京", CityController.MODE_MANUAL);
        Activity screen = Host.run(new Intent(app, BrandDayActivity.class));
        // lastRequest returns the most recent call to that path, here the brand-day load made
        // during Host.run.
        assertEquals("北京", StubServer.get().lastRequest("waka/data/api/brand/day").getAsJsonObject("query").get("cityName").getAsString());
        // The shop search body holds firstCategoryIds as a JSON array, so it is compared as the
        // array's text "[1]".
        assertEquals("[1]", StubServer.get().lastRequest("waka/search/api/search/shop").getAsJsonObject("body").get("firstCategoryIds").toString());
        assertTrue(Host.texts(screen.findViewById(R.id.activity_brand_day_recycler_view)).containsAll(java.util.Arrays.asList("领取优惠券", "东城区一店")));

        // a guest logs in first, and the coupon is claimed on the way back
        View coupon = screen.findViewById(R.id.header_brand_day_discount_coupon_btn);
        coupon.performClick();
        // The tap must start the phone check for a result, because the screen resumes the claim
        // only when that result comes back.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CheckPhoneActivity.class.getName(), login.intent.getComponent().getClassName());
        LoginActivityTest.login("13800138000", "waka123");
        // Returning RESULT_OK with the original request intent and no data is what makes the
        // screen go on with the claim; LoginActivityTest.login has already stored the account it
        // needs.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, null);

        // the city's brands take turns by the week
        int shopId = LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) % 2 == 0 ? 1001 : 1010;
        // The first coupon in the manager's list is taken as the one just claimed.
        DiscountCoupon claimed = ShopCouponManager.getInstance(app).getDiscountCoupons().get(0);
        assertEquals(shopId, claimed.getShopId());
        assertEquals(shopId == 1001 ? "小龙坎火锅" : "海底捞火锅", claimed.getName());
        assertTrue(coupon.isSelected());
        assertEquals("领取成功!\n可以在「我的」-「优惠券」查看", LoginActivityTest.latestToast());

        // Once selected, a second tap opens the coupon list with a plain start, so the intent is
        // read from the application shadow.
        coupon.performClick();
        assertEquals(DiscountCouponActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadShowsTheFailedViewWhoseTapLoadsAgain() {
        Application app = RuntimeEnvironment.getApplication();
        Host.settle(5000);
        // The server is down only while the screen starts; the finally block restarts it even if
        // Host.run throws, so the retry below reaches a live server.
        StubServer.get().stop();
        Activity screen;
        try {
            screen = Host.run(new Intent(app, BrandDayActivity.class));
        } finally {
            StubServer.get().start();
        }
        View failed = screen.findViewById(R.id.activity_brand_day_failed_view);
        assertTrue(failed.isShown());
        // Tapping the failure text reloads the page; after settling, the failure view is hidden
        // and the list is shown.
        Host.clickText(failed, "加载失败，下拉刷新重试");
        Host.settle(5000);
        assertFalse(failed.isShown());
        assertTrue(screen.findViewById(R.id.activity_brand_day_recycler_view).isShown());
    }
}
