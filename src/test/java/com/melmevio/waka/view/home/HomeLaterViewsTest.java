/*
 * Each view gets model objects that Gson parses from JSON written with single quotes. The view is
 * added to a running SignRuleActivity, settled and tapped. Starts are taken from Robolectric's
 * record one at a time through next(), so each tap's start must be consumed before the next tap is
 * checked. opened() compares the started component's class name and, when an extra key is given,
 * that extra's string form. The tests that vote or watch a bank log in first, then look in the
 * stub server's store for the change.
 */
package com.melmevio.waka.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmevio.waka.R;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.entities.model.branch.Scene;
import com.melmevio.waka.entities.model.common.Banner;
import com.melmevio.waka.entities.model.home.BankDayVo;
import com.melmevio.waka.entities.model.home.HomeActVo;
import com.melmevio.waka.entities.model.home.HomePKInfo;
import com.melmevio.waka.entities.model.home.OperationLocation;
import com.melmevio.waka.entities.model.home.PopularShop;
import com.melmevio.waka.entities.model.home.RecommendBanks;
import com.melmevio.waka.entities.model.market.Market;
import com.melmevio.waka.page.account.LoginActivityTest;
import com.melmevio.waka.page.bank.BankSelectActivity;
import com.melmevio.waka.page.branch.BranchSearchActivity;
import com.melmevio.waka.page.card.BankDetailActivity;
import com.melmevio.waka.page.market.MarketDetailActivity;
import com.melmevio.waka.page.market.MarketListActivity;
import com.melmevio.waka.page.market.MarketRankActivity;
import com.melmevio.waka.page.sign.SignRuleActivity;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import stub.host.Host;
import stub.server.StubServer;

/**
 * The later home views. No screen of the app builds them, so each is built on a page as a home
 * screen would, bound with the data the city's home data carries, and tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeLaterViewsTest {

    private static final Gson GSON = new Gson();

    private static <T> T json(String json, Type type) {
        // Every single quote becomes a double quote, so fixtures cannot hold an apostrophe. An
        // escaped quote inside a string turns into an escaped double quote: '{\'url\':…}' becomes
        // "{\"url\":…}", a JSON string that holds nested JSON.
        return GSON.fromJson(json.replace('\'', '"'), type);
    }

    private static <T> ArrayList<T> list(String json, Class<T> type) {
        // TypeToken builds an ArrayList of the given class at run time, so Gson fills the list
        // with model objects rather than maps.
        return json(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    private static Activity page() {
        // The rule page serves as a running activity that hosts the views.
        return Host.run(new Intent(RuntimeEnvironment.getApplication(), SignRuleActivity.class));
    }

    private static <V extends View> V show(Activity page, V view) {
        // The view takes full width and its content's height; the settle lets it lay out and
        // finish its loads.
        page.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Host.settle(2000);
        return view;
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void opened(Class<?> type, String extra, Object value) {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            // String.valueOf lets numeric extras compare as text, so a bank id of 1 matches "1"; a
            // missing key compares as "null".
            assertEquals(value, String.valueOf(intent.getExtras().get(extra)));
        }
    }

    @Test
    public void bankDayShowsItsBannerOperationsAndShopsAndEachTapOpensIt() {
        Activity page = page();
        BankDayView view = show(page, new BankDayView(page));
        view.bind(json("{'bankId':1,'bankName':'招商银行','imgUrl':'/img/b.png','bgColor':'#FF6A3D','bankDayOperationVos':"
                        + "[{'id':3,'target':2,'targetParam':'{\\'url\\':\\'https://m.example/op3\\'}'}]}", BankDayVo.class),
                list("[{'shopId':12,'shopName':'星巴克'}]", PopularShop.class));
        Host.settle(2000);
        assertTrue(Host.texts(view).contains("星巴克"));
        // With bank-day data present, the fallback content is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.view_home_bank_day_false_content).getVisibility());
        view.findViewById(R.id.view_home_bank_day_true_banner).performClick();
        // The banner opens the bank's detail page with bankId 1.
        opened(BankDetailActivity.class, "INTENT_EXTRA_NAME_BANK_ID", "1");
        view.findViewById(R.id.view_home_bank_day_true_operation_0).performClick();
        // The operation's URL comes from its targetParam, which is JSON nested inside the JSON.
        opened(WebViewActivity.class, WebViewActivity.EXTRA_URL, "https://m.example/op3");
        // Only one operation is given, so the second slot is kept in place but invisible.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.view_home_bank_day_true_operation_1).getVisibility());
        Host.clickText(view, "星巴克");
        // The shop tap opens a web page whose URL ends with shop id 12.
        assertTrue(next().getStringExtra(WebViewActivity.EXTRA_URL).endsWith("12"));
    }

    @Test
    public void bankDayHiddenWhileItsDataLoadsLaysTheShopsOutWhenItComes() {
        Activity page = page();
        // bind returns the view, so the empty first bind can be chained; the real data arrives in
        // a second bind.
        BankDayView view = show(page, new BankDayView(page).bind(null, null));
        view.bind(json("{'bankId':1,'bankName':'招商银行','bgColor':'#FF6A3D'}", BankDayVo.class),
                list("[{'shopId':12,'shopName':'星巴克'},{'shopId':13,'shopName':'喜茶'}]", PopularShop.class));
        Host.settle(2000);
        View shop = (View) Host.findText(view, "喜茶").getParent();
        assertTrue(shop.getWidth() > 0);
        // The late data still gets laid out: the second shop has a width and sits to the right of
        // the first.
        assertTrue(shop.getLeft() > ((View) Host.findText(view, "星巴克").getParent()).getRight());
    }

    @Test
    public void aPkVoteIsCountedOncePerUserAndItsDialogOpensThePk() {
        LoginActivityTest.login("13800138000", "waka123");
        Activity page = page();
        String pk = "{'id':7,'imgHomeUrl':'/img/pk.png','operatorInfo':{'partyA':{'operatorNumber':1},'partyB':{'operatorNumber':3}}}";
        HomeActView view = show(page, new HomeActView(page));
        // The pk starts with 1 supporter on side A and 3 on side B.
        view.setData(json(pk, HomePKInfo.class), list("[{'id':4,'target':2,'targetParam':'{\\'url\\':\\'https://m.example/act4\\'}'}]", HomeActVo.class));
        view.findViewById(R.id.view_home_act_content_pk_left_btn).performClick();
        Host.settle(5000);
        // Voting for the left side takes its count from 1 to 2.
        assertEquals("2人支持", ((TextView) view.findViewById(R.id.view_home_act_content_pk_left_num)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.view_home_act_content_pk_left_btn_selected).getVisibility());
        // The store records the value 1 for this user on pk 7.
        assertEquals(1, (int) StubServer.get().store().pkVote(7, StubServer.get().store().userByToken(AccountUtil.getToken(page)).id));
        Host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Confirming the dialog opens a web page for pk 7.
        assertTrue(next().getStringExtra(WebViewActivity.EXTRA_URL).contains("7"));
        view.findViewById(R.id.view_home_act_content_operation_0).performClick();
        opened(WebViewActivity.class, WebViewActivity.EXTRA_URL, "https://m.example/act4");

        // the same user on a fresh view: the server refuses a second vote and the view says why
        HomeActView again = show(page, new HomeActView(page));
        // A null operation list is accepted on the fresh view.
        again.setData(json(pk, HomePKInfo.class), null);
        again.findViewById(R.id.view_home_act_content_pk_right_btn).performClick();
        Host.settle(5000);
        assertEquals("你已经投过票了", ShadowToast.getTextOfLatestToast());
        // The refused vote leaves the right count at 3 rather than 4.
        assertEquals("3人支持", ((TextView) again.findViewById(R.id.view_home_act_content_pk_right_num)).getText().toString());
    }

    @Test
    public void bannerKeywordsSearchTheTappedKeywordAndEmptySlotsDoNothing() {
        Activity page = page();
        HomeBannerKeywordView view = show(page, new HomeBannerKeywordView(page));
        view.setData(list("[{'id':1,'imgUrl':'/img/a.png','url':'https://m.example/a'}]", Banner.class), new ArrayList<>(Arrays.asList("火锅", "咖啡")));
        Host.clickText(view, "咖啡");
        Intent search = next();
        assertEquals(BranchSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search option carries the tapped keyword.
        assertTrue(search.getStringExtra("EXTRA_KEY_SEARCH_CATEGORY_OPTION").contains("咖啡"));
        view.findViewById(R.id.view_home_banner_keyword_keyword_4).performClick();
        // A slot past the two keywords given starts nothing, so next returns null.
        assertNull(next());
    }

    @Test
    public void marketViewsOpenTheMarketTheListAndTheRank() {
        Activity page = page();
        ArrayList<Market> markets = list("[{'id':21,'marketFullName':'朝阳大悦城','type':1},{'id':22,'marketFullName':'西单大悦城','type':2}]", Market.class);
        HomeMarketView pager = show(page, new HomeMarketView(page, "Home", null));
        pager.setMarkets(markets);
        // The settle lets the pager lay out its pages before text is looked up in them.
        Host.settle(1000);
        Host.clickText(pager, "西单大悦城");
        // The pager opens the tapped market's detail with id 22.
        opened(MarketDetailActivity.class, "INTENT_EXTRA_NAME_MARKET_ID", "22");
        pager.findViewById(R.id.view_home_market_more).performClick();
        // A null extra key checks only the class.
        opened(MarketListActivity.class, null, null);

        HomeMarketViewFor2_0_5 row = show(page, new HomeMarketViewFor2_0_5(page, "Home", null));
        row.setMarkets(markets);
        // The row variant shows its own headings beside the markets.
        assertTrue(Host.texts(row).containsAll(Arrays.asList("已关注", "附近好店", "商场排行榜")));
        Host.clickText(row, "朝阳大悦城");
        opened(MarketDetailActivity.class, "INTENT_EXTRA_NAME_MARKET_ID", "21");
        row.findViewById(R.id.view_home_market_rank).performClick();
        opened(MarketRankActivity.class, null, null);
    }

    @Test
    public void operationLocationsShowUpToTwoAndOpenTheTappedOne() {
        Activity page = page();
        HomeOperationLocationsView view = show(page, new HomeOperationLocationsView(page, "Home", null));
        view.setLocations(list("[{'id':5,'target':1,'url':'https://m.example/op5'}]", OperationLocation.class));
        // With one location given, the second slot is invisible.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.view_home_operation_locations_2).getVisibility());
        view.findViewById(R.id.view_home_operation_locations_1).performClick();
        opened(WebViewActivity.class, WebViewActivity.EXTRA_URL, "https://m.example/op5");
        view.setLocations(null);
        // A null list hides the whole view.
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void recommendedBanksWatchABankForTheUserAndOpenTheBank() {
        LoginActivityTest.login("13800138000", "waka123");
        Activity page = page();
        HomeRecommendBanksView view = show(page, new HomeRecommendBanksView(page, "Home", null));
        view.bind(json("{'isUserBindBank':false,'recommendBanks':[{'bankId':3,'bankCode':'CCB','bankName':'中国建设银行','couponDetail':'12条优惠',"
                + "'hotBankVouchers':[{'id':31,'shopName':'东城区一店'}]},{'bankId':99,'bankName':'未知银行'}]}", RecommendBanks.class));
        Host.settle(1000);
        // The test takes child 0 of the bank pager as bank 3's page and child 1 as bank 99's,
        // which the server does not know.
        TextView watch = (TextView) ((ViewGroup) view.findViewById(R.id.view_home_recommend_bank_view_page)).getChildAt(0)
                .findViewById(R.id.item_home_recommend_bank_watch_btn);
        watch.performClick();
        Host.settle(5000);
        assertEquals("已关注", watch.getText().toString());
        // The watch succeeds on the server: the user's banks now hold 3.
        assertTrue(StubServer.get().store().userByToken(AccountUtil.getToken(page)).banks.contains(3));
        Host.clickText(view, "东城区一店");
        // The voucher shop opens a web page whose URL ends with voucher id 31.
        assertTrue(next().getStringExtra(WebViewActivity.EXTRA_URL).endsWith("31"));
        Host.clickText(view, "中国建设银行");
        opened(BankDetailActivity.class, "INTENT_EXTRA_NAME_BANK_ID", "3");
        view.findViewById(R.id.view_home_recommend_bank_add).performClick();
        // The add button opens the bank picker.
        opened(BankSelectActivity.class, null, null);

        // a bank the server does not know: the watch fails and the button stays
        TextView unknown = (TextView) ((ViewGroup) view.findViewById(R.id.view_home_recommend_bank_view_page)).getChildAt(1)
                .findViewById(R.id.item_home_recommend_bank_watch_btn);
        unknown.performClick();
        Host.settle(5000);
        assertEquals("关注失败~", ShadowToast.getTextOfLatestToast());
        // After the failed watch, the button keeps its unwatched text and the user's banks do not
        // gain 99.
        assertEquals("关注", unknown.getText().toString());
        assertFalse(StubServer.get().store().userByToken(AccountUtil.getToken(page)).banks.contains(99));
    }

    @Test
    public void scrollScenesListTheScenesAndOpenTheTappedOne() {
        Activity page = page();
        HomeScrollSceneView view = show(page, new HomeScrollSceneView(page, "Home", null));
        view.bindScenes(list("[{'id':41,'title':'约会','subTitle':'浪漫餐厅'},{'id':42,'title':'聚餐'}]", Scene.class));
        // One row per scene given.
        assertEquals(2, ((LinearLayout) view.findViewById(R.id.home_scroll_scene_content)).getChildCount());
        Host.clickText(view, "聚餐");
        // The tapped scene opens a web page whose URL ends with its id, 42.
        assertTrue(next().getStringExtra(WebViewActivity.EXTRA_URL).endsWith("42"));
    }
}
