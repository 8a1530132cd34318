/*
 * Opens detail pages. News, branch, scene and bank list pages are web pages whose URL is an
 * AppConfig base with the id appended, so newsletter 42 opens newsDetailUrl + "42". openBranch is
 * the same as openBranchDetail. A bank's detail opens the native BankDetailActivity instead.
 */
package com.melmevio.waka.common.util;

import android.content.Context;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.page.card.BankDetailActivity;
import com.melmevio.waka.webview.WebViewActivity;

/**
 * 打开资讯、门店、场景的详情页（应用内嵌网页）和银行的详情页
 */
public class Navigator {

    public static void openNewsletter(Context context, int newsletterId) {
        // The id is appended as is, so the base URL has to end right where the id belongs.
        WebViewActivity.start(context, AppConfig.newsDetailUrl + newsletterId, (String) null);
    }

    public static void openBranchDetail(Context context, long branchId) {
        WebViewActivity.start(context, AppConfig.promotionUrl + branchId, (String) null);
    }

    public static void openBranch(Context context, long branchId) {
        openBranchDetail(context, branchId);
    }

    public static void openScene(Context context, long sceneId) {
        WebViewActivity.start(context, AppConfig.themesUrl + sceneId, (String) null);
    }

    public static void openBankList(Context context) {
        WebViewActivity.start(context, AppConfig.bankUrl, (String) null);
    }

    public static void openBankDetail(Context context, long bankId) {
        BankDetailActivity.start(context, bankId, null);
    }
}
