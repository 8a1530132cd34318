/*
 * Robolectric tests of push handling through the JPush interface: binding the registration id to
 * an alias and tags, tracing custom messages, and opening notification payloads. Each test runs as
 * a later launch. deliver broadcasts an intent as the SDK would and settles, and the stub server
 * supplies the users, the bind result and the pages.
 */
package com.melmevio.waka.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.melmevio.waka.R;
import com.melmevio.waka.SplashActivity;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.page.account.LoginActivityTest;
import com.melmevio.waka.page.main.MainActivity;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class PushTest {

    @Before
    public void laterLaunch() {
        // Raising the launch count makes each test a later launch, so the splash goes on past the
        // guide.
        PreferenceHelper.getInstance(app()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        Host.settle(5000);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Broadcasts the intent to the app as the SDK does and lets the app handle it.
     */
    private static void deliver(Intent intent) {
        // Setting the package limits the broadcast to this app's receivers.
        app().sendBroadcast(intent.setPackage(app().getPackageName()));
        Host.settle(2000);
    }

    private static Intent opened(String extra) {
        return new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra);
    }

    /**
     * The expected alias is the stub store's numeric user id for the token, as text.
     */
    private static String uid(String token) {
        return String.valueOf(StubServer.get().store().userByToken(token).id);
    }

    private static void pickCity(Activity main, String city) {
        main.findViewById(R.id.fragment_main_location).performClick();
        Host.settle(2000);
        // The city selector is the first activity started after the location tap.
        Activity select = Host.startRequested().get(0);
        Host.settle(2000);
        Host.clickText(select.findViewById(R.id.city_select_container_layout), city);
        Host.settle(5000);
    }

    @Test
    public void theRegistrationIdIsBoundToTheAliasAndTagsTheServerGivesForTheUserAndCity() {
        Activity main = Host.run(Host.launcher());
        JsonObject bind = StubServer.get().lastRequest("api/v1/push/bind");
        // The bind request carries the registration id as query parameter rid; alias and tags then
        // follow the server's answer, with a guest tag before login and a registered tag after it.
        assertEquals(JPushInterface.getRegistrationID(app()), bind.getAsJsonObject("query").get("rid").getAsString());
        assertEquals(uid(AccountUtil.getToken(app())), JPushInterface.alias());
        assertEquals(new HashSet<>(Arrays.asList("北京", "guest")), JPushInterface.tags());

        LoginActivityTest.login("13800138000", "waka123");
        assertEquals(uid(AccountUtil.getToken(app())), JPushInterface.alias());
        assertEquals(new HashSet<>(Arrays.asList("北京", "registered")), JPushInterface.tags());

        // Changing the city rebinds, replacing the city tag and keeping the account tag.
        pickCity(main, "上海");
        assertEquals(new HashSet<>(Arrays.asList("上海", "registered")), JPushInterface.tags());
    }

    @Test
    public void aBindTheServerRefusesLeavesTheBoundAlias() throws IOException {
        Activity main = Host.run(Host.launcher());
        LoginActivityTest.login("13800138000", "waka123");
        String alias = uid(AccountUtil.getToken(app()));
        // the session ends on the server
        new OkHttpClient().newCall(new Request.Builder().url(StubServer.get().baseUrl() + "/api/v1/logout")
                .header("X-Auth-Token", AccountUtil.getToken(app())).post(RequestBody.create(null, "")).build()).execute().close();

        // The direct logout call above leaves the app holding its token, so the rebind this city
        // change starts is refused and the alias stays.
        pickCity(main, "上海");

        assertEquals(alias, JPushInterface.alias());
    }

    @Test
    public void aCustomMessageIsOnlyTracedAndOpensNothing() {
        Host.run(Host.launcher());
        // Debug logging is on so the PushTrace log holds the message line.
        Logger.setDebug(true);
        String extra = "{\"landing\":\"0\",\"url\":\"" + StubServer.get().baseUrl() + "/app-embed/guide.html\"}";

        deliver(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "新优惠").putExtra(JPushInterface.EXTRA_EXTRA, extra));

        boolean traced = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushTrace")) {
            // Any log line equal to the message prefix plus the raw extra counts as traced.
            traced |= item.msg.equals("处理透传消息：" + extra);
        }
        assertTrue(traced);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void anOpenedNotificationWithLanding0OpensItsUrlThroughTheSplash() {
        Host.run(Host.launcher());
        String url = StubServer.get().baseUrl() + "/app-embed/guide.html";

        deliver(opened("{\"landing\":\"0\",\"url\":\"" + url + "\"}"));

        // Opening the notification starts the splash; running it leads on to the web view with the
        // payload's url.
        Intent splash = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Activity top = Host.run(splash);
        assertTrue(top instanceof WebViewActivity);
        assertEquals(url, top.getIntent().getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void aPayloadForAnotherUserIsDroppedAndOneForTheLoggedInUserIsHandled() {
        Host.run(Host.launcher());
        String guest = AccountUtil.getAccountInfo(app()).getUserUuid();
        LoginActivityTest.login("13800138000", "waka123");
        String me = AccountUtil.getAccountInfo(app()).getUserUuid();
        String url = StubServer.get().baseUrl() + "/app-embed/guide.html";

        // A payload addressed to the guest's uuid, sent after login, is dropped: the launch ends
        // on the home instead of the web view.
        deliver(opened("{\"landing\":\"0\",\"url\":\"" + url + "\",\"userUuid\":\"" + guest + "\"}"));
        assertTrue(Host.run(shadowOf(app()).getNextStartedActivity()) instanceof MainActivity);

        // The same payload with the logged-in user's uuid opens the url.
        deliver(opened("{\"landing\":\"0\",\"url\":\"" + url + "\",\"userUuid\":\"" + me + "\"}"));
        assertTrue(Host.run(shadowOf(app()).getNextStartedActivity()) instanceof WebViewActivity);
    }
}
