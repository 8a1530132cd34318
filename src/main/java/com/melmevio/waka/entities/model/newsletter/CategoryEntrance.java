/*
 * A newsletter category entrance whose equality and hash depend only on id, so two entrances with
 * id 5 but different names are equal and a HashSet keeps just one.
 */
package com.melmevio.waka.entities.model.newsletter;

import java.io.Serializable;

/**
 * 资讯分类入口；两个入口的 id 相同即为同一分类
 */
public class CategoryEntrance implements Serializable {
    private int id;
    private String name;
    private String icon;
    private boolean bigSpace;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isBigSpace() {
        return bigSpace;
    }

    @Override
    public boolean equals(Object o) {
        // Name, icon and bigSpace play no part in equality.
        return o instanceof CategoryEntrance && ((CategoryEntrance) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
