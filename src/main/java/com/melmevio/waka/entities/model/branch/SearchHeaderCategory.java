/*
 * A search page category entry: a display name and the search condition JSON that a tap carries
 * along; this class only reads its fields.
 */
package com.melmevio.waka.entities.model.branch;

/**
 * 搜索页的分类入口：名称和点击后带上的搜索条件（JSON）
 */
public class SearchHeaderCategory {
    private String categoryName;
    private String content;

    public String getCategoryName() {
        return categoryName;
    }

    public String getContent() {
        return content;
    }
}
