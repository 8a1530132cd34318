/*
 * Base view for one branch search result: setBranch stores the branch, selected bank ids, offer
 * subtypes and list position in protected fields, then calls the subclass's bindViews, which
 * renders from those fields. getViewNames derives analytics view names from the branch's style and
 * prefix.
 */
package com.melmevio.waka.view.branch.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.melmevio.waka.entities.model.branch.Branch;

import java.util.ArrayList;

/**
 * 分行搜索结果中的每一个条目。
 * 有线上、线下两种样式。
 */

public abstract class IBranchItem extends ConstraintLayout {
    public int defaultVisibility = INVISIBLE;
    protected Branch branch;
    protected String bankIds;
    protected String offerSubtypes;
    protected int position;

    public IBranchItem(@NonNull Context context) {
        super(context);
    }

    public IBranchItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IBranchItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called by setBranch after every field is assigned, so implementations can read all of them.
     */
    public abstract void bindViews();

    /**
     * 带有分行信息
     *
     * @param branch       分行信息
     * @param selectedBank 所筛选的银行
     * @param position     当前的位置
     */
    public void setBranch(Branch branch, String selectedBank, String offerSubtypes, int position) {
        this.branch = branch;
        this.bankIds = selectedBank;
        this.offerSubtypes = offerSubtypes;
        this.position = position;

        bindViews();
    }

    /**
     * 供数据分析使用
     */
    public String[] getViewNames() {
        String[] viewNames = null;
        // Returns null until a branch has been set.
        if (branch == null) {
            return null;
        }

        ArrayList<String> viewNameList = new ArrayList<>();
        viewNameList.add("Item");
        viewNameList.add("BranchItem");

        String styleViewName;
        // Style 1 maps to offline and any other value to online. E.g. style 1 with prefix "Food"
        // gives Item, BranchItem, BranchOfflineItem, FoodBranchOfflineItem.
        if (branch.getStyle() == 1) {
            styleViewName = "BranchOfflineItem";
        } else {
            styleViewName = "BranchOnlineItem";
        }

        String typeViewName = branch.getAnalyticsViewNamePrefix() + styleViewName;

        viewNameList.add(styleViewName);
        viewNameList.add(typeViewName);

        viewNames = viewNameList.toArray(new String[0]);

        return viewNames;
    }
}
