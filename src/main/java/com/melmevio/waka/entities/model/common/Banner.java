/*
 * A carousel item with an image, a title and a link URL, built on SkipTargetData. A banner without
 * skip data opens its url as a web page. The constructor leaves url null, so it has a value only
 * when set some other way; getImgUrl and getImageUrl return the same field.
 */
package com.melmevio.waka.entities.model.common;

import com.melmevio.waka.entities.model.SkipData;
import com.melmevio.waka.entities.model.SkipTargetData;

/**
 * 轮播图：图片地址和点击后打开的网页地址
 */
public class Banner extends SkipTargetData {
    private int id;
    private String imgUrl;
    private String title;
    private String url;

    public Banner(int id, String imgUrl, String title) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A banner without skip data opens its url as a web page.
     */
    @Override
    public SkipData genSkipDataInCompatibleMode() {
        // A banner built only by the constructor has a null url here.
        return new SkipData().setJumpTarget(SkipData.TARGET_H5).setJumpUrl(url);
    }
}
