/*
 * Static helpers that treat FilterItem lists like sets keyed by alias plus id. Two items match
 * when the tested one has a non-empty alias equal to the other's and their Integer ids are equal
 * by value or both null. containsItem is that match test, and isSameList, intersect and removeItem
 * build on it. addItem instead dedupes with List.contains, so it relies on FilterItem.equals.
 * mergeItems, addItem and removeItem change the list passed in, while intersect builds a new one.
 */
package com.melmevio.waka.view.branch.filter;

import android.text.TextUtils;

import com.melmevio.waka.entities.model.branch.FilterItem;

import java.util.ArrayList;

public class FilterItemUtils {
	/**
	 * Returns items1 itself after adding to it, or a fresh list when items1 is null; a null or
	 * empty items2 returns items1 untouched, even when that is null.
	 */
	public static ArrayList<FilterItem> mergeItems(ArrayList<FilterItem> items1, ArrayList<FilterItem> items2) {
		if (items2 == null || items2.size() <= 0) {
			return items1;
		}

		if (items1 == null) {
			items1 = new ArrayList<>();
		}

		for (FilterItem item2: items2) {
			FilterItemUtils.addItem(items1, item2);
		}

		return items1;
	}

	public static boolean isSameItem(FilterItem i1, FilterItem i2) {
		if (i1 == null || i2 == null) {
			return false;
		}

		// A null or empty alias on i1 never matches, so two alias-less items differ even when
		// their ids are equal.
		return !TextUtils.isEmpty(i1.getAlias()) && i1.getAlias().equals(i2.getAlias())
				&& equalIds(i1.getId(), i2.getId());
	}

	public static boolean equalIds(Integer i1, Integer i2) {
		// Compares int values because two separate Integer objects holding, say, 300 are not == to
		// each other.
		return (i1 == null ? i2 == null : (i2 != null && i1.intValue() == i2.intValue()));
	}

	public static boolean containsItem(ArrayList<FilterItem> items, FilterItem test) {
		if (items == null || test == null || TextUtils.isEmpty(test.getAlias())) {
			return false;
		}

		for (FilterItem item: items) {
			if (equalIds(item.getId(), test.getId()) && test.getAlias().equals(item.getAlias())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same size and every item of items1 is in items2 (by alias and id). A null list counts as
	 * empty.
	 */
	public static boolean isSameList(ArrayList<FilterItem> items1, ArrayList<FilterItem> items2) {
		int size1 = items1 == null ? 0 : items1.size();
		int size2 = items2 == null ? 0 : items2.size();
		if (size1 != size2) {
			return false;
		}
		// Membership is checked one way only, so with duplicates [a, a] against [a, b] passes: the
		// sizes agree and each a is found in the second list.
		for (int i = 0; i < size1; i++) {
			if (!containsItem(items2, items1.get(i))) {
				return false;
			}
		}
		return true;
	}

	public static ArrayList<FilterItem> intersect(ArrayList<FilterItem> items1, ArrayList<FilterItem> items2) {
		ArrayList<FilterItem> result = new ArrayList<>();
		// Always returns a new list, empty if either input is null or empty; it keeps items1's
		// order and any duplicates that items1 holds.
		if (items1 == null || items1.size() <= 0 || items2 == null || items2.size() <= 0) {
			return result;
		}

		for (FilterItem item1: items1) {
			if (containsItem(items2, item1)) {
				result.add(item1);
			}
		}

		return result;
	}

	public static void addItem(ArrayList<FilterItem> items, FilterItem toAdd) {
		// Dedupes by equals, not by the alias-and-id match, and silently skips items that have no
		// alias.
		if (items == null || toAdd == null || TextUtils.isEmpty(toAdd.getAlias()) || items.contains(toAdd)) {
			return;
		}

		items.add(toAdd);
	}

	public static void removeItem(ArrayList<FilterItem> items, FilterItem toRemove) {
		if (items == null || toRemove == null || TextUtils.isEmpty(toRemove.getAlias())) {
			return;
		}

		// Only the last matching item is removed.
		FilterItem found = null;
		// The loop runs to the end instead of stopping at a hit, which is why the last match wins;
		// removal waits until after the loop so the list is not changed while it is being
		// iterated.
		for (FilterItem item: items) {
			if (equalIds(item.getId(), toRemove.getId()) && toRemove.getAlias().equals(item.getAlias())) {
				found = item;
			}
		}
		if (found != null) {
			items.remove(found);
		}
	}
}
