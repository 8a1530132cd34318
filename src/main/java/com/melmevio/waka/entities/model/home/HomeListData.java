/*
 * Keeps one home list's paging state: the loaded items, the next page index, whether more pages
 * exist, whether a first load succeeded, and the category it belongs to. setData replaces the
 * items and marks success, while addData appends without touching that flag. Either can pass a
 * start distance. Changing the distance rebuilds notIncludeShopIds from the Branch items currently
 * held, so both methods save the distance only after the items are in place.
 */
package com.melmevio.waka.entities.model.home;

import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.supply.SupplyData;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeListData implements Serializable {
    /**
     * Pages start at 1, and clear resets the index to 1.
     */
    private int nextPageIndex = 1;
    private boolean hasMore = false;
    private double branchStartDistance = 0.0;
    private boolean alreadySuccess = false;
    private HomeCategory homeCategory = null;
    private ArrayList<Integer> notIncludeShopIds = new ArrayList<>();
    /**
     * This list object is never replaced, so getData hands out the live list that setData and
     * addData change.
     */
    private ArrayList<Object> data = new ArrayList<>();
    private SupplyData supplyData = new SupplyData();

    /**
     * Resets the items, supply data, distance, exclusions and page index. hasMore and the category
     * keep their values.
     */
    public void clear() {
        branchStartDistance = 0.0;
        alreadySuccess = false;
        data.clear();
        supplyData.clear();
        // setBranchStartDistance may have set the list to null
        if (notIncludeShopIds != null) {
            notIncludeShopIds.clear();
        }
        nextPageIndex = 1;
    }

    public double getBranchStartDistance() {
        return branchStartDistance;
    }

    public void setBranchStartDistance(double other) {
        // Only a changed distance touches the list. Going from 0 to 1.5 with items [Branch 5,
        // text, Branch 9] gives [5, 9], and setting 1.5 again leaves it alone. A distance of zero,
        // or having no items, leaves the list null.
        if (other != branchStartDistance) {
            branchStartDistance = other;
            if (branchStartDistance == 0) {
                notIncludeShopIds = null;
            } else {
                notIncludeShopIds = null;
                if (data != null && data.size() > 0) {
                    notIncludeShopIds = new ArrayList<>();
                    for (Object o : data) {
                        if (o instanceof Branch) {
                            notIncludeShopIds.add(((Branch) o).getShopId());
                        }
                    }
                }
            }
        }
    }

    public ArrayList<Integer> getNotIncludeShopIds() {
        return notIncludeShopIds;
    }

    public int getNextPageIndex() {
        return nextPageIndex;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public HomeListData setData(ArrayList<?> data, boolean hasMore, int nextPageIndex) {
        return setData(data, hasMore, nextPageIndex, false, 0);
    }

    public HomeListData setData(ArrayList<?> data, boolean hasMore, int nextPageIndex, boolean canSaveStartDistance, double startDistance) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        this.hasMore = hasMore;
        this.nextPageIndex = nextPageIndex;
        this.alreadySuccess = true;
        if (canSaveStartDistance) {
            setBranchStartDistance(startDistance);
        }
        return this;
    }

    public void addData(ArrayList<?> data, boolean hasMore, int nextPageIndex) {
        addData(data, hasMore, nextPageIndex, false, 0);
    }

    public void addData(ArrayList<?> data, boolean hasMore, int nextPageIndex, boolean canSaveStartDistance, double startDistance) {
        if (data != null && data.size() > 0) {
            this.data.addAll(data);
        }
        this.hasMore = hasMore;
        this.nextPageIndex = nextPageIndex;
        if (canSaveStartDistance) {
            setBranchStartDistance(startDistance);
        }
    }

    public ArrayList<Object> getData() {
        return data;
    }

    public SupplyData getSupplyData() {
        return supplyData;
    }

    public HomeListData setSupplyData(SupplyData supplyData) {
        this.supplyData = supplyData;
        return this;
    }

    public boolean alreadySuccess() {
        return alreadySuccess;
    }

    /**
     * Always false while no category has been set, because isSameCategory rejects null.
     */
    public boolean matchHomeCategory(HomeCategory other) {
        return HomeCategory.isSameCategory(other, this.homeCategory);
    }

    public HomeListData setHomeCategory(HomeCategory homeCategory) {
        this.homeCategory = homeCategory;
        return this;
    }
}
