/*
 * Supplies hot search keywords from the home config's hot keyword list, falling back to six
 * built-in keywords when the config has none. Static fields cache the list and the index of the
 * current pick, so pickKeyword returns the same keyword until nextKeyword resets the index. While
 * the built-in list is in use, every call asks HomeConfigLoader again, so configured keywords
 * replace it as soon as they exist.
 */
package com.melmevio.waka.page.branch;

import com.melmevio.waka.entities.model.common.HotKeyword;
import com.melmevio.waka.entities.model.home.HomeConfig;
import com.melmevio.waka.netimpl.home.HomeConfigLoader;

import java.util.ArrayList;
import java.util.Random;

/**
 * 搜索关键词工具.
 */
public class BranchViewUtil {

    private static final String LOG_TAG = "BranchViewUtil";

    private static ArrayList<String> keywordCache;
    private static int cachedIndex = -1;
    // true while keywordCache holds the built-in keywords, so that the home config's replace them
    private static boolean keywordFallback;

    /**
     * 重新随机选取一个搜索词.
     */
    public static String nextKeyword() {
        // An index of -1 forces pickKeyword to rebuild the cache and draw a new random index.
        cachedIndex = -1;
        return pickKeyword();
    }

    /**
     * 获取一个搜索词.
     */
    public static String pickKeyword() {
        String kw = null;
        // The cache is rebuilt when it is missing, when the index is unset or past the list's end
        // (as after getKeywordList replaced it with a shorter list), or while it holds the
        // fallback list.
        if (keywordCache == null || cachedIndex < 0 || cachedIndex >= keywordCache.size() || keywordFallback) {
            Object obj = HomeConfigLoader.getInstance().requestConfig(false, null);
            ArrayList<HotKeyword> items = null;
            if (obj != null && obj instanceof HomeConfig) {
                HomeConfig hc = (HomeConfig) obj;
                items = hc.getHotKeywords();
            }

            keywordFallback = items == null || items.size() == 0;
            if (items != null && items.size() > 0) {
                keywordCache = new ArrayList<String>();
                for (HotKeyword million : items) {
                    keywordCache.add(million.getKeyword());
                }
                cachedIndex = new Random().nextInt(keywordCache.size());

            } else {
                keywordCache = new ArrayList<String>();

                keywordCache.add("哈根达斯");
                keywordCache.add("星巴克");
                keywordCache.add("呷哺");
                keywordCache.add("吉野家");
                keywordCache.add("眉州东坡");
                keywordCache.add("便宜坊");

                // A valid index from an earlier pick is kept, so repeated calls on the fallback
                // list keep returning the same keyword. For example, index 3 stays 3, while -1
                // becomes a random index from 0 to 5.
                if (cachedIndex < 0 || cachedIndex >= 6) {
                    cachedIndex = new Random().nextInt(6);
                }
            }

            kw = keywordCache.get(cachedIndex);

        } else {
            kw = keywordCache.get(cachedIndex);
        }
        return kw;
    }

    /**
     * 获取keyword的列表
     */
    public static ArrayList<String> getKeywordList() {
        // Unlike pickKeyword, this never touches cachedIndex and returns the cached list itself,
        // so a caller that changes the list changes what pickKeyword picks from.
        if (keywordCache == null || keywordCache.size() == 0 || keywordFallback) {
            Object obj = HomeConfigLoader.getInstance().requestConfig(false, null);
            ArrayList<HotKeyword> items = null;
            if (obj != null && obj instanceof HomeConfig) {
                HomeConfig hc = (HomeConfig) obj;
                items = hc.getHotKeywords();
            }

            keywordFallback = items == null || items.size() == 0;
            if (items != null && items.size() > 0) {
                keywordCache = new ArrayList<String>();
                for (HotKeyword million : items) {
                    keywordCache.add(million.getKeyword());
                }
            } else {
                keywordCache = new ArrayList<String>();

                keywordCache.add("哈根达斯");
                keywordCache.add("星巴克");
                keywordCache.add("呷哺");
                keywordCache.add("吉野家");
                keywordCache.add("眉州东坡");
                keywordCache.add("便宜坊");
            }
        }

        return keywordCache;
    }

}
