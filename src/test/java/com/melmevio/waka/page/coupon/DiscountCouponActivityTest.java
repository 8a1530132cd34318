/*
 * Robolectric tests of the discount-coupon list that the newcomer task opens, run against a stub
 * server whose store holds the logged-in user's prize records and coins. Each test logs in first,
 * because user() finds the stub user by the token that login stores. newerTask() then starts the
 * task and runs the activity it requested. The first test checks that the prize is drawn once and
 * listed ahead of a locally kept shop coupon. The second follows the prize into its detail screen
 * and exchanges it for coins.
 */
package com.melmevio.waka.page.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.common.HostConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.common.util.ShopCouponManager;
import com.melmevio.waka.entities.model.coupon.DiscountCoupon;
import com.melmevio.waka.page.account.LoginActivityTest;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.host.Host;
import stub.server.Store;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class DiscountCouponActivityTest {

    /**
     * Reads the stub server's record for whoever is logged in at the moment, so it only works
     * after a login; what the app's requests changed in the store is visible here at once.
     */
    private static Store.User user() {
        return StubServer.get().store().userByToken(AccountUtil.getToken(RuntimeEnvironment.getApplication()));
    }

    /**
     * Takes the next activity start the application requested; each call consumes one, so calls
     * must follow the starts in the order they happened.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * My coupons as the newcomer task opens them: the prize is drawn first
     */
    private static Activity newerTask() {
        ActUtil.openNewerTask(RuntimeEnvironment.getApplication());
        // Runs the activity from the intent the task just requested, so no earlier start may be
        // left unread.
        return Host.run(next());
    }

    /**
     * Returns the texts of the recycler's rows in display order, so a whole card can be compared
     * field by field.
     */
    private static List<String> coupons(Activity screen) {
        return Host.texts(screen.findViewById(R.id.activity_discount_coupon_recycler));
    }

    @Test
    public void theNewcomerPrizeIsDrawnOnceAndListedWithTheKeptShopCoupons() {
        LoginActivityTest.login("13800138000", "waka123");
        ArrayList<DiscountCoupon> kept = new ArrayList<>();
        kept.add(new DiscountCoupon(1001, "小龙坎火锅", "工商银行信用卡满100减10", "8", null));
        // The shop coupon is stored before the screen opens, so the list built on opening shows it
        // together with the drawn prize.
        ShopCouponManager.getInstance(RuntimeEnvironment.getApplication()).addShopCoupons(kept);

        Activity screen = newerTask();

        // The first record exists only because opening the screen drew the prize.
        JsonObject prize = user().prizeRecords.get(0);
        assertEquals(1, prize.get("prizeId").getAsInt());
        // Four texts per card: value, name, validity (built from the server's endTime) and action;
        // the prize card comes first, then the kept coupon with its "8" rendered as "8折".
        assertEquals(Arrays.asList("0元", "视频会员月卡", "有效期至" + prize.get("endTime").getAsString(), "去使用",
                "8折", "小龙坎火锅", "工商银行信用卡满100减10", "去使用"), coupons(screen));
        // the value's first character is the larger
        TextView value = Host.findText(screen.findViewById(R.id.activity_discount_coupon_recycler), "8折");
        // Only spans over character 0 are fetched; a size span there larger than the view's base
        // size shows the leading digit is enlarged.
        AbsoluteSizeSpan first = ((Spanned) value.getText()).getSpans(0, 1, AbsoluteSizeSpan.class)[0];
        assertTrue(first.getSize() > value.getTextSize());

        // a second draw is refused, and the list still loads
        Activity again = newerTask();
        // The refusal arrives as this toast, no second record is added, and the screen still lists
        // the earlier prize.
        assertEquals("新手奖品已经领过了", LoginActivityTest.latestToast());
        assertEquals(1, user().prizeRecords.size());
        assertTrue(coupons(again).contains("视频会员月卡"));

        Host.clickText(again.findViewById(R.id.activity_discount_coupon_recycler), "小龙坎火锅");
        // A tapped shop coupon opens a web view on the shop URL followed by the coupon's id, 1001
        // here.
        assertEquals(HostConfig.SHOP_URL + 1001, next().getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void aDrawnPrizeIsExchangedForItsCoinsOnce() {
        LoginActivityTest.login("13800138000", "waka123");
        Activity list = newerTask();
        Host.clickText(list.findViewById(R.id.activity_discount_coupon_recycler), "视频会员月卡");
        Activity detail = Host.run(next());
        // The prize card leads to this detail activity, not to a web page.
        assertTrue(detail instanceof IQYCouponDetailActivity);
        TextView exchange = detail.findViewById(R.id.exchange_btn);
        // The stub user starts with 260 coins and the prize costs 100, so the exchange is
        // affordable and the button starts enabled.
        assertEquals("100", ((TextView) detail.findViewById(R.id.exchange_coin)).getText().toString());
        assertEquals("260", ((TextView) detail.findViewById(R.id.current_coin)).getText().toString());
        assertEquals("咖豆兑换", exchange.getText().toString());
        assertTrue(exchange.isEnabled());

        exchange.performClick();
        // Gives the exchange request and its reply time to complete before the store is checked.
        Host.settle(5000);

        // 260 - 100 = 160: the server took the cost and marked the record as drawn, and the app
        // then opened the result page.
        assertEquals(160, user().coins);
        assertTrue(user().prizeRecords.get(0).get("draw").getAsBoolean());
        assertEquals(HostConfig.EXCHANGE_RESULT_URL, next().getStringExtra(WebViewActivity.EXTRA_URL));
        // After the exchange the button is relabelled and disabled, and the balance shown matches
        // the server's 160.
        assertEquals("已兑换", exchange.getText().toString());
        assertFalse(exchange.isEnabled());
        assertEquals("160", ((TextView) detail.findViewById(R.id.current_coin)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_iqy_coupon_detail_content).getVisibility());
    }
}
