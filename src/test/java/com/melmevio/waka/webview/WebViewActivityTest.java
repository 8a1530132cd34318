package com.melmevio.waka.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.page.account.LoginActivityTest;
import com.melmevio.waka.view.home.HomeBanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class WebViewActivityTest {
    private Activity main;

    @Before
    public void fromTheMainScreen() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        Host.settle(5000);
        main = Host.run(Host.launcher());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static WebView webView(Activity page) {
        return page.findViewById(R.id.webview_webview);
    }

    static WebJsObjectImpl bridge(Activity page) {
        return (WebJsObjectImpl) shadowOf(webView(page)).getJavascriptInterface(WebViewActivity.JS_INTERFACE_NAME);
    }

    @Test
    public void theAboutPageLoadsFromTheEmbedHostWithThePagesTitle() {
        main.findViewById(R.id.main_tab_3).performClick();
        Host.settle(5000);
        main.findViewById(R.id.fragment_mine_item_about).performClick();
        Activity page = Host.run(nextStarted());

        assertEquals(StubServer.get().baseUrl() + "/app-embed/about.html", shadowOf(webView(page)).getLastLoadedUrl());
        shadowOf(webView(page)).getWebChromeClient().onReceivedTitle(webView(page), "关于挖咖");
        assertEquals("关于挖咖", text(page, R.id.nav_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.nav_back).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.nav_close).getVisibility());
        page.findViewById(R.id.nav_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aHomeBannerOpensItsPage() {
        HomeBanner banner = find(main.findViewById(R.id.fragment_main_recycler_view), HomeBanner.class);
        banner.getViewPager().getChildAt(0).performClick();

        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(WebViewActivity.EXTRA_URL).startsWith(StubServer.get().baseUrl() + "/app-embed/promotion.html#/activity/"));
    }

    @Test
    public void theUrlMarkersRouteToAPageLoginOrTheSystem() {
        String page = StubServer.get().baseUrl() + "/app-embed/promotion.html?id=1";

        WebViewActivity.start(main, page + "&waka=" + UrlParamFilter.TOKEN_WEBVIEW, (String) null);
        assertEquals(page, nextStarted().getStringExtra(WebViewActivity.EXTRA_URL));

        WebViewActivity.start(main, page + "&waka=" + UrlParamFilter.TOKEN_REGISTER_CHECK, (String) null);
        Intent check = nextStarted();
        assertEquals(CheckPhoneActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(WebViewActivity.class, check.getSerializableExtra("targetActivity"));
        assertEquals(page, check.getBundleExtra("targetActivityBundle").getString(WebViewActivity.EXTRA_URL));

        WebViewActivity.start(main, page + "&waka=" + UrlParamFilter.TOKEN_NATIVE, (String) null);
        Intent system = nextStarted();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals(page, system.getDataString());

        WebViewActivity.start(main, page + "&waka=" + UrlParamFilter.TOKEN_ERROR, (String) null);
        assertNull(nextStarted());
        assertEquals("url参数使用不规范", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMarkerAsTheFirstParameterLeavesThePageItsOtherParameters() {
        String page = StubServer.get().baseUrl() + "/app-embed/promotion.html";

        WebViewActivity.start(main, page + "?waka=" + UrlParamFilter.TOKEN_WEBVIEW + "&id=1", (String) null);
        Activity opened = Host.run(nextStarted());

        assertEquals(page + "?id=1", opened.getIntent().getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals(page + "?id=1", shadowOf(webView(opened)).getLastLoadedUrl());
    }

    @Test
    public void theBridgeAnswersThePagesQuestionsAndOpensLoginThenReloads() throws Exception {
        WebViewActivity.start(main, StubServer.get().baseUrl() + "/app-embed/promotion.html#/detail/1", (String) null);
        Activity page = Host.run(nextStarted());
        WebJsObjectImpl bridge = bridge(page);

        assertEquals(AccountUtil.getToken(page), bridge.getToken());
        assertEquals(ScreenUtil.getVersionName(), new JSONObject(bridge.getVersion()).getString("versionName"));
        JSONObject location = new JSONObject(bridge.getLocation());
        assertEquals("北京", location.getString("city"));
        assertEquals(39.915119, location.getDouble("userLat"), 1e-6);
        assertFalse(bridge.isRegister());

        // a guest's link that needs login opens once the user has logged in
        String link = StubServer.get().baseUrl() + "/app-embed/coupon.html";
        bridge.openUrl(link, true);
        Host.settle(1000);
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CheckPhoneActivity.class.getName(), login.intent.getComponent().getClassName());
        LoginActivityTest.login("13800138000", "waka123");
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(link, shadowOf(webView(page)).getLastLoadedUrl());

        bridge.openLogin();
        Host.settle(1000);
        login = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, null);

        assertEquals(1, shadowOf(webView(page)).getReloadInvocations());
        assertTrue(bridge.isRegister());
        assertEquals(AccountUtil.getToken(page), bridge.getToken());
    }

    @Test
    public void thePageSetsItsTitleOptionAndOpensUrlsAndPages() {
        String base = StubServer.get().baseUrl() + "/app-embed/";
        WebViewActivity.start(main, base + "promotion.html#/detail/1", (String) null);
        Activity page = Host.run(nextStarted());
        WebJsObjectImpl bridge = bridge(page);

        bridge.setTitleOption("规则", base + "rule.html", false);
        Host.settle(500);
        assertEquals("规则", text(page, R.id.webview_title_right_option));
        page.findViewById(R.id.webview_title_right_option).performClick();
        assertEquals(base + "rule.html", shadowOf(webView(page)).getLastLoadedUrl());

        bridge.openUrl(base + "list.html");
        Host.settle(500);
        assertEquals(base + "list.html", shadowOf(webView(page)).getLastLoadedUrl());

        bridge.openPage(base + "detail.html");
        Host.settle(500);
        Intent opened = nextStarted();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(base + "detail.html", opened.getStringExtra(WebViewActivity.EXTRA_URL));

        // a marked link tapped in the page opens in a new page, and this page keeps its own
        String marked = base + "list.html?id=2&waka=" + UrlParamFilter.TOKEN_WEBVIEW;
        assertTrue(shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), marked));
        assertEquals(base + "list.html?id=2", nextStarted().getStringExtra(WebViewActivity.EXTRA_URL));
        assertFalse(shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), base + "rule.html"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
