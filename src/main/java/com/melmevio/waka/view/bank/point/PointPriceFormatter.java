/*
 * Builds a price label from a point count and a money amount, enlarging only the digits.
 */
package com.melmevio.waka.view.bank.point;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

import com.melmevio.waka.R;

/**
 * 积分商品的价格：“N积分”、“M元”或“N积分+M元”，数字用大一号的字
 */
public class PointPriceFormatter {

    /**
     * 积分和价格都没有（或不大于 0）时返回 null；整数价格不带小数，例如 12.0 显示 12
     */
    public static SpannableStringBuilder format(Resources resources, Integer point, Float price) {
        // Null and non-positive values count as absent; for example point 0 with price 12.5 gives
        // just "12.5元".
        boolean hasPoint = point != null && point > 0;
        boolean hasPrice = price != null && price > 0;
        if (!hasPoint && !hasPrice) {
            return null;
        }
        int size = resources.getDimensionPixelSize(R.dimen.font_size_standard_1);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (hasPoint) {
            appendNumber(builder, String.valueOf(point), size);
            builder.append("积分");
        }
        if (hasPrice) {
            // The plus sign appears only between two parts, e.g. 100 and 12.5 give "100积分+12.5元".
            if (hasPoint) {
                builder.append("+");
            }
            appendNumber(builder, price == price.intValue() ? String.valueOf(price.intValue()) : String.valueOf(price), size);
            builder.append("元");
        }
        return builder;
    }

    private static void appendNumber(SpannableStringBuilder builder, String number, int size) {
        // INCLUSIVE_EXCLUSIVE keeps the span from growing over text appended after it, so the unit
        // following the digits stays at normal size.
        int start = builder.length();
        builder.append(number);
        builder.setSpan(new AbsoluteSizeSpan(size), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }
}
