/*
 * Holds one filter option for the offer list, identified by an alias and an id, and can contain
 * its own nested list of FilterItem options. Only the three-argument constructor sets any fields
 * here; name, isAll and filterModels have no setter in this class.
 */
package com.melmevio.waka.entities.model.branch;

import java.util.ArrayList;

/**
 * 优惠筛选条目数据
 */
public class FilterItem {
    /**
     * 单一数据类型
     */
    public static final int DATA_TYPE_SINGLE = 1;
    /**
     * 数组数据类型
     */
    public static final int DATA_TYPE_ARRAY = 2;
    private String alias;
    private Integer id;
    private int dataType;
    private boolean isAll;
    private String name;
    /**
     * 可选数据的model数组
     */
    private ArrayList<FilterItem> filterModels;

    public FilterItem() {
    }

    /**
     * The dataType argument is stored unchecked, so it should be DATA_TYPE_SINGLE or
     * DATA_TYPE_ARRAY. Name, isAll and filterModels are left at their defaults (null, false,
     * null).
     */
    public FilterItem(String alias, Integer id, int dataType) {
        this.alias = alias;
        this.dataType = dataType;
        this.id = id;
    }


    public String getAlias() {
        return alias;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Returns the stored list itself, not a copy, and gives null when no nested options were set.
     */
    public ArrayList<FilterItem> getFilterModels() {
        return filterModels;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAll() {
        return isAll;
    }


}
