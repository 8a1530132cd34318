/*
 * Shows up to ten category entries in fixed slots from the inflated layout and reports clicks as a
 * string. setCategories fills the slots in list order, hides the whole view for a null or empty
 * list and ignores anything past the tenth entry. Each filled slot keeps its category's content
 * string as its tag, which onClick passes to the registered CategoryClickListener.
 */
package com.melmevio.waka.view.branch.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.entities.model.branch.SearchHeaderCategory;

import java.util.ArrayList;

/**
 * 搜索页的分类入口。
 * 最多显示10个分类。
 */
public class SearchCategoriesView extends LinearLayout implements View.OnClickListener {

    /**
     * Ten fixed slots, indexed in the same order as the categories list.
     */
    private TextView[] categoryViews;
    private CategoryClickListener categoryClickListener;

    public SearchCategoriesView(Context context) {
        super(context);
        init();
    }

    public SearchCategoriesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchCategoriesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.item_search_banks_view, this);
        categoryViews = new TextView[]{
                findViewById(R.id.item_search_banks_views_0),
                findViewById(R.id.item_search_banks_views_1),
                findViewById(R.id.item_search_banks_views_2),
                findViewById(R.id.item_search_banks_views_3),
                findViewById(R.id.item_search_banks_views_4),
                findViewById(R.id.item_search_banks_views_5),
                findViewById(R.id.item_search_banks_views_6),
                findViewById(R.id.item_search_banks_views_7),
                findViewById(R.id.item_search_banks_views_8),
                findViewById(R.id.item_search_banks_views_9)};
        for (View view : categoryViews) {
            view.setOnClickListener(this);
        }
    }

    public SearchCategoriesView setCategories(ArrayList<SearchHeaderCategory> categories) {
        // A null or empty list hides the whole view; the slots keep whatever they last showed.
        if (categories == null || categories.size() <= 0) {
            setVisibility(GONE);
            return this;
        }
        setVisibility(VISIBLE);
        int categoriesCount = categories.size();
        // Only the first ten categories are used; extra entries are ignored.
        for (int i = 0; i < 10; i++) {
            SearchHeaderCategory category = null;
            if (i < categoriesCount) {
                category = categories.get(i);
            }
            // Empty slots among the first five stay INVISIBLE to keep the row spacing; slots 5 to
            // 9 keep their space only when there are more than five categories. E.g. 3 categories:
            // slots 3-4 INVISIBLE, 5-9 GONE; 7 categories: slots 7-9 INVISIBLE.
            boolean needPlaceholder = i < 5 || categoriesCount > 5;
            bindCategory(categoryViews[i], category, needPlaceholder);
        }
        return this;
    }

    private void bindCategory(TextView categoryView, SearchHeaderCategory category, boolean needPlaceholder) {
        // A slot the layout lacks is skipped.
        if (categoryView == null) {
            return;
        }
        if (category == null) {
            if (needPlaceholder) {
                categoryView.setVisibility(INVISIBLE);
            } else {
                categoryView.setVisibility(GONE);
            }
        } else {
            categoryView.setVisibility(VISIBLE);
            categoryView.setText(category.getCategoryName());
            // This content string is what onClick hands to the listener.
            categoryView.setTag(category.getContent());
        }
    }

    public SearchCategoriesView setOnCategoryClickListener(CategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        Object bankCodeObj = v.getTag();
        // The click is dropped when the tag is not a String or no listener is set.
        if (bankCodeObj != null && bankCodeObj instanceof String && categoryClickListener != null) {
            categoryClickListener.onCategoryClick((String) bankCodeObj);
        }
    }

    public interface CategoryClickListener {
        void onCategoryClick(String param);
    }
}
