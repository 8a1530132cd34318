/*
 * Robolectric tests of sharing, from a promotion web page through its JavaScript bridge and from
 * the mine tab. Each test starts as a later launch with the home open and the web page shown.
 * Results are read from the stub server's recorded requests, the next started activity and the
 * latest toast.
 */
package com.melmevio.waka.common.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.webview.WebJsObjectImpl;
import com.melmevio.waka.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.host.Host;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private Activity page;
    private WebJsObjectImpl bridge;

    @Before
    public void aPromotionPage() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).incrementLaunchTimes(ScreenUtil.getVersionCode());
        Host.settle(5000);
        Activity main = Host.run(Host.launcher());
        WebViewActivity.start(main, StubServer.get().baseUrl() + "/app-embed/promotion.html#/detail/1", (String) null);
        page = Host.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WebView web = page.findViewById(R.id.webview_webview);
        // The bridge is the object the web view registered under
        // WebViewActivity.JS_INTERFACE_NAME, so the tests call it as the page's script would.
        bridge = (WebJsObjectImpl) shadowOf(web).getJavascriptInterface(WebViewActivity.JS_INTERFACE_NAME);
    }

    private static boolean asked(String path) {
        // True once the stub server has recorded at least one request for the path.
        return !StubServer.get().requests(path).isEmpty();
    }

    @Test
    public void thePagesShareButtonSendsTheWebPageToWeChatThroughItsSdk() throws Exception {
        // A default item with title, description, image and page address makes the page's share
        // button visible.
        bridge.showShareButton("{\"defaultItem\":{\"wakaShareType\":0,\"title\":\"小龙坎火锅\",\"description\":\"工商银行满100减10\","
                + "\"imageUrl\":\"" + StubServer.get().baseUrl() + "/img/branch_1.png\",\"webPageUrl\":\"" + StubServer.get().baseUrl()
                + "/app-embed/promotion.html#/detail/1\"}}");
        Host.settle(500);
        View share = page.findViewById(R.id.webview_share);
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        Host.settle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_fragment_share_wx).performClick();
        Host.settle(500);
        assertFalse(dialog.isShowing());

        // the thumbnail comes from the page's image, within the SDK's size, so the SDK hands the
        // page to WeChat, and the app shows no error
        for (int i = 0; i < 50 && !asked("img/branch_1.png"); i++) {
            Thread.sleep(100);
        }
        // The image is fetched off the test thread, so the loop above polls up to 50 times 100 ms,
        // about 5 s; this wait and settle then let the hand-over to WeChat finish.
        Thread.sleep(500);
        Host.settle(500);
        assertTrue(asked("img/branch_1.png"));
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingWithoutDataAsksThePageAndInvalidDataShowsTheMessage() {
        // Text that is not share data makes the bridge ask the page to pass the shareData
        // element's content to parseShareData.
        bridge.share("not share data");
        Host.settle(500);
        assertEquals("javascript:window.waka.parseShareData(document.getElementsByTagName('shareData')[0].innerHTML);",
                shadowOf((WebView) page.findViewById(R.id.webview_webview)).getLastLoadedUrl());

        // An empty object is rejected with the error toast.
        bridge.parseShareData("{}");
        Host.settle(500);
        assertEquals("分享数据错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMineTabSharesTheAppsPicture() throws Exception {
        // The tab with id main_tab_3 opens the page that holds the share item.
        Activity main = Host.run(Host.launcher());
        main.findViewById(R.id.main_tab_3).performClick();
        Host.settle(5000);
        main.findViewById(R.id.fragment_mine_item_share).performClick();
        Host.settle(500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Index 1 of the dialog's texts is the timeline choice's label.
        assertEquals("朋友圈", Host.texts(dialog.getWindow().getDecorView()).get(1));

        // the picture and its thumbnail come from the static host, and go on to WeChat's SDK
        dialog.findViewById(R.id.dialog_fragment_share_wx_timeline).performClick();
        // Wait for the thumbnail request; afterwards both the picture and the thumbnail must have
        // been asked for.
        for (int i = 0; i < 50 && !asked("image/share/app_share_thumb.png"); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        Host.settle(500);
        assertTrue(asked("image/share/app_share.png"));
        assertTrue(asked("image/share/app_share_thumb.png"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
