/*
 * Describes a recommended shop with its name, description, image and the ids of its banks, and can
 * turn those ids into one comma-separated string.
 */
package com.melmevio.waka.entities.model.bank.point;

public class RecommendShop {

    private int shopId;

    private String shopName;

    private String shopDesc;

    private String imageUrl;

    private int[] bankIds;

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Appends each id plus a comma, then deletes the final comma, so {3, 7} gives "3,7" and {5}
     * gives "5". A null or empty array gives null, never an empty string.
     */
    public String getBankIdsStr() {
        String ret = null;
        if(bankIds != null && bankIds.length != 0) {
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < bankIds.length; i++) {
                builder.append(bankIds[i]).append(",");
            }
            builder.delete(builder.length() - 1, builder.length());
            ret = builder.toString();
        }

        return ret;
    }

}
