/*
 * A home page function entry whose target number decides whether content, a shop search filter
 * JSON, or url is used; this class does not check the number.
 */
package com.melmevio.waka.entities.model.home;

/**
 * 首页功能入口：target 为 1 时 content 是商户搜索的筛选 JSON，为 2 时打开 url
 */
public class HomeFunction {
    private String name;
    private String imgUrl;
    private String url;
    private int target;
    private String content;

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getTarget() {
        return target;
    }

    public String getContent() {
        return content;
    }
}
