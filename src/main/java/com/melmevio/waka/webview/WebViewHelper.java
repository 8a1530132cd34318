/*
 * Process-wide singleton, created lazily by the holder class on the first getInstance call. It
 * provides helpers to attach clients to a WebView and to release one.
 */
package com.melmevio.waka.webview;

import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melmevio.waka.common.AppConfig;

/**
 * 辅助类
 */
public class WebViewHelper {
    private WebViewHelper() {
    }
    private static class SingletonHolder {
        private static final WebViewHelper INSTANCE = new WebViewHelper();
    }
    public static WebViewHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 释放WebView占用的资源
    public void destroyWebView(WebView webView) {
        // destroy() comes last because the WebView may not be used after it. clearCache(false)
        // drops the in-memory cache but leaves disk files.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(false);
            webView.clearHistory();
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.clearView();
            webView.clearDisappearingChildren();
            webView.freeMemory();
            webView.clearFocus();
            webView.clearMatches();
            webView.clearSslPreferences();
            webView.destroy();
        }
    }

    public void setupWebView(WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        if (webView != null) {
            // 设置WebViewClient
            webView.setWebViewClient(webViewClient);
            // 设置WebChromeClient
            webView.setWebChromeClient(webChromeClient);

            // 打开远程调试
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // This switch is static and process-wide, so it applies to every WebView in the
                // app, not just this one. It is on only when AppConfig.devMode is true.
                WebView.setWebContentsDebuggingEnabled(AppConfig.devMode);
            }
        }
    }

}
