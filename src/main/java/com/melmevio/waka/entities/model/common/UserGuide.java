/*
 * Holds a user guide entry: an image given by URL with its width and height as doubles, a title, a
 * link with its own title and URL, and an id.
 */
package com.melmevio.waka.entities.model.common;

/**
 * 用户引导
 */
public class UserGuide {

    private String imageUrl;
    private double imageWidth;
    private double imageHeight;
    private String title;
    private String linkTitle;
    private String linkUrl;


    private int id;

    public int getId() {
        return id;
    }

    public double getImageHeight() {
        return imageHeight;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getImageWidth() {
        return imageWidth;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }
}
