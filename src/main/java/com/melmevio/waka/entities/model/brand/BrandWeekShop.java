/*
 * Getter-only holder for one shop in a brand-week listing: shop id and name, voucher name, image
 * and power text, three image URLs, a coin banner URL and a background color.
 */
package com.melmevio.waka.entities.model.brand;

public class BrandWeekShop {
    private Integer shopId;
    private String shopName;
    private String voucherName;
    private String voucherImg;
    private String voucherPower;
    private String img1Url;
    private String img2Url;
    private String img3Url;
    /**
     * Starts as a fixed banner URL and keeps it unless the field is assigned another value.
     */
    private String coinBanner = "http://image.example/brandDay/image/banner.jpg";
    private String bgColor;

    /**
     * The id is boxed so it can be null; the getter turns null into 0, so callers always get a
     * plain int.
     */
    public int getShopId() {
        return shopId == null ? 0 : shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public String getVoucherImg() {
        return voucherImg;
    }

    public String getVoucherPower() {
        return voucherPower;
    }

    public String getImg1Url() {
        return img1Url;
    }

    public String getImg2Url() {
        return img2Url;
    }

    public String getImg3Url() {
        return img3Url;
    }

    public String getCoinBanner() {
        return coinBanner;
    }

    public String getBgColor() {
        return bgColor;
    }
}
