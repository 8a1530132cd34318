/*
 * Hosts one web page in a WebView with a title bar, back and close buttons, share, favourite and
 * an optional right-hand option, plus a loading indicator and a network-failure view. Callers
 * launch it through the static start methods, which pack the URL, title rules and navigation mode
 * into intent extras that onCreate unpacks; the first onResume then loads the URL. The
 * WebViewClient resets per-page buttons and state on each page start and reveals either the page
 * or the failure view when loading ends. Pages drive the buttons, login checks and back
 * interception through the "waka" JavaScript bridge, whose callbacks post view changes to the main
 * thread. LoadingHandler counts show and hide messages so the spinner disappears only after the
 * last pending hide.
 */
package com.melmevio.waka.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.component.ShareDialog;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.entities.model.share.ShareData;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.view.component.LoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 网页
 */
public class WebViewActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Name the bridge object is registered under, so page scripts reach it as window.waka;
     * loadShareData builds its script with the same name.
     */
    public static final String JS_INTERFACE_NAME = "waka";
    public static final String EXTRA_URL = "WebViewActivity.INTENT_EXTRA_URL";
    public static final String EXTRA_DEFAULT_TITLE = "WebViewActivity.INTENT_EXTRA_DEFAULT_TITLE";
    public static final String EXTRA_NAV_TYPE = "WebViewActivity.INTENT_EXTRA_NAV_TYPE";
    // 网址-标题对应表
    public static final String EXTRA_TITLE_MAP = "WebViewActivity.INTENT_EXTRA_TITLE_MAP";
    // 强制标题
    public static final String EXTRA_FORCE_TITLE = "WebViewActivity.INTENT_EXTRA_FORCE_TITLE";

    /**
     * Bit flags for which navigation buttons initListener shows; NAV_BOTH has both bits set
     * (0x03), and any value other than NAV_CLOSE or NAV_BACK, including 0 when the extra is
     * absent, shows both buttons.
     */
    public static final int NAV_CLOSE = 0x01;
    public static final int NAV_BACK = 0x02;
    public static final int NAV_BOTH = NAV_BACK | NAV_CLOSE;

    /**
     * Tag name of the page element whose inner HTML loadShareData hands to the bridge's
     * parseShareData.
     */
    private static final String SHARE_DATA_TAG = "shareData";
    private WebViewWrapper webView = null;
    protected TextView titleView = null;
    private String url = null;
    private String historyUrl = null; // 拦截返回指定url
    private String defaultTitle = null;
    private WebSettingsImpl webSettings = null;
    private WebFileChooser fileChooser;
    private LoadingView loadingView = null;
    private View netFailedView = null;
    /**
     * URL fragments registered by the page; if the activity's URL contains any non-empty one,
     * shouldShowLoading returns false.
     */
    private ArrayList<String> noLoadingUrls;
    private View favourView = null;
    private TextView rightOptionView;
    private View shareView = null;
    private int navType;
    /**
     * Set by the page through showShareButton2 or shareData and cleared at each page start; the
     * share button passes it back into shareData.
     */
    private ShareData shareData = null;
    private ShareDialog shareDialog = null;
    private boolean titleHandled = false; // 标记已经处理标题(onRecieveTitle、onPageFinished都会尝试解析标题)
    /**
     * Optional URL-to-title map; updateTitle uses the entry for the web view's current URL when no
     * forced title is set.
     */
    private HashMap<String, String> titleMap;
    private String forceTitle;

    /**
     * Set in onCreate so the first onResume loads the URL instead of checking needReload.
     */
    private boolean firstResume = false;
    private boolean needReload = false; // 页面请求刷新标记
    /**
     * URL waiting for the phone-check screen to return; onActivityResult loads and clears it.
     */
    private String pendingUrl = null;
    /**
     * Request code shared by openUrl2 and setTitleOption2 when they send an unregistered user to
     * CheckPhoneActivity.
     */
    private static final int REQUEST_CODE_REGISTER = 10001;

    /**
     * Shortcut for a page with only the back button and no title map or forced title.
     */
    public static void start(Context context, String url, String defaultTitle) {
        start(context, url, defaultTitle, NAV_BACK, null, null);
    }

    public static void start(Context context, String url, String defaultTitle, int navType) {
        start(context, url, defaultTitle, navType, null, null);
    }

    /**
     * An empty URL only shows a toast. Otherwise the URL is passed through UrlParamFilter.routeUrl
     * first; if that yields a token, no activity is started here. titleMap and forceTitle are
     * added only when non-null, so onCreate's containsKey checks leave those fields null
     * otherwise.
     */
    public static void start(Context context, String url, String defaultTitle, int navType,
                             HashMap<String, String> titleMap, String forceTitle) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(context, "url无效", 1);
        } else {
            if (UrlParamFilter.getToken(UrlParamFilter.routeUrl(context, url)) != null) {
                return;
            }

            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_DEFAULT_TITLE, defaultTitle);
            intent.putExtra(EXTRA_NAV_TYPE, navType);
            if (titleMap != null) {
                intent.putExtra(EXTRA_TITLE_MAP, titleMap);
            }
            if (forceTitle != null) {
                intent.putExtra(EXTRA_FORCE_TITLE, forceTitle);
            }
            // Starting an activity from a non-activity context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static void start(Context context, String url, String defaultTitle, String forceTitle) {
        start(context, url, defaultTitle, NAV_BACK, null, forceTitle);
    }

    public static void start(Context context, String url, HashMap<String, String> titleMap) {
        start(context, url, null, NAV_BACK, titleMap, null);
    }

    public static void startWithForceTitle(Context context, String url, String forceTitle) {
        start(context, url, null, NAV_BACK, null, forceTitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    /**
     * Keeps the loading view in step with overlapping page loads by counting shows against delayed
     * hides. It holds the activity through a WeakReference, so queued messages don't keep the
     * activity alive and are dropped once it has been collected.
     */
    private static class LoadingHandler extends Handler {
        private static final int MSG_SHOW_LOADING = 0;
        private static final int MSG_HIDE_LOADING = 1;

        private static final int HIDE_DELAY_MS = 300;

        private WeakReference<WebViewActivity> activityRef = null;
        /**
         * Number of shows not yet matched by a hide; it never goes below zero.
         */
        private int pendingCount = 0;

        public LoadingHandler(WebViewActivity activity) {
            super();

            activityRef = new WeakReference<WebViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            WebViewActivity activity = activityRef.get();
            if (activity != null) {
                int msgWhat = msg.what;
                Logger.log("WebView-Bar:" + msgWhat);

                switch (msgWhat) {
                    case MSG_SHOW_LOADING:
                        // arg1 is 1 when setLoading(true) sent the message: the count restarts, so
                        // shows left over from an earlier page don't keep the spinner up. Example:
                        // count 2, a new show with arg1 1 gives 0 and then 1.
                        if (msg.arg1 == 1) {
                            pendingCount = 0;
                        }
                        ++pendingCount;
                        activity.loadingView.show();
                        break;
                    // Any other what value counts as a hide. Example: after one show (count 1),
                    // the delayed hide from onPageFinished brings it to 0 and hides the view;
                    // after two shows the first hide leaves it at 1 and the view stays.
                    default:
                        if (pendingCount > 0) {
                            --pendingCount;
                        }

                        if (pendingCount == 0) {
                            activity.loadingView.hide();
                        }
                        break;
                }
            }
        }
    }

    WebViewClient webViewClient = new WebViewClient() {

        // Returning true stops the WebView from loading the URL itself. Links whose routed token
        // matches the fixed value are loaded through openUrl2 with login required, so unregistered
        // users go to the phone check first; any other link is loaded by the WebView only when
        // routeUrl returned no token.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = true;
            String[] routeInfo = UrlParamFilter.routeUrl(WebViewActivity.this, url);
            if ("8296DB89CB38CE511C2DB3E4C6E63A1D".equals(UrlParamFilter.getToken(routeInfo))) {
                jsCallback.openUrl2(UrlParamFilter.getUrl(routeInfo), true);
            } else {
                // a marked link was opened by routeUrl: the page keeps its own
                handled = UrlParamFilter.getToken(routeInfo) != null;
            }
            return handled;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Falls back to the document title when onReceivedTitle has not applied one for this
            // page.
            if (!titleHandled) {
                String title = view.getTitle();
                updateTitle(title);
            }
            // The hide arrives HIDE_DELAY_MS, 300 ms, later through LoadingHandler.
            postHideLoading();

            // After an error the failure view is visible and the web view stays hidden; otherwise
            // the web view is shown again.
            if (netFailedView.getVisibility() != View.VISIBLE
                    && webView.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
            }
        }

        // Resets everything a page sets through the bridge: share, favourite and right option are
        // hidden and shareData, the back-intercept URL and titleHandled are cleared, so each new
        // page must announce them again. The failure view is hidden so a retried load shows the
        // page.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.log("webView", "webView load url:" + url);

            // Whether to show depends on the activity's starting url field and the filter list,
            // not on the URL now loading.
            if (shouldShowLoading()) {
                setLoading(true);
            }

            // 隐藏分享、收藏及右侧按钮
            shareView.setVisibility(View.GONE);
            favourView.setVisibility(View.GONE);
            rightOptionView.setVisibility(View.GONE);
            rightOptionView.setOnClickListener(null);
            updateTitlePadding();

            shareData = null;
            historyUrl = null;
            titleHandled = false;

            if (netFailedView.getVisibility() == View.VISIBLE) {
                netFailedView.setVisibility(View.GONE);
            }

            Logger.log("web", "onPageStarted");
        }

        // Swaps the page for the failure view; tapping it calls reload through onClick.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            webView.setVisibility(View.GONE);
            netFailedView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                              String realm) {
            // 不处理http认证
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时不继续加载
            handler.cancel();
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        // 网页title
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Once a callback shows the page's own title, titleHandled stays true until the next
            // page start; forced, mapped or host-like titles return false and leave it unchanged.
            titleHandled = updateTitle(title) || titleHandled;
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage,
                                             long quota,
                                             WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is twice what the page needs, e.g. 4 MB required gives an 8 MB quota.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }

        // file chooser
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            // These openFileChooser overloads carry no @Override because they aren't public
            // WebChromeClient API; older WebView versions look them up by name, while newer ones
            // call onShowFileChooser. All of them hand the callback to WebFileChooser, whose
            // onActivityResult completes the pick.
            fileChooser.openFileChooser(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            fileChooser.openFileChooserWithAcceptType(valueCallback, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback,
                                    String acceptType, String capture) {
            fileChooser.openFileChooserWithCaptureType(valueCallback, acceptType, capture);
        }

        // onShowFileChooser exists from API 21; the annotation silences the lint check for lower
        // API levels.
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                         FileChooserParams fileChooserParams) {
            return fileChooser.onShowFileChooser(webView, callback, fileChooserParams);
        }
    };

    /**
     * Built while the activity is constructed on the main thread, so its messages are handled
     * there.
     */
    private LoadingHandler loadingHandler = new LoadingHandler(this);

    /**
     * Runs a javascript: URL that passes the inner HTML of the first shareData element to the
     * bridge's parseShareData, letting the page supply share data when none valid is stored.
     */
    private void loadShareData(final WebView webView) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:window.")
                .append(JS_INTERFACE_NAME)
                .append(".parseShareData(document.getElementsByTagName('")
                .append(SHARE_DATA_TAG)
                .append("')[0].innerHTML);");
        webView.loadUrl(sb.toString());
    }

    /**
     * Example: a url containing "show-loading=false", or one containing a registered filter such
     * as "/pay/", returns false; a null url also returns false.
     */
    private boolean shouldShowLoading() {
        boolean show = true;

        if (url == null) {
            show = false;
        } else if (url.indexOf("show-loading=false") >= 0) {
            show = false;
        } else {
            if (noLoadingUrls != null) {
                for (String noLoadingUrl : noLoadingUrls) {
                    if (!TextUtils.isEmpty(noLoadingUrl)) {
                        if (url.indexOf(noLoadingUrl) >= 0) {
                            show = false;
                            break;
                        }
                    }
                }
            }
        }

        return show;
    }

    /**
     * JavaScript interface methods are called off the UI thread, so most of these callbacks post
     * their view changes to the main handler.
     */
    private WebJsObjectImpl.WebJsCallback jsCallback = new WebJsObjectImpl.WebJsCallback() {

        @Override
        public void hideShareButton2() {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    shareView.setVisibility(View.GONE);
                    updateTitlePadding();
                }
            });
        }

        @Override
        public void showFavourButton2(final boolean status) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    favourView.setVisibility(View.VISIBLE);
                    favourView.setSelected(status);
                    updateTitlePadding();
                }
            });
        }

        // If login is required and the account isn't registered, the URL is kept in pendingUrl and
        // the phone-check screen is opened for a result, after which onActivityResult loads it.
        // Otherwise the URL loads in this web view.
        @Override
        public void openUrl2(final String url, final boolean login) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (login && !AccountUtil.getAccountInfo(WebViewActivity.this).isRegister()) {
                        pendingUrl = url;
                        startActivityForResult(new Intent(WebViewActivity.this,
                                CheckPhoneActivity.class), REQUEST_CODE_REGISTER);
                    } else {
                        webView.loadUrl(url);
                    }
                }
            });
        }

        @Override
        public void mapNavigate2() {
        }

        // Stores a URL that handleBack loads instead of going back; cleared on the next page
        // start.
        @Override
        public void interceptBack2(String url) {
            historyUrl = url;
        }

        @Override
        public void hideFavourButton2() {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    favourView.setVisibility(View.GONE);
                    updateTitlePadding();
                }
            });
        }

        // Opens the URL in a new WebViewActivity. An unregistered user goes to CheckPhoneActivity
        // instead, with the target class and a bundle holding the same keys start() puts on its
        // intent.
        @Override
        public void openPage2(final String url, final boolean login) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (login && !AccountUtil.getAccountInfo(WebViewActivity.this).isRegister()) {
                        // 未注册时先验证手机号
                        Intent intent = new Intent(WebViewActivity.this, CheckPhoneActivity.class);
                        intent.putExtra("targetActivity", WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(EXTRA_URL, url);
                        bundle.putString(EXTRA_DEFAULT_TITLE, null);
                        bundle.putInt(EXTRA_NAV_TYPE, NAV_BACK);
                        intent.putExtra("targetActivityBundle", bundle);
                        startActivity(intent);
                    } else {
                        // The cast picks the start(Context, String, String) overload; a bare null
                        // would match both that and the HashMap overload.
                        WebViewActivity.start(WebViewActivity.this, url, (String) null);
                    }
                }
            });
        }

        @Override
        public void showShareButton2(ShareData shareData) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    shareView.setVisibility(View.VISIBLE);
                    updateTitlePadding();
                }
            });

            // The share data is stored right away on the calling thread; only the button change is
            // posted.
            WebViewActivity.this.shareData = shareData;
        }

        // Valid data opens the share dialog, but data already stored from the page takes
        // precedence over the argument. Invalid or null data with usePageParam asks the page for
        // its shareData element through loadShareData; without it a toast reports the error.
        @Override
        public void shareData(ShareData shareData, final boolean usePageParam) {
            if (shareData != null && shareData.checkData()) {
                if (WebViewActivity.this.shareData == null) {
                    WebViewActivity.this.shareData = shareData;
                }
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showShareDialog();
                    }
                });
            } else {
                if (usePageParam) {
                    loadShareData(webView);
                } else {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(WebViewActivity.this, "分享数据错误", 0);
                        }
                    });
                }
            }

        }

        @Override
        public void openMap(String longitude, String latitude, String title,
                            String detail) {

        }

        // Empty URLs are ignored and duplicates are kept; removeFilterUrl drops one occurrence per
        // call.
        @Override
        public void addFilterUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                if (noLoadingUrls == null) {
                    noLoadingUrls = new ArrayList<String>();
                }
                noLoadingUrls.add(url);
            }
        }

        @Override
        public void removeFilterUrl(String url) {
            if (noLoadingUrls != null) {
                noLoadingUrls.remove(url);
            }
        }

        // Shows the right-hand option with the given text and a click that loads url, sending
        // unregistered users to the phone check first when login is set. Visibility is set again
        // at the end so empty content hides the option.
        @Override
        public void setTitleOption2(final String content, final String url, final boolean login) {
            rightOptionView.setText(content);
            rightOptionView.setVisibility(View.VISIBLE);
            rightOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (login && !AccountUtil.getAccountInfo(WebViewActivity.this).isRegister()) {
                        pendingUrl = url;
                        startActivityForResult(new Intent(WebViewActivity.this,
                                CheckPhoneActivity.class), REQUEST_CODE_REGISTER);
                    } else {
                        webView.loadUrl(url);
                    }
                }
            });
            rightOptionView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void refresh() {
            // Only sets a flag: the reload happens in onResume the next time the activity comes
            // back to the foreground.
            needReload = true;
        }
    };

    private void showShareDialog() {
        // The dialog is created once and reused for later shares.
        if (shareDialog == null) {
            shareDialog = new ShareDialog();
        }
        shareDialog.show(getSupportFragmentManager(), shareData);
    }

    /**
     * Gives the title equal padding on both sides so it stays centred between the buttons. Factor
     * 2 applies when either side shows two buttons; e.g. with a 48 px title_button_width and both
     * nav buttons shown, the padding is 96 px on each side.
     */
    private void updateTitlePadding() {
        int padding = getResources().getDimensionPixelSize(R.dimen.title_button_width);
        int paddingFactor = 1;
        if ((findViewById(R.id.nav_back).getVisibility() == View.VISIBLE
                && findViewById(R.id.nav_close).getVisibility() == View.VISIBLE)
                || (favourView.getVisibility() == View.VISIBLE
                && shareView.getVisibility() == View.VISIBLE)) {
            paddingFactor = 2;
        }
        titleView.setPadding(padding * paddingFactor, 0, padding * paddingFactor, 0);
    }

    public void setLoading(boolean loading) {
        // Always a show message; loading only sets arg1, so true restarts the pending count and
        // false adds one to it.
        loadingHandler.obtainMessage(LoadingHandler.MSG_SHOW_LOADING, loading ? 1 : 0, 0).sendToTarget();
    }

    /**
     * Returns true only when the passed title is shown as given. A non-empty title containing
     * either embed host (scheme removed) is rejected without touching the view. Otherwise
     * forceTitle wins, then the titleMap entry for the web view's current URL; both return false.
     * Example: forceTitle "Help" with page title "Store" shows "Help" and returns false.
     */
    protected boolean updateTitle(final String title) {
        boolean needUpdate = false;
        if (!TextUtils.isEmpty(title)
                && (title.indexOf(AppConfig.getAppEmbedHost().replace("http://", "").replace("https://", "")) != -1
                || title.indexOf(AppConfig.getAppEmbedBackupHost().replace("http://", "").replace("https://", "")) != -1)) {
            return needUpdate;
        }
        if (forceTitle != null) {
            titleView.setText(forceTitle);
        } else if (titleMap != null
                && titleMap.containsKey(webView.getUrl())) {
            titleView.setText(titleMap.get(webView.getUrl()));
        } else {
            // A null title clears the text.
            titleView.setText(title == null ? "" : title);
            needUpdate = true;
        }
        return needUpdate;
    }

    public String resolveUrl(String url) {
        if (!TextUtils.isEmpty(webView.getUrl())
                ) {
            return null;
        }

        return null;
    }

    @Override
    protected void initView() {
        // finish() doesn't return, so the lookups below still run for an empty url.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(this, "无效/错误的页面地址", 1);
            finish();
        }
        webView = (WebViewWrapper) findViewById(R.id.webview_webview);
        webSettings = webView.getWebSettingsImpl();
        titleView = (TextView) findViewById(R.id.nav_title);
        shareView = findViewById(R.id.webview_share);
        loadingView = (LoadingView) findViewById(R.id.webview_progressbar_circular);
        netFailedView = findViewById(R.id.webview_net_failed);
        favourView = findViewById(R.id.webview_favour);
        rightOptionView = (TextView) findViewById(R.id.webview_title_right_option);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        loadingView.setMessage("玩命加载中...");
        // defaultTitle goes through the same rules as page titles, so forceTitle or a map entry
        // can override it.
        updateTitle(defaultTitle);

        View navBackView = findViewById(R.id.nav_back);
        View navCloseView = findViewById(R.id.nav_close);
        if (navType == NAV_CLOSE) {
            navCloseView.setVisibility(View.VISIBLE);
            navBackView.setVisibility(View.GONE);
        } else if (navType == NAV_BACK) {
            navCloseView.setVisibility(View.GONE);
            navBackView.setVisibility(View.VISIBLE);
        } else {
            navCloseView.setVisibility(View.VISIBLE);
            navBackView.setVisibility(View.VISIBLE);
        }
        // Must run after the nav visibility is set, since the padding depends on how many buttons
        // are shown.
        updateTitlePadding();

        navBackView.setOnClickListener(this);
        navCloseView.setOnClickListener(this);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // WebView.setWebContentsDebuggingEnabled exists from KitKat; remote debugging is switched
        // on only in dev mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebViewWrapper.setWebContentsDebuggingEnabled(AppConfig.devMode);
        }

        // WebJsObjectImpl receives jsCallback and the main handler; pages reach it as window.waka.
        webView.addJavascriptInterface(new WebJsObjectImpl(this, jsCallback, getMainHandler()), JS_INTERFACE_NAME);

        shareView.setOnClickListener(this);
        netFailedView.setOnClickListener(this);
        favourView.setOnClickListener(this);

    }

    /**
     * Queues a hide 300 ms later; LoadingHandler hides only once every pending show has a matching
     * hide.
     */
    public void postHideLoading() {
        loadingHandler.sendEmptyMessageDelayed(LoadingHandler.MSG_HIDE_LOADING, LoadingHandler.HIDE_DELAY_MS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful phone check loads the stored URL once, or reloads the current page when
        // none is stored. Other results are offered to the file chooser.
        if (requestCode == REQUEST_CODE_REGISTER
                && resultCode == RESULT_OK) {
            if (pendingUrl != null) {
                webView.loadUrl(pendingUrl);
                pendingUrl = null;
            } else {
                webView.reload();
            }
        } else if (fileChooser.onActivityResult(requestCode, resultCode, data)) {

        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        final String currentUrl = getCurrentUrl();

        if (viewId == R.id.nav_back) {
            // The back button finishes the activity only when handleBack found nothing to go back
            // to.
            if (!handleBack()) finish();
        } else if (viewId == R.id.nav_close) {
            finish();
        } else if (viewId == R.id.webview_share) {
            Analytics.trackEvent(getApplicationContext(), "YH_03_01_02_01");
            // Passing true lets shareData fall back to the page's shareData element when nothing
            // valid is stored.
            jsCallback.shareData(shareData, true);
        } else if (viewId == R.id.webview_net_failed) {
            webView.reload();
        } else if (viewId == R.id.webview_favour) {
            final AccountInfo accountInfo = AccountUtil.getAccountInfo(this);
            // A missing or unregistered account is sent to the phone check first.
            if (accountInfo == null || !accountInfo.isRegister()) {
                startActivity(new Intent(this, CheckPhoneActivity.class));
                return;
            }
            if (currentUrl != null) {
                final String objId = resolveUrl(currentUrl);
                if (objId != null) {

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The file chooser and the extras are set before super.onCreate, so any setup it triggers
        // already sees url, navType, titles and the chooser.
        fileChooser =  new WebFileChooser(this, getMainHandler());

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey(EXTRA_URL)) {
                    this.url = bundle.getString(EXTRA_URL);
                }
                if (bundle.containsKey(EXTRA_DEFAULT_TITLE)) {
                    this.defaultTitle = bundle.getString(EXTRA_DEFAULT_TITLE);
                }
                if (bundle.containsKey(EXTRA_NAV_TYPE)) {
                    this.navType = bundle.getInt(EXTRA_NAV_TYPE);
                }
                if (bundle.containsKey(EXTRA_TITLE_MAP)) {
                    // start stored the map as a Serializable HashMap.
                    this.titleMap = (HashMap<String, String>) bundle.getSerializable(EXTRA_TITLE_MAP);
                }
                if (bundle.containsKey(EXTRA_FORCE_TITLE)) {
                    this.forceTitle = bundle.getString(EXTRA_FORCE_TITLE);
                }
            }
        }

        super.onCreate(savedInstanceState);

        firstResume = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed when handleBack handled it; otherwise the default handling
        // runs, which finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.handleBack()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume loads the URL 200 ms later on the main handler; later resumes reload
        // only when the page called refresh.
        if (firstResume) {
            firstResume = false;

            if (!TextUtils.isEmpty(url)) {
                // 延时加载页面
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                }, 200);
            }
        } else if (needReload) {
            needReload = false;
            webView.reload();
        }
    }

    public String getCurrentUrl() {
        if (!TextUtils.isEmpty(webView.getUrl())) {
            return null;
        }
        return null;

    }

    /**
     * Returns true when it handled the back step. A URL set through interceptBack2 wins and is
     * loaded without the analytics event; otherwise the event is tracked and the web history goes
     * back one page if it can. A false return tells callers to finish or let the key through.
     */
    public boolean handleBack() {
        boolean interceptBack = false;
        if (!TextUtils.isEmpty(historyUrl)) {
            interceptBack = true;
            webView.loadUrl(historyUrl);
            return interceptBack;
        } else {
            Analytics.trackEvent(getApplicationContext(), "YH_03_01_01_01");
        }

        if (webView.canGoBack()) {
            interceptBack = true;
            webView.goBack();
        }
        return interceptBack;
    }

}
