/*
 * A credit card filter option holding only an id and a display name.
 */
package com.melmevio.waka.entities.model.card;

/**
 * 信用卡筛选条件的一项（银行、卡片类型或等级）：id 和显示的名称
 */
public class ConditionItem {
    private String id;
    private String name;

    /**
     * 第三个参数是条件的下级项，列表只有一级，不用
     */
    public ConditionItem(String id, String name, Object subItems) {
        // The third argument is accepted but discarded.
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
