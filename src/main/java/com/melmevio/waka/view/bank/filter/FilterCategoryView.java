/*
 * Shows the point categories of a PointHomeFilter as chips in a wrapping layout and keeps a local
 * multi-selection of them. setFilter and show both rebuild through updateViews, which clears the
 * chips, copies the filter's selected categories into selectedCategories, adds one chip per
 * category and then marks the chips with refreshSelection. Clicks go to analyticsTracker, whose
 * getEventName toggles the clicked category in the list. Because show copies again from the
 * filter, toggles made here are replaced on the next show unless the filter's selection is updated
 * from getSelectedCategories.
 */
package com.melmevio.waka.view.bank.filter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.bank.point.filter.Category;
import com.melmevio.waka.entities.model.bank.point.filter.PointHomeFilter;
import com.melmevio.waka.view.component.AutoNewLineLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterCategoryView extends ScrollView implements FilterPanel {

    private AutoNewLineLayout categoryContainer;
    /**
     * The working selection, filled by copying from the filter. Membership and removal use
     * Category.equals through ArrayList.contains and remove.
     */
    private ArrayList<Category> selectedCategories = new ArrayList<>();
    private PointHomeFilter filter;

    private String pageName;
    private String block;

    public FilterCategoryView(Context context) {
        super(context);
        initView();
    }

    public FilterCategoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilterCategoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setBelongInfo(String pageName, String block) {
        this.pageName = pageName;
        this.block = block;
        analyticsTracker.setPageInfo(this.pageName, this.block);
    }

    private void initView() {
        setVerticalScrollBarEnabled(false);
        inflate(getContext(), R.layout.bank_point_filter_category_view, this);
        categoryContainer = (AutoNewLineLayout) findViewById(R.id.bank_point_filter_category_view_container);
    }

    /**
     * Sets each chip's selected state from whether its tagged Category is in selectedCategories.
     * The views hold no selection of their own, so every change to the list must be followed by
     * this call.
     */
    private void refreshSelection() {
        if (categoryContainer != null) {
            int count = categoryContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = categoryContainer.getChildAt(i);
                view.setSelected(containsCategory(selectedCategories, (Category) view.getTag(R.id.view_bind_data_tag)));
            }
        }
    }

    private boolean containsCategory(ArrayList<Category> categories, Category category) {
        return categories != null && categories.size() != 0
                && categories.contains(category);
    }

    public void setFilter(PointHomeFilter pointFilter) {
        filter = pointFilter;

        updateViews();
    }

    /**
     * categoryContainer is cleared before filter is checked. With a null filter, the chips are
     * gone and selectedCategories keeps its old contents.
     */
    private void updateViews() {
        categoryContainer.removeAllViews();
        if (filter != null) {
            // 复制一份，可能重置
            ArrayList<Category> selections = filter.getSelectedCategories();
            selectedCategories.clear();

            if (selections != null && selections.size() > 0) {
                selectedCategories.addAll(selections);
            }
            ArrayList<Category> categories = filter.getPointCategories();
            if (categories != null && categories.size() > 0) {
                for (Category item : categories) {
                    addCategoryItem(categoryContainer, item);
                }
            }
            refreshSelection();
        }
    }

    /**
     * Null data adds nothing. inflate with a root attaches the item to the container, so the new
     * chip is read back as the last child, which works only if the item layout's root is a
     * TextView.
     */
    public void addCategoryItem(ViewGroup container, Category data) {
        if (data != null && container != null) {
            Context context = getContext();
            inflate(context, R.layout.item_filter_setting, container);

            // 显示4个，计算宽度
            int width = (ScreenUtil.getShortSideCompat(null)
                    - DensityUtil.dpToPx(context, 10.0f)
                    - DensityUtil.dpToPx(context, 10.0f)
                    - (DensityUtil.dpToPx(context, 7.5f) * 8)
            ) / 4;

            TextView textView = (TextView) container.getChildAt(container.getChildCount() - 1);
            // Four chips per row: the short side minus two 10dp edges and eight 7.5dp gaps,
            // divided by four. With a 1080px side and dpToPx giving 20 and 15, that is (1080 - 40
            // - 120) / 4 = 230px.
            textView.setMinWidth(width);
            textView.setText(data.getName());
            textView.setTag(R.id.view_bind_data_tag, data);
            textView.setOnClickListener(analyticsTracker);
        }
    }

    @Override
    public void show() {
        updateViews();
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Returns the live list, not a copy, so later clicks and reset change what the caller holds.
     */
    public ArrayList<Category> getSelectedCategories() {
        return selectedCategories;
    }

    @Override
    public String getConfirmName() {
        return "FilterCategoryViewConfirm";
    }

    @Override
    public String getResetName() {
        return "FilterCategoryViewReset";
    }

    @Override
    public void reset() {
        // Clears only the local list; the filter's own selection stays until updateViews copies it
        // again.
        selectedCategories.clear();
        refreshSelection();
    }

    private AnalyticsClickListener analyticsTracker = new AnalyticsClickListener(null, null) {
        @Override
        public Object getEventName(View view, int id) {
            return handleClick(view, id);
        }

        public String handleClick(View view, int id) {
            Object tag = view.getTag(R.id.view_bind_data_tag);
            if (tag != null && tag instanceof Category) {
                // After refreshSelection the chip's selected state matches list membership, so it
                // decides whether this click removes or adds, and a category is never added twice.
                if (view.isSelected()) {
                    selectedCategories.remove(tag);
                } else {
                    selectedCategories.add((Category) tag);
                }
                refreshSelection();
                return "FilterCategoryViewItem";
            }
            return "AnalyticsIgnore";
        }

        @Override
        public Object getEventParams(View view, int id) {
            Object tag = view.getTag(R.id.view_bind_data_tag);
            // Reports the clicked category's id and name; other views fall back to the parent's
            // params.
            if (tag instanceof Category) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", String.valueOf(((Category) tag).getId()));
                map.put("name", ((Category) tag).getName());
                return map;
            }
            return super.getEventParams(view, id);
        }
    };
}
