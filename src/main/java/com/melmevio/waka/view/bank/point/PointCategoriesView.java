/*
 * Shows up to ten category cells, five per line in two lines, filled from a list of Category
 * models. setCategories works out how many lines are needed. bindItem then fills each cell, tags
 * it with its Category and attaches one shared analytics click listener to it. On a click, that
 * listener reads the tag back to choose which search screen to open and which event parameters to
 * report. setPageInfo only feeds the listener's page and block names, so it can be called before
 * or after setCategories.
 */
package com.melmevio.waka.view.bank.point;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.bank.point.filter.Category;
import com.melmevio.waka.page.bank.point.BankPointSearchActivity;
import com.melmevio.waka.page.branch.BranchSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PointCategoriesView extends ConstraintLayout {
    /**
     * Filled once in initView with the ten item views in layout order; an index here is also the
     * index into the category list.
     */
    private View[] itemViews = null;

    /**
     * One listener instance serves every cell, so all per-click data comes from the Category
     * stored under view_bind_data_tag.
     */
    private AnalyticsClickListener clickTracker = new AnalyticsClickListener(null, null) {
        @Override
        public String getEventName(View view, int index) {
            // Views without a Category tag report the ignore name and open nothing.
            String eventName = "AnalyticsIgnore";
            Object tag = view.getTag(R.id.view_bind_data_tag);
            if (tag != null && tag instanceof Category) {
                eventName = "Item";
                Category category = ((Category) tag);
                // Navigation starts here, inside the event-name callback. A category matching the
                // fixed names checked below opens branch search with a fixed JSON filter, and any
                // other category opens point search by its id.
                if ("".equals(category.getName())) {
                    BranchSearchActivity.start(getContext(),
                            "{\"offerSubTypes\":[1],\"firstCategoryIds\":[1],\"order\":7}");
                } else if ("".equals(category.getName())) {
                    BranchSearchActivity.start(getContext(),
                            "{\"offerSubTypes\":[1],\"firstCategoryIds\":[93],\"order\":7}");
                } else {
                    BankPointSearchActivity.startSearch(getContext(), category.getId(), null);
                }
            }
            return eventName;
        }

        @Override
        public Object getEventParams(View view, int index) {
            Object params = null;
            Object tag = view.getTag(R.id.view_bind_data_tag);
            if (tag != null && tag instanceof Category) {
                // Reports the category's name, id and parent id as strings; an untagged view gives
                // null parameters.
                HashMap<String, String> eventPs = new HashMap<>();
                eventPs.put("name", ((Category) tag).getName());
                eventPs.put("", String.valueOf(((Category) tag).getId()));
                eventPs.put("parentId", String.valueOf(((Category) tag).getParentId()));
                params = eventPs;
            }
            return params;
        }
    };

    public PointCategoriesView(Context context) {
        super(context);
        initView(context);
    }

    public PointCategoriesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PointCategoriesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundResource(R.color.standard_color_0);
        int padding = DensityUtil.dpToPx(context, 7.5f);
        setPadding(padding, 0, padding, 0);
        View.inflate(context, R.layout.view_bank_point_categories, this);

        itemViews = new View[] {
                findViewById(R.id.view_bank_point_categories_item_1),
                findViewById(R.id.view_bank_point_categories_item_2),
                findViewById(R.id.view_bank_point_categories_item_3),
                findViewById(R.id.view_bank_point_categories_item_4),
                findViewById(R.id.view_bank_point_categories_item_5),
                findViewById(R.id.view_bank_point_categories_item_6),
                findViewById(R.id.view_bank_point_categories_item_7),
                findViewById(R.id.view_bank_point_categories_item_8),
                findViewById(R.id.view_bank_point_categories_item_9),
                findViewById(R.id.view_bank_point_categories_item_10)
        };
    }

    public PointCategoriesView setPageInfo(String pageName, String block) {
        // The class name is appended to the block, so block "Home" becomes
        // "HomePointCategoriesView"; a null block uses the class name alone.
        clickTracker.setPageInfo(pageName, block == null ? "PointCategoriesView" : block + "PointCategoriesView");
        return this;
    }

    public PointCategoriesView setCategories(ArrayList<Category> categories) {
        // A null or empty list hides the whole view and leaves the cells as they were.
        if (categories != null && categories.size() != 0) {
            setVisibility(VISIBLE);
            int itemCount = itemViews.length;
            // lineCount is the number of cells per line: 10 / 2 = 5.
            int lineCount = itemCount / 2;
            int categoryCount = categories.size();
            int showLineCount = 0;
            // Rounds the category count up to whole lines, so 7 categories give 2 lines and 3 give
            // 1.
            if (categoryCount % lineCount == 0) {
                showLineCount = categoryCount / lineCount;
            } else {
                showLineCount = categoryCount / lineCount + 1;
            }
            // Walks every cell, not only the bound ones, so cells left from an earlier call are
            // reset. Categories past the tenth are never shown. With 3 categories, cells 0-2 are
            // bound, 3-4 become invisible and 5-9 gone.
            for (int index = 0; index < itemCount; index++) {
                boolean lineIsVisible = index < showLineCount * lineCount;
                Category category = index < categoryCount ? categories.get(index) : null;
                bindItem(itemViews[index], lineIsVisible, category);
            }
        } else {
            setVisibility(GONE);
        }
        return this;
    }

    private void bindItem(View view, boolean lineIsVisible, Category category) {
        if (category != null) {
            view.setVisibility(VISIBLE);
            view.setOnClickListener(clickTracker);
            // The shared click listener reads this tag back to choose the screen and the event
            // data.
            view.setTag(R.id.view_bind_data_tag, category);
            TextView nameView = (TextView) view.findViewById(R.id.item_view_bank_point_category_name);
            nameView.setText(category.getName());
            ImageLoader.load(view.findViewById(R.id.item_view_bank_point_category_icon), category.getLogoUrl(), -1);
        } else {
            // empty cells keep their space in a line that has data, otherwise they are removed
            if (lineIsVisible) {
                view.setOnClickListener(null);
                view.setVisibility(INVISIBLE);
            } else {
                view.setOnClickListener(null);
                view.setVisibility(GONE);
            }
        }
    }
}
