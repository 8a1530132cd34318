/*
 * Robolectric tests of the lottery day page, opened the way ActUtil opens it and checked against
 * the stub server's store of draws. Drawn codes are read back from the store under
 * LocalDate.now(), so a draw counts only if it is recorded under the current date. The tests cover
 * the header's countdown and previous winner, one code per day, and a guest who logs in partway
 * through a draw. They also cover the video reward, the nearby food list with sharing, and the
 * record page of past codes.
 */
package com.melmevio.waka.page.wakaday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.page.account.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import stub.host.Host;
import stub.server.Store;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WaKaDayActivityTest {

    private static Store.User user() {
        return StubServer.get().store().userByToken(AccountUtil.getToken(RuntimeEnvironment.getApplication()));
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The lottery day as ActUtil opens it (the sign page's banner)
     */
    private static Activity open() {
        // ActUtil records a start, and the next recorded intent is then run as the page.
        ActUtil.openLottery(RuntimeEnvironment.getApplication(), null, null, null);
        return Host.run(next());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> codesDrawn() {
        List<JsonObject> draws = StubServer.get().store().lotteryDraws(LocalDate.now());
        // A null list from the store, meaning no draw on that date, becomes an empty list;
        // otherwise each draw's code field is collected in order.
        return draws == null ? Arrays.<String>asList() : Arrays.asList(draws.stream().map(d -> d.get("code").getAsString()).toArray(String[]::new));
    }

    @Test
    public void theDayCountsDownToItsDrawAndGivesOneCodeADay() {
        LoginActivityTest.login("13800138000", "waka123");
        Activity screen = open();
        assertEquals("第6期", text(screen, R.id.header_waka_day_content_periods_num));
        // The day count is fixed at 0 and every other unit has two digits, for example "0天 05小时
        // 12分 09秒", so less than a day remains before the draw.
        assertTrue(text(screen, R.id.header_waka_day_content_remain_time).matches("0天 \\d\\d小时 \\d\\d分 \\d\\d秒"));
        // 小卡 won yesterday
        assertEquals("恭喜中奖！上期中奖秘钥: WK35821", text(screen, R.id.header_waka_day_content_prev_result));
        assertTrue(Host.texts(screen.findViewById(R.id.activity_waka_day_recycler_view)).contains("您还没领过幸运秘钥哦~"));

        screen.findViewById(R.id.header_waka_day_content_draw_btn).performClick();
        Host.settle(5000);

        List<String> codes = codesDrawn();
        // One click gives exactly one code.
        assertEquals(1, codes.size());
        assertEquals("恭喜获得幸运秘钥：" + codes.get(0), text(screen, R.id.view_ad_prompt_text));
        assertTrue(Host.texts(screen.findViewById(R.id.activity_waka_day_recycler_view)).contains(codes.get(0)));
        // The draw button is disabled after the day's code is given.
        assertFalse(screen.findViewById(R.id.header_waka_day_content_draw_btn).isEnabled());
    }

    @Test
    public void aGuestLogsInBeforeTheDrawWhichThenGoesOn() {
        // Built through a controller rather than Host.run, so the test can pause and resume it
        // around the login.
        ActivityController<WaKaDayActivity> controller = Robolectric.buildActivity(WaKaDayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WaKaDayActivity.class)).setup();
        Host.settle(5000);

        controller.get().findViewById(R.id.header_waka_day_content_draw_btn).performClick();
        assertEquals(CheckPhoneActivity.class.getName(), next().getComponent().getClassName());
        // A guest's click opens the phone check and records no draw.
        assertTrue(codesDrawn().isEmpty());
        controller.pause();
        LoginActivityTest.login("13800138000", "waka123");
        // Resuming after login carries on the draw the guest started, and the draw is made for the
        // account that logged in.
        controller.resume();
        Host.settle(5000);

        assertEquals(1, codesDrawn().size());
        assertEquals(user().id, StubServer.get().store().lotteryDraws(LocalDate.now()).get(0).get("userId").getAsLong());
    }

    @Test
    public void theVideoRewardReloadsTheDay() {
        LoginActivityTest.login("13800138000", "waka123");
        Activity screen = open();
        // Home requests are counted after opening, so the check below sees only the reload the
        // reward causes.
        int homes = StubServer.get().requests("api/act/wakaday/home").size();

        screen.findViewById(R.id.header_waka_day_ad_clickable).performClick();
        Host.settle(5000);

        // The reward goes through the surprise endpoint with idtifi AD_REWARD and pays 10 coins,
        // taking 260 to 270.
        assertEquals("AD_REWARD", StubServer.get().lastRequest("api/act/coin/surprise").getAsJsonObject("body").get("idtifi").getAsString());
        assertEquals(270, user().coins);
        // Exactly one more home request: the page reloads once after the reward.
        assertEquals(homes + 1, StubServer.get().requests("api/act/wakaday/home").size());
    }

    @Test
    public void theNearbyShopsAreTheCitysFoodAndTheDayIsShared() {
        LoginActivityTest.login("13800138000", "waka123");
        Activity screen = open();

        List<String> texts = Host.texts(screen.findViewById(R.id.activity_waka_day_recycler_view));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("附近美食优惠", "小龙坎火锅", "巴奴毛肚火锅")));
        // A shop the sign page offers among its coupons is absent from this food list.
        assertFalse(texts.contains("家乐福"));
        JsonObject search = StubServer.get().lastRequest("waka/search/api/search/shop");
        // The search request filters by first category.
        assertTrue(search.toString(), search.toString().contains("firstCategoryIds"));

        screen.findViewById(R.id.activity_waka_day_share).performClick();
        Host.settle(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The share tap opens a dialog whose timeline share option is on screen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fragment_share_wx_timeline).isShown());
    }

    @Test
    public void thePastCodesShowTheWinnersAndMine() {
        LoginActivityTest.login("13800138000", "waka123");
        Activity screen = open();
        screen.findViewById(R.id.header_waka_day_standings_recode_btn).performClick();
        Activity record = Host.run(next());

        assertTrue(record instanceof WakaDayRecordActivity);
        assertEquals("上期中奖秘钥：WK35821", text(record, R.id.activity_waka_day_record_prev_win_code));
        // Compared as one list, so both the order and the count of codes matter: two past winners
        // under the first heading, then five lucky codes under the second, with both winners among
        // them.
        assertEquals(Arrays.asList("往期中奖秘钥", "WK35821", "WK67240", "往期幸运秘钥", "WK35821", "WK80417", "WK12593", "WK67240", "WK09356"),
                Host.texts(record.findViewById(R.id.activity_waka_day_record_content_container)));
    }
}
