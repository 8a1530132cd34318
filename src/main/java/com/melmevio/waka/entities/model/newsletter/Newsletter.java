/*
 * Holds one news item with its id, tags, title and subtitle, images, creation and first-listed
 * times, a display style, a type, category, content and a nested bank object, readable only
 * through getters. It extends AnalyticsData, so it also carries whatever that base class holds.
 */
package com.melmevio.waka.entities.model.newsletter;

import com.melmevio.waka.entities.model.AnalyticsData;

/**
 * 新闻实体
 */
public class Newsletter extends AnalyticsData {

    public static final int STYLE_LARGE_IMAGE = 1;
    public static final int STYLE_SMALL_IMAGE = 2;
    public static final int STYLE_LEFT_IMAGE = 3;
    public static final int STYLE_THREE_IMAGE = 4;
    /**
     * Equals the number of STYLE_* values above, which also matches the largest of them.
     */
    public static final int STYLE_SIZE = 4;
    private int id;
    private String tag;
    private String title;
    private String subTitle;
    private String imageUrl;
    /**
     * Both times are kept as received strings; nothing here parses them.
     */
    private String createTime;
    private String firstUpperTime;
    private String bankTag;
    /**
     * Meant to hold one of the STYLE_* values; nothing here checks the range.
     */
    private int style;
    private String coverDetail;
    private String coverImg1;
    private String categoryName;
    private String coverImg2;
    private String coverImg3;
    private String content;
    /**
     * 5 是场景：id 为场景的 id
     */
    private int type;
    /**
     * Nested bank details returned as the same object, not copied.
     */
    private NewsletterBank newsDetailBankVo;

    public String getBankTag() {
        return bankTag;
    }

    public String getContent() {
        return content;
    }

    public String getCoverDetail() {
        return coverDetail;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCoverImg1() {
        return coverImg1;
    }

    public String getCoverImg2() {
        return coverImg2;
    }

    public String getCoverImg3() {
        return coverImg3;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFirstUpperTime() {
        return firstUpperTime;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStyle() {
        return style;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public NewsletterBank getNewsDetailBankVo() {
        return newsDetailBankVo;
    }
}
