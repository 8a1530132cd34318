/*
 * Looks up resource ids by name in the app's own package; getIdentifier returns 0 when no resource
 * of that type has the name, so check for 0 before using the id.
 */
package com.melmevio.waka.common.util;

import android.content.Context;

/**
 * 按名字查找资源
 */
public class ResourceUtil {

    /**
     * 名为 name 的 id，没有时返回 0
     */
    public static int getResIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * 名为 name 的 drawable，没有时返回 0
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
