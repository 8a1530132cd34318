/*
 * Sets a text view's color from an offer's subType: standard_color_3 for subType 1 and
 * standard_color_2 for every other value.
 */
package com.melmevio.waka.view.branch;

import android.content.Context;
import android.widget.TextView;

import com.melmevio.waka.R;

/**
 * 优惠描述的样式：折扣类优惠（subType 1）用醒目的橙色，其它用次要的灰色
 */
public class OfferDescStyler {
    public static final int SUB_TYPE_DISCOUNT = 1;

    public static void applyStyle(Context context, int subType, TextView textView) {
        int color = subType == SUB_TYPE_DISCOUNT ? R.color.standard_color_3 : R.color.standard_color_2;
        textView.setTextColor(context.getResources().getColor(color));
    }
}
