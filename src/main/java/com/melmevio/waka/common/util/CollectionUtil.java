/*
 * Null-tolerant collection helpers: isEmpty treats null as empty, and toNonNullList copies a list
 * without its null elements.
 */
package com.melmevio.waka.common.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 集合工具
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 新建一个列表，放入 list 中不为 null 的元素；list 为 null 时返回空列表
     */
    public static <T> ArrayList<T> toNonNullList(ArrayList<T> list) {
        // The result is always a new list in the input's order, so changing it never touches the
        // input.
        ArrayList<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
