/*
 * Appends w and h query parameters to an image URL, joining with & when a query exists:
 * "a.jpg?x=1" at 100×50 becomes "a.jpg?x=1&w=100&h=50".
 */
package com.melmevio.waka.common.util;

/**
 * 图片地址：按设计尺寸向图片服务请求缩放后的图片
 */
public class ImageUrls {

    /**
     * 在地址后加上 w、h 参数；空地址原样返回
     */
    public static String getResizedUrl(String url, int width, int height) {
        if (url == null || url.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height;
    }
}
