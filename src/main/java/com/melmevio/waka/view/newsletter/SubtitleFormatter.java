/*
 * Builds a news row's subtitle: with no bank (null or empty) it defers to
 * ThreeImageNewsletterView.buildSubtitle, otherwise it returns the bank, two spaces, then the
 * date.
 */
package com.melmevio.waka.view.newsletter;

import android.content.Context;
import android.text.TextUtils;

/**
 * 新版资讯行的副标题：有银行时为 "银行  日期"，与其他新版行的来源一行相同；没有银行时是挖咖自己的，
 * 同旧版行的副标题（图标、挖咖、日期）
 */
public class SubtitleFormatter {

    public static CharSequence format(Context context, String bank, String date) {
        if (TextUtils.isEmpty(bank)) {
            return ThreeImageNewsletterView.buildSubtitle(context, date);
        }
        return bank + "  " + date;
    }
}
