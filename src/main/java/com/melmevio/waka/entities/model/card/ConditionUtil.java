/*
 * Static helpers that compare filter items by id and find an item by id in a list.
 */
package com.melmevio.waka.entities.model.card;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 条件项的比较与查找工具。
 */
public class ConditionUtil {

	/**
	 * 判断两条记录是不是相同的记录。
	 *
	 * @param origin 对比的项
	 * @param target 被对比的项
	 * @return boolean 两项id相同时为true
	 */
	public static boolean isSameItem(ConditionItem origin, ConditionItem target) {
		// False if either item or the origin's id is null; otherwise plain id equality, so two
		// distinct objects with equal ids count as the same.
		return origin == null || target == null || origin.getId() == null ? false : origin.getId().equals(target.getId());
	}

    /**
     * Linear scan that returns the first item whose id equals the given id; an empty or null id, a
     * null list, or no match gives null.
     */
    public static ConditionItem getItemById(ArrayList<ConditionItem> items, String id) {
        if (TextUtils.isEmpty(id) || items == null) {
            return null;
        }
        Iterator<ConditionItem> iterator = items.iterator();
        while (iterator.hasNext()) {
			ConditionItem item = iterator.next();
			if (id.equals(item.getId())) {
				return item;
			}
		}
        return null;
    }
}
