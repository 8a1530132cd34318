/*
 * Shows the user's coupons, a list mixing DiscountCoupon and PrizeCoupon objects, with one
 * DiscountCouponView per row for both kinds. setData copies the given objects into the adapter's
 * own list and redraws. Binding picks the view's bind method from each item's class.
 */
package com.melmevio.waka.page.coupon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;
import com.melmevio.waka.entities.model.coupon.DiscountCoupon;
import com.melmevio.waka.entities.model.coupon.PrizeCoupon;
import com.melmevio.waka.view.mine.DiscountCouponView;

import java.util.ArrayList;

/**
 * 我的优惠券：奖品券（PrizeCoupon）和惠卡（DiscountCoupon），每行一个 DiscountCouponView
 */
public class CouponAdapter extends ConvenientRecyclerAdapter<ConvenientRecyclerAdapter.BaseViewHolder> {
    private Activity activity;
    private String pageName;
    private ArrayList<Object> coupons = new ArrayList<>();

    public CouponAdapter(Activity activity, String pageName) {
        super(activity);
        this.activity = activity;
        this.pageName = pageName;
    }

    /**
     * Null empties the list.
     */
    public void setData(ArrayList<Object> coupons) {
        // Clearing before the copy means null leaves an empty list, and the caller's list is never
        // held.
        this.coupons.clear();
        if (coupons != null) {
            this.coupons.addAll(coupons);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getDataItemCount() {
        return coupons.size();
    }

    @Override
    public int getDataItemType(int dataPosition) {
        // A single row type serves both coupon kinds, since the same view class binds either.
        return 0;
    }

    @Override
    public BaseViewHolder createViewHolderForView(View view) {
        return new BaseViewHolder(view) {
        };
    }

    @Override
    public BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The analytics element name is null; the row fills the width and wraps its height.
        View view = new DiscountCouponView(activity).setAnalyticsPage(pageName, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return createViewHolderForView(view);
    }

    @Override
    public void bindDataViewHolder(BaseViewHolder holder, int position) {
        Object coupon = coupons.get(position);
        // Items of any other class get no bind call.
        if (coupon instanceof DiscountCoupon) {
            ((DiscountCouponView) holder.itemView).bindCoupon((DiscountCoupon) coupon);
        } else if (coupon instanceof PrizeCoupon) {
            ((DiscountCouponView) holder.itemView).bindPrizeCoupon((PrizeCoupon) coupon);
        }
    }
}
