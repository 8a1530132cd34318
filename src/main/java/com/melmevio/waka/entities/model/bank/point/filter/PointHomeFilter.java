/*
 * Holds the points filter options (categories, banks, point ranges and product types) together
 * with the user's current choice among them. The choice lives in a LocalData that whichever setter
 * runs first creates, and getters treat a missing LocalData as nothing selected. Point and type
 * setters return whether the value changed, and setSelectedData rebuilds a choice from saved ids.
 * A load time stamp tells whether the options are over an hour old.
 */
package com.melmevio.waka.entities.model.bank.point.filter;

import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.view.branch.filter.FilterItemUtils;

import java.util.ArrayList;

/**
 * @desc: model: 积分筛选条件服务
 */

public class PointHomeFilter {

    private ArrayList<Category> pointCategories;

    private ArrayList<NavBank> bankVos;

    private ArrayList<PointFilter> pointFilterVos;

    private ArrayList<FilterItem> productTypeFilters;

    public ArrayList<Category> getPointCategories() {
        return pointCategories;
    }

    public ArrayList<NavBank> getBankVos() {
        return bankVos;
    }

    public ArrayList<PointFilter> getPointFilterVos() {
        return pointFilterVos;
    }

    public ArrayList<FilterItem> getProductTypeFilters() {
        return productTypeFilters;
    }

    /**
     * Stays 0 until genLocalLoadTime runs, so needReload is true for a fresh instance.
     */
    private long localLoadTime = 0;

    public long getLocalLoadTime() {
        return localLoadTime;
    }

    /**
     * Stamps the current time as the start of the window that needReload checks.
     */
    public void genLocalLoadTime() {
        this.localLoadTime = System.currentTimeMillis();
    }

    /**
     * 1 × 60 × 60 × 1000 = 3,600,000 ms.
     */
    public static final long TIME_NEED_RELOAD = 1 * 60 * 60 * 1000; // 1 hour

    /**
     * Uses strictly greater than, so exactly 3,600,000 ms after the stamp still returns false.
     */
    public boolean needReload() {
        return System.currentTimeMillis() - getLocalLoadTime() > TIME_NEED_RELOAD;
    }

    ///////////////////////////////////////// have selected

    public class LocalData {
        /**
         * The enclosing class reads and writes these fields directly. The setters store null,
         * never an empty list, when nothing is chosen.
         */
        private FilterItem selectedType;

        private PointFilter selectedPoint;

        private ArrayList<Category> selectedCategories;

        private ArrayList<NavBank> selectedBanks;
    }

    private LocalData localData;

    /**
     * Returns a new list holding the same NavBank objects, so adding to or removing from it leaves
     * the selection alone. Returns null rather than an empty list when nothing is selected.
     */
    public ArrayList<NavBank> getSelectedBanks() {
        ArrayList<NavBank> ret = null;
        if(localData != null && localData.selectedBanks != null && localData.selectedBanks.size() > 0) {
            ret = new ArrayList<>();
            for(NavBank filterItem : localData.selectedBanks) {
                ret.add(filterItem);
            }
        }

        return ret;
    }

    /**
     * Ids follow selection order, and a null entry leaves 0 in its slot, so [bank 5, null] gives
     * {5, 0}. Returns null when nothing is selected.
     */
    public int[] getSelectedBankIds() {
        if(localData == null) {
            return null;
        }
        ArrayList<NavBank> navBanks = localData.selectedBanks;
        int size = navBanks == null ? 0 : navBanks.size();
        if(size == 0) {
            return null;
        }
        int[] ret = new int[size];
        for (int i = 0; i < size; i++) {
            NavBank navBank = navBanks.get(i);
            if(navBank != null) {
                ret[i] = navBank.getBankId();
            }
        }

        return ret;
    }

    /**
     * Copies the items into a new list so later changes to the caller's list don't reach the
     * selection; null or empty clears it to null. Always returns true, unlike the point and type
     * setters.
     */
    public boolean setSelectedBanks(ArrayList<NavBank> filterItems) {
        if(localData == null) {
            localData = new LocalData();
        }

        if(filterItems == null || filterItems.size() == 0) {
            localData.selectedBanks = null;
        }else {
            localData.selectedBanks = new ArrayList<>();
            for(NavBank item : filterItems) {
                localData.selectedBanks.add(item);
            }
        }

        return true;
    }

    public ArrayList<Category> getSelectedCategories() {
        ArrayList<Category> ret = null;
        if(localData != null && localData.selectedCategories != null && localData.selectedCategories.size() > 0) {
            ret = new ArrayList<>();
            for(Category filterItem : localData.selectedCategories) {
                ret.add(filterItem);
            }
        }

        return ret;
    }

    public int[] getSelectedCategoryIds() {
        if(localData == null) {
            return null;
        }
        ArrayList<Category> categories = localData.selectedCategories;
        int size = categories == null ? 0 : categories.size();
        if(size == 0) {
            return null;
        }
        int[] ret = new int[size];
        for (int i = 0; i < size; i++) {
            Category category = categories.get(i);
            if(category != null) {
                ret[i] = category.getId();
            }
        }

        return ret;
    }

    /**
     * Same copy and clear rules as setSelectedBanks, and it also always returns true.
     */
    public boolean setSelectedCategories(ArrayList<Category> filterItems) {
        if(localData == null) {
            localData = new LocalData();
        }

        if(filterItems == null || filterItems.size() == 0) {
            localData.selectedCategories = null;
        }else {
            localData.selectedCategories = new ArrayList<>();
            for(Category item : filterItems) {
                localData.selectedCategories.add(item);
            }
        }

        return true;
    }

    public PointFilter getSelectedPoint() {
        return localData == null ? null : localData.selectedPoint;
    }

    /**
     * Returns true when the range changed. A non-null filter is compared with the old one by its
     * bounds; null counts as unchanged only when the old value was null too. The new object is
     * stored either way, so equal bounds with a new name replace the old filter yet return false.
     */
    public boolean setSelectedPoint(PointFilter pointFilter) {
        if(localData == null) {
            localData = new LocalData();
        }

        boolean isSame = pointFilter != null ? pointFilter.isSame(localData.selectedPoint) : localData.selectedPoint == null;

        localData.selectedPoint = pointFilter;

        return !isSame;
    }

    public FilterItem getSelectedType() {
        return localData == null ? null : localData.selectedType;
    }

    public boolean setSelectedType(FilterItem filterItem) {
        if(localData == null) {
            localData = new LocalData();
        }

        // Change detection is delegated to FilterItemUtils.isSameItem.
        boolean isSame = FilterItemUtils.isSameItem(filterItem, localData.selectedType);

        localData.selectedType = filterItem;

        return !isSame;
    }

    public boolean setSelectedSetting(PointFilter selectedPoint, FilterItem selectedItem) {
        // both setters must run, so no short-circuit here
        boolean pointChanged = setSelectedPoint(selectedPoint);
        boolean typeChanged = setSelectedType(selectedItem);
        return pointChanged || typeChanged;
    }

    /**
     * Shows the all-categories label when nothing is selected, the option list is null, or the two
     * counts match, comparing sizes only. A single selection shows its name; otherwise the count
     * is shown, e.g. 3 of 10 chosen gives "3个分类".
     */
    public String getCategoryShowName() {
        String name = "全部分类";
        ArrayList<Category> categories = getSelectedCategories();
        if(categories == null
                || pointCategories == null
                || categories.size() == pointCategories.size()
                ) {
            name = "全部分类";
        }else if(categories.size() == 1 && categories.get(0) != null) {
            name = categories.get(0).getName();
        }else {
            name = categories.size() + "个分类";
        }
        return name;
    }

    /**
     * Same rules as getCategoryShowName, applied to banks. The single-bank case uses
     * NavBank.getBankName, which has no fallback, so it can be null.
     */
    public String getBankShowName() {
        String name = "全部银行";
        ArrayList<NavBank> navBanks = getSelectedBanks();
        if(navBanks == null
                || bankVos == null
                || navBanks.size() == bankVos.size()
                ) {
            name = "全部银行";
        }else if(navBanks.size() == 1 && navBanks.get(0) != null) {
            name = navBanks.get(0).getBankName();
        }else {
            name = navBanks.size() + "个银行";
        }
        return name;
    }

    /**
     * Point and type are always replaced, so null clears them. Banks and categories are replaced
     * only when both the ids and the option list are non-empty; otherwise the earlier choice
     * stays. Unmatched ids are dropped, and if none match, the selection is cleared. Example:
     * bankIds {7, 2} with options 2, 7, 9 selects [bank 7, bank 2], in that order.
     */
    public void setSelectedData(PointFilter point, FilterItem navItem, int[] bankIds, int[] categoryIds) {
        setSelectedPoint(point);
        setSelectedType(navItem);

        if(bankIds != null && bankIds.length > 0
                && bankVos != null && bankVos.size() > 0) {
            ArrayList<NavBank> temp = new ArrayList<>();
            for (int bankId : bankIds) {
                for (NavBank navBank : bankVos) {
                    if(navBank != null && bankId == navBank.getBankId()) {
                        temp.add(navBank);
                    }
                }
            }
            setSelectedBanks(temp);
        }

        if(categoryIds != null && categoryIds.length > 0
                && pointCategories != null && pointCategories.size() > 0) {
            ArrayList<Category> temp = new ArrayList<>();
            for (int categoryId : categoryIds) {
                for (Category category : pointCategories) {
                    if(category != null && categoryId == category.getId()) {
                        temp.add(category);
                    }
                }
            }
            setSelectedCategories(temp);
        }
    }

}
