/*
 * Merges two coupon sources into one list. After parsing, buildRespData copies the prize records
 * from the nested obj and then appends the discount coupons held by ShopCouponManager, so
 * getCoupons lists prize coupons first and discount coupons after. Each call appends to the
 * existing list rather than replacing it.
 */
package com.melmevio.waka.entities.json.coupon;

import android.content.Context;

import com.melmevio.waka.common.util.ShopCouponManager;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.coupon.DiscountCoupon;
import com.melmevio.waka.entities.model.coupon.PrizeCoupon;

import java.util.ArrayList;

public class CouponRecordResp extends BaseResp {
    /**
     * Mixes PrizeCoupon and DiscountCoupon items, hence the Object element type; it stays null
     * when both sources are null.
     */
    private ArrayList<Object> coupons;
    private Obj obj;

    @Override
    public void buildRespData() {
        ArrayList<PrizeCoupon> prizeCoupons = getRecords();

        if (prizeCoupons != null) {
            // Created lazily, only once a source actually yields a list.
            if (coupons == null) {
                coupons = new ArrayList<>();
            }

            coupons.addAll(prizeCoupons);
        }

        ArrayList<DiscountCoupon> discountCoupons = ShopCouponManager.getInstance((Context) null).getDiscountCoupons();
        if (discountCoupons != null) {
            if (coupons == null) {
                coupons = new ArrayList<>();
            }

            coupons.addAll(discountCoupons);
        }
    }

    public ArrayList<Object> getCoupons() {
        return coupons;
    }

    public ArrayList<PrizeCoupon> getRecords() {
        return obj == null ? null : obj.records;
    }

    private static class Obj {
        private ArrayList<PrizeCoupon> records;
    }
}
