/*
 * Detects one of four marker query parameters of the form key=token in a URL, strips it, and acts
 * on it. The URL is either handed to UrlJumpUtils, opened in WebViewActivity, opened only after a
 * registration check, or reported as a malformed marker. routeUrl tests the markers in a fixed
 * order and acts on the first match only. It returns a two-element array {token, url} that callers
 * read back through getToken and getUrl, which reject arrays of any other length; the token is
 * null when no marker was found.
 */
package com.melmevio.waka.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.util.UrlJumpUtils;
import com.melmevio.waka.page.account.CheckPhoneActivity;

/**
 * <pre>
 * 工具类，作用：
 * （1）识别url参数，目前包括：
 *    目标页为Activity		标记为App自身处理，进行路由到对应Activity
 *    目标页为Native		标记为App自身处理，进行路由到Webview页
 *    目标页为校验Token		标记为校验App是否已登录，未登录则跳转到登录，登录后跳转目标h5页面
 *
 * （2）过滤URL中的参数，使之正常请求。
 * </pre>
 */
public class UrlParamFilter {

    // url参数标识
    public static final String URL_PARAM_KEY = "waka";

    /**
     * H5处理
     */
    public static final String TOKEN_NATIVE = "8BD6FC825474575CBEE6D648FDB776E9";
    /**
     * Like the other tokens, this value is only compared as part of its marker parameter; routeUrl
     * never inspects its contents.
     */
    public static final String TOKEN_WEBVIEW = "F4B6FBDC0A79E13CA0C1D4C3B4357ACB";
    public static final String TOKEN_REGISTER_CHECK = "35D45E2BAC2B0211F5081063D278C716";

    /**
     * 错误标记
     */
    public static final String TOKEN_ERROR = "8296DB89CB38CE511C2DB3E4C6E63A1D";

    private static final int NAV_TYPE_DEFAULT = 0;
    private static final int NAV_TYPE_TITLE = 1;

    // 参数本地常量
    private static final String PARAM_NATIVE = URL_PARAM_KEY + "=" + TOKEN_NATIVE;
    private static final String PARAM_WEBVIEW = URL_PARAM_KEY + "=" + TOKEN_WEBVIEW;
    private static final String PARAM_REGISTER_CHECK = URL_PARAM_KEY + "=" + TOKEN_REGISTER_CHECK;

    // 错误标记
    private static final String PARAM_ERROR = URL_PARAM_KEY + "=" + TOKEN_ERROR;

    /**
     * Removes every "?param" and every "&param", keeping the '?' when other parameters follow.
     * Example: "a?b=1&waka=X" becomes "a?b=1".
     */
    private static String removeParam(String original, String param) {
        //注：先过滤开头的，再过滤中间的
        return original.replace("?" + param + "&", "?").replace("?" + param, "").replace("&" + param, "");
    }

    /**
     * Reads the token slot of a routeUrl result, which is null when the URL carried no marker.
     */
    public static String getToken(String[] route) {
        if (route.length != 2) {
            throw new RuntimeException("UrlParamFilterUtil 结果数组长度错误");
        }
        return route[0];
    }

    /**
     * 返回处理后的url和处理类型
     *
     * @return String[]{TOKEN, url}
     */
    public static String[] routeUrl(Context context, String initUrl) {
        final String token;
        final String url;
        String[] result = new String[2];
        if (initUrl.indexOf(PARAM_NATIVE) > 0) {
            // 目标页为Activity	标记为App自身处理，进行路由到对应Activity
            token = TOKEN_NATIVE;
            url = removeParam(initUrl, PARAM_NATIVE);
            UrlJumpUtils.openUrl(context, url);
        } else if (initUrl.indexOf(PARAM_WEBVIEW) > 0) {
            // 目标页为Native		标记为App自身处理，进行路由到Webview页
            token = TOKEN_WEBVIEW;
            url = removeParam(initUrl, PARAM_WEBVIEW);
            WebViewActivity.start(context, url, (String) null);
        } else if (initUrl.indexOf(PARAM_REGISTER_CHECK) > 0) {
            // 目标页为校验Token		标记为校验App是否已登录，未登录则跳转到登录，登录后跳转目标h5页面
            token = TOKEN_REGISTER_CHECK;
            url = removeParam(initUrl, PARAM_REGISTER_CHECK);
            // Registered accounts go straight to the web page. Others are sent to
            // CheckPhoneActivity with the target class and a bundle holding the stripped URL.
            if (AccountUtil.getAccountInfo(context).isRegister()) {
                WebViewActivity.start(context, url, (String) null);
            } else {
                Intent intent = new Intent(context, CheckPhoneActivity.class);
                intent.putExtra("targetActivity", WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("WebViewActivity.INTENT_EXTRA_URL", url);
                b.putString("WebViewActivity.INTENT_EXTRA_DEFAULT_TITLE", null);
                b.putInt("WebViewActivity.INTENT_EXTRA_NAV_TYPE", 2);
                intent.putExtra("targetActivityBundle", b);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

        } else if (initUrl.indexOf(PARAM_ERROR) > 0) {
            // 错误url
            if (!(context instanceof WebViewActivity)) {
                // The toast is skipped when the caller is a WebViewActivity; in both cases the
                // marker is still stripped and the error token returned.
                ToastUtils.show(context, "url参数使用不规范", Toast.LENGTH_SHORT);
            }
            token = TOKEN_ERROR;
            url = removeParam(initUrl, PARAM_ERROR);
        } else {
            // With no marker, nothing is launched and the URL is returned unchanged with a null
            // token.
            token = null;
            url = initUrl;
        }
        result[0] = token;
        result[1] = url;
        return result;

    }

    public static String getUrl(String[] route) {
        if (route.length != 2) {
            throw new RuntimeException("UrlParamFilterUtil 结果数组长度错误");
        }
        return route[1];
    }

}
