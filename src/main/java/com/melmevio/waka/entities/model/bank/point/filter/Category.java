/*
 * One point category option, with a display name, logo, subtitle and a place in a hierarchy
 * through parentId and level. PointHomeFilter matches selections to it by id.
 */
package com.melmevio.waka.entities.model.bank.point.filter;

public class Category {

    private int id;

    private String name;

    private int parentId;

    private String logoUrl;

    private int level;

    private boolean status;

    private String subTitle;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getLevel() {
        return level;
    }

    public boolean isStatus() {
        return status;
    }

    public String getSubTitle() {
        return subTitle;
    }

}
