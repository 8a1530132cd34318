/*
 * A hot category on the card page: its name, its icon, and the card type ids used as the type
 * filter.
 */
package com.melmevio.waka.entities.model.card;

/**
 * 办卡页的热门分类：名称、图标，以及它所含的卡片类型 id（打开卡片列表时作为类型筛选）
 */
public class HotCategory {
    private String name;
    private String icon;
    private String[] categoryIds;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns the stored array itself, so a caller's changes also change this object.
     */
    public String[] getCategoryIds() {
        return categoryIds;
    }
}
