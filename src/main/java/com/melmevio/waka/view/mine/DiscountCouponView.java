/*
 * Shows one coupon row for either a DiscountCoupon or a PrizeCoupon. The bind methods fill the
 * name, description and discount value and store the coupon in a field that the whole-view click
 * listener reads. A click opens the shop for a discount coupon, or the prize coupon detail screen
 * for a prize coupon. getEventParams reports the matching ids.
 */
package com.melmevio.waka.view.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.StringUtils;
import com.melmevio.waka.common.util.ShopNavigator;
import com.melmevio.waka.entities.model.coupon.DiscountCoupon;
import com.melmevio.waka.entities.model.coupon.PrizeCoupon;
import com.melmevio.waka.page.coupon.IQYCouponDetailActivity;

import java.util.HashMap;

public class DiscountCouponView extends ConstraintLayout {
    private TextView nameView;
    private TextView describeView;
    private TextView powerView;
    private View actionView;
    private View newTagView;

    /**
     * Holds whichever coupon was bound last, and its runtime type selects the click action and
     * event parameters. It is null before any bind.
     */
    private Object coupon;

    /**
     * Field initializers run before the constructor bodies, so this listener already exists when
     * initView attaches it to the whole view.
     */
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(null, null) {
        @Override
        public Object handleClick(View v, int fromPosition) {
            return onItemClick(v, fromPosition);
        }

        // With no coupon bound nothing opens, but the same label is still returned.
        public String onItemClick(View v, int fromPosition) {
            if (coupon instanceof DiscountCoupon) {
                ShopNavigator.openShop(getContext(), ((DiscountCoupon) coupon).getShopId());
            }
            else if(coupon instanceof PrizeCoupon) {
                Context context = getContext();
                Intent intent = new Intent(context, IQYCouponDetailActivity.class);
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context such as the application context.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("EXTRA_PRIZE_ID", ((PrizeCoupon) coupon).getPrizeId());
                intent.putExtra("EXTRA_DRAW_ID", ((PrizeCoupon) coupon).getDrawId());
                context.startActivity(intent);
            }
            return "DiscountCouponView";
        }

        @Override
        public Object getEventParams(View v, int fromPosition) {
            // Returns an empty map, not null, when no coupon is bound.
            HashMap<String, String> params = new HashMap<>();
            if (coupon instanceof DiscountCoupon) {
                params.put("shopId", String.valueOf(((DiscountCoupon) coupon).getShopId()));
            } else if (coupon instanceof PrizeCoupon) {
                params.put("prizeId", String.valueOf(((PrizeCoupon) coupon).getPrizeId()));
                params.put("drawId", String.valueOf(((PrizeCoupon) coupon).getDrawId()));
            }
            return params;
        }
    };

    public DiscountCouponView(Context context) {
        super(context);
        initView(context);
    }

    public DiscountCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DiscountCouponView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOnClickListener(clickListener);
        inflate(context, R.layout.item_discount_coupon, this);

        nameView = (TextView) findViewById(R.id.item_discount_coupon_name);
        describeView = (TextView) findViewById(R.id.item_discount_coupon_describe);
        powerView = (TextView) findViewById(R.id.item_discount_coupon_power);
        actionView = (View) findViewById(R.id.item_discount_coupon_btn);
        newTagView = (View) findViewById(R.id.item_discount_coupon_new);
    }

    public DiscountCouponView setAnalyticsPage(String pageName, String block) {
        if (clickListener != null) {
            clickListener.setPageInfo(pageName, block);
        }
        return this;
    }

    public void bindCoupon(DiscountCoupon coupon) {
        this.coupon = coupon;
        nameView.setText(coupon.getName());
        describeView.setText(coupon.getDescribe());
        setPowerToView(coupon.getPower());
    }

    public void bindPrizeCoupon(PrizeCoupon coupon) {
        this.coupon = coupon;
        nameView.setText(coupon.getPrizeName());
        describeView.setText(coupon.getDescribe());
        setPowerToView(coupon.getPower());
    }

    /**
     * Adds a unit and enlarges the first character. "8.5" ends in a non-Chinese character, so it
     * becomes "8.5折" with "8" sized font_size_standard_7. A value whose last character
     * StringUtils.containsChinese accepts is used as is. Null or empty clears the text.
     */
    private void setPowerToView(String power) {
        if (TextUtils.isEmpty(power)) {
            powerView.setText(null);
        } else {
            int end = power.length();
            int endCharIndex = end - 1;
            String powerWithUnit;
            // Only the final character is tested, through a one-character substring.
            if (StringUtils.containsChinese(power.substring(endCharIndex, end))) {
                powerWithUnit =  power;
            } else {
                powerWithUnit = power + "折";
            }
            SpannableStringBuilder style = new SpannableStringBuilder(powerWithUnit);
            style.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_size_standard_7)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            powerView.setText(style);
        }
    }
}
