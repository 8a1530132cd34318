/*
 * Shows three discount coupons as a dismissible card and turns its clicks into navigation plus
 * analytics event names. A caller chains setPageInfo, setCallback and bindCoupons. bindCoupons
 * stores the list and tags each of the three item views with its coupon, and the shared click
 * listener later reads those tags. Each handled click first performs its action, then hides the
 * card and notifies the Callback. It then returns an event name, and for items also a parameter
 * map holding position, shopId and name.
 */
package com.melmevio.waka.view.sign;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.common.util.StringUtils;
import com.melmevio.waka.common.util.ShopNavigator;
import com.melmevio.waka.entities.model.coupon.DiscountCoupon;
import com.melmevio.waka.page.coupon.DiscountCouponActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SignedCouponView extends ConstraintLayout {
    /**
     * One listener serves the root and all five clickable children. getEventName does the
     * navigation as a side effect, and its return value is the event name; "AnalyticsIgnore" is
     * returned for any click that maps to no action.
     */
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(null, null) {
        @Override
        public String getEventName(View view, int viewId) {
            if(viewId == R.id.view_signed_coupon_content_btn) {
                final Context context = getContext();
                // Opens the coupon list screen with the full list kept by bindCoupons, not just
                // the three drawn entries. If bindCoupons never received three or more coupons,
                // the coupons field is still null at this point.
                final Intent intent = new Intent(context.getApplicationContext(), DiscountCouponActivity.class);
                intent.putExtra("INTENT_EXTRA_ADD_SHOP_COUPONS", coupons);
                ActUtil.startActivity(context, intent, true);
                // Each handled branch hides the card and then calls onDone, so the callback runs
                // once per dismissal.
                setVisibility(GONE);
                if(callback != null) {
                    callback.onDone();
                }
                return "Button";
            } else if(viewId == R.id.view_signed_coupon_close) {
                setVisibility(GONE);
                if(callback != null) {
                    callback.onDone();
                }
                return "Close";
            } else if(viewId == R.id.view_signed_coupon_content_item_1 || viewId == R.id.view_signed_coupon_content_item_2
                    || viewId == R.id.view_signed_coupon_content_item_3) {
                // The coupon comes from the tag set in bindItem. An item that was never bound has
                // no DiscountCoupon tag, so it falls through to "AnalyticsIgnore" and nothing
                // happens.
                final Object tag = view.getTag(R.id.view_bind_data_tag);
                if(tag != null && tag instanceof DiscountCoupon) {
                    ShopNavigator.openShop(getContext(), ((DiscountCoupon)tag).getShopId());
                    setVisibility(GONE);
                    if(callback != null) {
                        callback.onDone();
                    }
                    return "Item";
                }
            }
            return "AnalyticsIgnore";
        }

        @Override
        public Object getEventParams(View view, int viewId) {
            // Maps the three item ids to positions 0, 1 and 2; any other view keeps -1 and gets
            // null. For example, item 2 bound to a coupon for shop 42 yields position "1" and
            // shopId "42".
            int position = -1;
            if(viewId == R.id.view_signed_coupon_content_item_1) {
                position = 0;
            } else if(viewId == R.id.view_signed_coupon_content_item_2) {
                position = 1;
            } else if(viewId == R.id.view_signed_coupon_content_item_3) {
                position = 2;
            }
            final Object tag = view.getTag(R.id.view_bind_data_tag);
            if(position >= 0 && tag != null && tag instanceof DiscountCoupon) {
                final HashMap<String, String> params = new HashMap<>();
                params.put("position", String.valueOf(position));
                params.put("shopId", String.valueOf(((DiscountCoupon)tag).getShopId()));
                params.put("name", ((DiscountCoupon)tag).getName());
                return params;
            }
            return null;
        }
    };
    /**
     * Optional; every branch checks it for null before calling onDone.
     */
    private Callback callback;
    /**
     * Full list passed to bindCoupons; only its first three entries are drawn, and the whole list
     * travels to DiscountCouponActivity.
     */
    private ArrayList<DiscountCoupon> coupons;

    public SignedCouponView(Context context) {
        super(context);
        init(context);
    }

    public SignedCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignedCouponView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The inflate must come first because the findViewById calls below look into the inflated
     * layout. The root also gets the listener, which makes it clickable, so taps on its background
     * are consumed and reported as AnalyticsIgnore.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_signed_coupon, this);
        setOnClickListener(clickListener);
        findViewById(R.id.view_signed_coupon_content_btn).setOnClickListener(clickListener);
        findViewById(R.id.view_signed_coupon_close).setOnClickListener(clickListener);
        findViewById(R.id.view_signed_coupon_content_item_1).setOnClickListener(clickListener);
        findViewById(R.id.view_signed_coupon_content_item_2).setOnClickListener(clickListener);
        findViewById(R.id.view_signed_coupon_content_item_3).setOnClickListener(clickListener);
    }

    /**
     * The block name is baseBlock with the class name appended, so "Home" gives
     * "HomeSignedCouponView"; null gives just the class name.
     */
    public SignedCouponView setPageInfo(String pageName, String baseBlock) {
        clickListener.setPageInfo(pageName, baseBlock == null ? "SignedCouponView" : baseBlock + "SignedCouponView");
        return this;
    }

    public SignedCouponView setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Needs at least three coupons: null or fewer hides the card and keeps any earlier list. The
     * success path does not set the card visible again. Coupons beyond the third are kept but not
     * drawn.
     */
    public SignedCouponView bindCoupons(ArrayList<DiscountCoupon> coupons) {
        if(coupons == null || coupons.size() < 3) {
            setVisibility(GONE);
        } else {
            this.coupons = coupons;
            bindItem(findViewById(R.id.view_signed_coupon_content_item_1), coupons.get(0));
            bindItem(findViewById(R.id.view_signed_coupon_content_item_2), coupons.get(1));
            bindItem(findViewById(R.id.view_signed_coupon_content_item_3), coupons.get(2));
        }
        return this;
    }

    /**
     * Stores the coupon as the view's tag for the click listener, then fills icon, name,
     * description and power text from it.
     */
    private void bindItem(@NonNull View view, @NonNull DiscountCoupon item) {
        view.setTag(R.id.view_bind_data_tag, item);
        final String power = item.getPower();
        final String name = item.getName();
        ImageLoader.load((ImageView) view.findViewById(R.id.item_signed_coupon_icon), item.getImg(), -1);
        final String describe = item.getDescribe();
        ((TextView) view.findViewById(R.id.item_signed_coupon_name)).setText(name);
        ((TextView) view.findViewById(R.id.item_signed_coupon_describe)).setText(describe);
        setPowerText((TextView) view.findViewById(R.id.item_signed_coupon_power), power);
    }

    /**
     * Null or empty power clears the text. Otherwise a one-character suffix is appended unless the
     * last character is Chinese, so "8.5" grows to four characters. An AbsoluteSizeSpan on index 0
     * to 1 sets only the first character to the font_size_standard_7 size. Flag 33 is
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private void setPowerText(TextView powerTextView, String power) {
        if(TextUtils.isEmpty(power)) {
            powerTextView.setText(null);
        } else {
            // The isEmpty check above guarantees len is at least 1, so taking the last character
            // stays in range.
            int len = power.length();
            // Append the discount suffix unless the text already ends with one
            if(!StringUtils.containsChinese(power.substring(len - 1, len))) {
                power += "\u6298";
            }
            final SpannableStringBuilder ss = new SpannableStringBuilder(power);
            ss.setSpan(new AbsoluteSizeSpan(powerTextView.getResources().getDimensionPixelSize(R.dimen.font_size_standard_7)),
                    0, 1, 33);
            powerTextView.setText(ss);
        }
    }

    /**
     * Notified after the card hides itself on a button, close or item click.
     */
    public interface Callback {
        void onDone();
    }
}
