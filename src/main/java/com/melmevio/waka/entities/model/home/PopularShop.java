/*
 * Read-only shop summary with an id, a name and a logo URL, exposed only through getters.
 */
package com.melmevio.waka.entities.model.home;

public class PopularShop {
    private int shopId;
    private String shopName;
    private String logoUrl;

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
