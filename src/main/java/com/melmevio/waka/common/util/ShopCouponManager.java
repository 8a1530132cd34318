package com.melmevio.waka.common.util;

import android.content.Context;

import com.melmevio.waka.entities.model.coupon.DiscountCoupon;
import com.melmevio.waka.entities.model.home.HomeConfig;
import com.melmevio.waka.entities.model.home.HomeData;
import com.melmevio.waka.entities.model.sign.SignInfo;
import com.melmevio.waka.netimpl.home.HomeConfigLoader;
import com.melmevio.waka.netimpl.home.HomeDataLoader;

import java.util.ArrayList;

/**
 * 本地保存的签到信息和惠卡（签到后领到的商户优惠券），以及首页数据。
 */
public class ShopCouponManager {

    // 签到信息
    private static String signInfoKey = "SP_KEY_SIGN_INFO";

    // 惠卡
    private static String discountCouponsKey = "SP_KEY_DISCOUNT_COUPONS";

    private static ShopCouponManager instance = null;

    private PreferenceHelper preferenceHelper;

    private ShopCouponManager(Context context) {
        preferenceHelper = PreferenceHelper.getInstance(context);
    }

    /**
     * A null context is fine: the preferences fall back to the application.
     */
    public static synchronized ShopCouponManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShopCouponManager(context);
        }
        return instance;
    }

    /**
     * The last saved sign info, null before the first.
     */
    public SignInfo getSignInfo() {
        return preferenceHelper.getObject(signInfoKey, SignInfo.class);
    }

    public void saveSignInfo(SignInfo signInfo) {
        preferenceHelper.putObject(signInfoKey, signInfo);
    }

    /**
     * The home data the home page loaded last, null before it loaded.
     */
    public HomeData getHomeData() {
        return HomeDataLoader.getInstance().getHomeData();
    }

    /**
     * Newest first, one coupon per shop: a new coupon replaces the shop's older one. Null adds
     * nothing.
     */
    public void addShopCoupons(ArrayList<DiscountCoupon> coupons) {
        if (coupons == null) {
            return;
        }
        ArrayList<DiscountCoupon> saved = new ArrayList<>();
        for (DiscountCoupon coupon : coupons) {
            if (!containsShop(saved, coupon.getShopId())) {
                saved.add(coupon);
            }
        }
        ArrayList<DiscountCoupon> older = getDiscountCoupons();
        if (older != null) {
            for (DiscountCoupon coupon : older) {
                if (!containsShop(saved, coupon.getShopId())) {
                    saved.add(coupon);
                }
            }
        }
        preferenceHelper.putObject(discountCouponsKey, saved);
    }

    /**
     * Adds one coupon, as the newest; it replaces the shop's older one.
     */
    public void addCoupon(DiscountCoupon coupon) {
        ArrayList<DiscountCoupon> coupons = new ArrayList<>();
        coupons.add(coupon);
        addShopCoupons(coupons);
    }

    public boolean hasCoupon(int shopId) {
        ArrayList<DiscountCoupon> coupons = getDiscountCoupons();
        return coupons != null && containsShop(coupons, shopId);
    }

    /**
     * Card features (cards of a bank, card applications) show for a version unless the home
     * config names it as under the channel's review; before the config has loaded they show.
     */
    public boolean isFeatureEnabled(String versionName) {
        Object config = HomeConfigLoader.getInstance().requestConfig(false, null);
        return !(config instanceof HomeConfig) || !((HomeConfig) config).isReviewVersion(versionName);
    }

    /**
     * Null before the first coupon was added.
     */
    public ArrayList<DiscountCoupon> getDiscountCoupons() {
        return preferenceHelper.getList(discountCouponsKey, DiscountCoupon.class);
    }

    private static boolean containsShop(ArrayList<DiscountCoupon> coupons, int shopId) {
        for (DiscountCoupon coupon : coupons) {
            if (coupon.getShopId() == shopId) {
                return true;
            }
        }
        return false;
    }
}
