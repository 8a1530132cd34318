/*
 * Keeps the shop id fixed at construction; each subclass decides the icon resource, given a
 * context.
 */
package com.melmevio.waka.view.signle;

import android.content.Context;

/**
 * 活动页固定图标格子的一项：商户 id（负数为“更多”入口）和它的图标
 */
public abstract class CateItem {
    private int shopId;

    public CateItem(int shopId) {
        this.shopId = shopId;
    }

    public int getShopId() {
        return shopId;
    }

    public abstract int getIconRes(Context context);
}
