/*
 * Extends WebView so that every constructor wraps the view's own WebSettings in a WebSettingsImpl,
 * which getWebSettingsImpl hands out; WebViewActivity fetches its settings wrapper this way after
 * the view is inflated.
 */
package com.melmevio.waka.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewWrapper extends WebView {
    private WebSettingsImpl settingsImpl = null;

    public WebViewWrapper(Context context) {
        super(context);

        settingsImpl = new WebSettingsImpl(getSettings());
    }

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);

        settingsImpl = new WebSettingsImpl(getSettings());
    }

    public WebViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        settingsImpl = new WebSettingsImpl(getSettings());
    }

    public WebSettingsImpl getWebSettingsImpl() {
        return settingsImpl;
    }
}
