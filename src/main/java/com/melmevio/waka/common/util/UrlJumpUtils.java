/*
 * Turns link strings into intents. buildIntent sends http and https links to the in-app
 * WebViewActivity and any other scheme to ACTION_VIEW, and adds no task flag, so starting from a
 * non-Activity context needs one. openUrl always uses ACTION_VIEW, so even web links go to an
 * outside app, and shows a toast when none can handle the link.
 */
package com.melmevio.waka.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.melmevio.waka.webview.WebViewActivity;

/**
 * 交给系统打开链接（其它应用或浏览器），或生成打开链接的 intent
 */
public class UrlJumpUtils {

    /**
     * 网页链接在应用内的网页里打开，其它链接（如银行 App 的链接）交给系统
     */
    public static Intent buildIntent(Context context, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_URL, url);
            return intent;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, "没有可以打开该链接的应用", Toast.LENGTH_SHORT);
        }
    }
}
