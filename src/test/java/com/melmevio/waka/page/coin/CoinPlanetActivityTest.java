/*
 * Robolectric tests of the coin planet and its pages, run against the stub server's user record.
 * They open the planet from the home title and pick a coin, then buy the coin envelope with enough
 * coins and with too few. They also exchange a prize with coins equal to its price, take the gift
 * and the video task, and list the tasks with their states. The tests set the user's coins in the
 * store before acting, and then check both the store and the screen.
 */
package com.melmevio.waka.page.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.HostConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.entities.model.coin.CoinItem;
import com.melmevio.waka.page.account.LoginActivityTest;
import com.melmevio.waka.page.coupon.IQYCouponDetailActivity;
import com.melmevio.waka.page.sign.SignRuleActivity;
import com.melmevio.waka.view.home.HomeTitleView;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.host.Host;
import stub.server.Store;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CoinPlanetActivityTest {

    /**
     * Finds the stub store's user by the token the app saved at login, so reads and writes hit the
     * server-side record that the requests change.
     */
    private static Store.User user() {
        return StubServer.get().store().userByToken(AccountUtil.getToken(RuntimeEnvironment.getApplication()));
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String mineCoin(Activity planet) {
        return ((TextView) planet.findViewById(R.id.header_coin_planet_mine_coin_count)).getText().toString();
    }

    private static List<String> list(Activity planet) {
        return Host.texts(planet.findViewById(R.id.activity_coin_planet_recycler));
    }

    /**
     * The coin planet as ActUtil opens it, e.g. from the home title's exchange button
     */
    private static CoinPlanetActivity openPlanet(boolean gotoTask) {
        ActUtil.launch(RuntimeEnvironment.getApplication(), null, !gotoTask, gotoTask);
        return (CoinPlanetActivity) Host.run(next());
    }

    @Test
    public void theHomeTitlesExchangeOpensThePlanetWherePickingACoinAddsItToTheTotal() {
        LoginActivityTest.login("13800138000", "waka123");
        // the home title as a page shows it
        Activity page = Host.run(new Intent(RuntimeEnvironment.getApplication(), SignRuleActivity.class));
        // The home title view is built on another page only to host it; its exchange button starts
        // the planet with EXTRA_GOTO_EXCHANGE set.
        new HomeTitleView(page).findViewById(R.id.view_home_title_float_coin_exchange).performClick();
        Intent intent = next();
        assertTrue(intent.getBooleanExtra(CoinPlanetActivity.EXTRA_GOTO_EXCHANGE, false));
        Activity planet = Host.run(intent);
        // The logged-in user starts with 260 coins.
        assertEquals("260", mineCoin(planet));
        assertTrue(list(planet).containsAll(java.util.Arrays.asList("最高888咖豆", "视频会员月卡", "300咖豆", "去赚咖豆")));
        // too few coins for a prize: its row leads to the tasks
        Host.clickText(planet.findViewById(R.id.activity_coin_planet_recycler), "去赚咖豆");
        assertTrue(list(planet).contains("看视频领咖豆"));

        View slot = null;
        for (int i = 1; i <= 8 && slot == null; i++) {
            // The eight coin slots are found by resource name; the one tagged with coin id c3 is
            // picked, and if none matches, slot stays null and the click below throws.
            View coin = planet.findViewById(planet.getResources().getIdentifier("header_coin_planet_coin_" + i, "id", planet.getPackageName()));
            if (coin.getTag() instanceof CoinItem && ((CoinItem) coin.getTag()).getCoinId().equals("c3")) {
                slot = coin;
            }
        }
        slot.performClick();
        Host.settle(3000);

        // Picking c3 adds 88: 260 + 88 = 348, in the store and in the header.
        assertEquals(260 + 88, user().coins);
        assertEquals("348", mineCoin(planet));
        assertEquals("c3", StubServer.get().lastRequest("api/act/coin/pick").getAsJsonObject("body").get("coinId").getAsString());

        planet.findViewById(R.id.header_coin_planet_btn_strategy).performClick();
        assertEquals(HostConfig.COIN_STRATEGY_URL, next().getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void theEnvelopeIsBoughtWithCoinsWhileInStockAndRefusedWithTooFew() {
        LoginActivityTest.login("13800138000", "waka123");
        Activity planet = openPlanet(false);
        Host.clickText(planet.findViewById(R.id.activity_coin_planet_recycler), "最高888咖豆");
        Activity detail = Host.run(next());
        assertTrue(detail instanceof CoinEnvelopeDetailActivity);
        TextView draw = detail.findViewById(R.id.activity_coin_envelope_detail_draw);
        assertEquals("立即抢兑", draw.getText().toString());

        // With 30 coins, below the cost of 50, the draw is refused and no coins are taken.
        user().coins = 30;
        draw.performClick();
        Host.settle(3000);
        assertEquals("咖豆不足50，快去做任务赚咖豆吧~", LoginActivityTest.latestToast());
        assertEquals(30, user().coins);

        user().coins = 260;
        draw.performClick();
        Host.settle(3000);

        assertEquals("抢兑成功，1元已存入钱包~", LoginActivityTest.latestToast());
        // With 260 coins the draw costs 50, leaving 210, and puts money into the balance, which is
        // compared with a small tolerance because it is a double.
        assertEquals(210, user().coins);
        assertEquals(129.5, user().balance, 0.001);
        // After a draw the button shows that today's draw is taken and is disabled.
        assertEquals("今日已领，明日再来！", draw.getText().toString());
        assertFalse(draw.isEnabled());
        // the planet hears of the draw and reloads
        assertTrue(list(planet).containsAll(java.util.Arrays.asList("剩余：99份", "已抢")));
    }

    @Test
    public void coinsEqualToAPrizesPriceExchangeItFromItsRowAndItsDetail() {
        LoginActivityTest.login("13800138000", "waka123");
        // 200 coins is exactly the price of the prize used below.
        user().coins = 200;
        Activity planet = openPlanet(false);
        // The row is two parents up from the prize's text view, so this depends on the item
        // layout's nesting.
        View row = (View) Host.findText(planet.findViewById(R.id.activity_coin_planet_recycler), "咖啡兑换券").getParent().getParent();
        TextView button = row.findViewById(R.id.item_coin_exchange_btn);
        assertEquals("兑换", button.getText().toString());

        button.performClick();
        Activity detail = Host.run(next());
        assertTrue(detail instanceof IQYCouponDetailActivity);
        TextView exchange = detail.findViewById(R.id.exchange_btn);
        assertEquals("200", ((TextView) detail.findViewById(R.id.exchange_coin)).getText().toString());
        assertEquals("200", ((TextView) detail.findViewById(R.id.current_coin)).getText().toString());
        assertTrue("the exchange button is disabled with coins equal to the price", exchange.isEnabled());

        exchange.performClick();
        Host.settle(5000);

        // Exchanging spends all 200 coins: 200 − 200 = 0.
        assertEquals(0, user().coins);
        assertEquals("0", ((TextView) detail.findViewById(R.id.current_coin)).getText().toString());
    }

    @Test
    public void theGiftAndTheVideoTaskEachRewardTheUsersCoins() {
        LoginActivityTest.login("13800138000", "waka123");
        Activity planet = openPlanet(true);
        assertTrue(list(planet).contains("看视频领咖豆"));
        View gift = planet.findViewById(R.id.header_coin_planet_gift);
        assertTrue(gift.isEnabled());

        gift.performClick();
        Host.settle(5000);

        // The gift adds 10 coins, 260 to 270, and then disables itself.
        assertEquals(270, user().coins);
        assertEquals("270", mineCoin(planet));
        // the next gift waits for the task's interval
        assertFalse(gift.isEnabled());

        View row = (View) Host.findText(planet.findViewById(R.id.activity_coin_planet_recycler), "看视频领咖豆").getParent();
        // Climbs parents from the task's text until the CoinTaskView row, whose button runs the
        // video task.
        while (!(row instanceof com.melmevio.waka.view.sign.CoinTaskView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.item_sign_coin_task_btn).performClick();
        Host.settle(5000);
        // The video task adds another 10: 270 to 280.
        assertEquals(280, user().coins);
    }

    @Test
    public void theTaskListShowsEachTaskWithItsState() {
        LoginActivityTest.login("13800138000", "waka123");
        // Adding bank 1 to the user's followed banks makes the follow-a-bank task show as done.
        user().banks.add(1);
        Activity tasks = Host.run(new Intent(RuntimeEnvironment.getApplication(), CoinTasksActivity.class));

        List<String> texts = Host.texts(tasks.findViewById(R.id.activity_coin_tasks_recycler_view));
        // Each task row gives its title, reward, description and state in that order; the video
        // task also has an extra label after its title.
        assertEquals(java.util.Arrays.asList("新手任务", "+88咖豆", "领取新手奖品", "去完成",
                "关注银行", "+50咖豆", "关注一家银行", "已完成",
                "看视频领咖豆", "视频", "+10咖豆", "每天5次，两次间隔60秒", "去完成",
                "分享优惠", "+20咖豆", "分享一条优惠给好友", "去完成"), texts);
    }
}
