/*
 * Shows a row of category tabs built from a list of CategoryEntrance objects, keeps one of them
 * selected, and reports each change to a CategoryChangeListener. setCategories rebuilds the row.
 * It tags each inflated item with its category and gives all of them the one shared
 * AnalyticsClickListener. A tap on an item reaches that listener, which moves the selection,
 * resizes the text and calls back. Both paths write the same selectedCategory field that
 * getCurrentCategory returns, and setCategories must run before any item exists to be tapped.
 */
package com.melmevio.waka.view.newsletter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.newsletter.CategoryEntrance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsletterCategoryView extends ConstraintLayout {

  private ArrayList<CategoryEntrance> categories;
  /**
   * Notified after setCategories and after each tap that changes the selection; stays null for the
   * layout-inflated constructors until setAnalyticsInfo supplies one.
   */
  private CategoryChangeListener callback;
  private AnalyticsClickListener tracker;
  private CategoryEntrance selectedCategory;
  private LinearLayout container;
  private View bankFilterButton;
  /**
   * Item views in list order, rebuilt by setCategories and walked by the click handler to flip
   * selection state.
   */
  private ArrayList<View> itemViews;

  public NewsletterCategoryView(Context context, String pageName, String block, CategoryChangeListener callback) {
    super(context);
    this.callback = callback;
    initAnalytics(pageName, block);
    initViews(context);
  }

  public NewsletterCategoryView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflated from layout, so there is no page info or callback yet; setAnalyticsInfo fills both
    // in later.
    initAnalytics(null, null);
    initViews(context);
  }

  public NewsletterCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAnalytics(null, null);
    initViews(context);
  }

  public void setAnalyticsInfo(String pageName, String block, CategoryChangeListener callback) {
    this.callback = callback;
    tracker.setPageInfo(pageName, block);
  }

  private void initAnalytics(String pageName, String block)
  {
    tracker = new AnalyticsClickListener(pageName, block) {
      @Override
      public Object getEventName(View view, int id) {
        return handleClick(view, id);
      }

      public String handleClick(View view, int id) {
        Object object = view.getTag();
        // Only a tap on a category item that is not already selected changes anything; a second
        // tap on the current item falls through to the ignore name.
        if (object instanceof CategoryEntrance && !view.isSelected()) {
          int highlightFontSize = NewsletterCategoryView.this.getContext().getResources().getDimensionPixelSize(R.dimen.font_size_standard_1);
          int normalFontSize = NewsletterCategoryView.this.getContext().getResources().getDimensionPixelSize(R.dimen.font_size_standard_4);
          // Every item is reset so that only the tapped view is selected and highlighted, and all
          // others drop to the normal font size. itemViews is set by setCategories, which also
          // created the views that carry this listener.
          for (View view1 : itemViews) {
            boolean isSelected = view.equals(view1);
            view1.setSelected(isSelected);
            TextView textView = (TextView) view1.findViewById(R.id.item_home_branch_nav_filter_text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isSelected ? highlightFontSize : normalFontSize);
          }
          selectedCategory = (CategoryEntrance) object;
          if (callback != null) {
            callback.onCategoryChanged(NewsletterCategoryView.this);
          }
          // Returned as the event name for the analytics listener; the ignore name below is used
          // for taps that change nothing.
          return "CategoryItem";
        }
        return "AnalyticsIgnore";
      }

      @Override
      public Object getEventParams(View view, int id) {
        Object object = view.getTag();
        // Category taps are reported with the category id and name; any other view gets the base
        // class parameters.
        if (object instanceof CategoryEntrance) {
          Map<String, String> specificInfo = new HashMap<>();
          specificInfo.put("categoryId", String.valueOf(((CategoryEntrance) object).getId()));
          specificInfo.put("categoryName", String.valueOf(((CategoryEntrance) object).getName()));
          return specificInfo;
        } else {
          return super.getEventParams(view, id);
        }
      }
    };
  }

  private void initViews(Context context) {
    inflate(context, R.layout.view_newsletter_category, this);
    container = (LinearLayout) findViewById(R.id.view_newsletter_category_container);
    bankFilterButton = findViewById(R.id.iew_newsletter_category_bank);
  }

  /**
   * Rebuilds the tab row and returns the category that ends up selected. For categories A, B, C
   * and a selectedCategory equal to B, B is selected and highlighted; if the given category
   * matches none of them, or is null, A is selected instead. A null or empty list leaves the row
   * empty and returns null. The callback fires in every case, including the empty one.
   */
  public CategoryEntrance setCategories(ArrayList<CategoryEntrance> categories, CategoryEntrance selectedCategory) {
    this.categories = categories;
    Context context = getContext();
    container.removeAllViews();
    // Cleared so the loop below only keeps a selection that matches an entry in the new list.
    this.selectedCategory = null;
    itemViews = new ArrayList<>();
    if (categories != null && categories.size() > 0) {
      int size = categories.size();
      int singleMargin = DensityUtil.dpToPx(context, 4.0f);
      int highlightFontSize = getContext().getResources().getDimensionPixelSize(R.dimen.font_size_standard_1);
      int normalFontSize = getContext().getResources().getDimensionPixelSize(R.dimen.font_size_standard_4);
      for (int i = 0; i < size; i++) {
        CategoryEntrance category = categories.get(i);
        // Inflating with the container as root attaches the item at the end, so the last child is
        // the view just created.
        LinearLayout.inflate(context, R.layout.item_home_branch_nav_filter, container);
        View itemView = container.getChildAt(container.getChildCount()-1);

        int singlePadding = DensityUtil.dpToPx(context, 2.0f);
        itemView.setPadding(singlePadding, itemView.getPaddingTop(), singlePadding, itemView.getPaddingBottom());

        itemView.setOnClickListener(tracker);
        itemView.setTag(category);

        // The item's parent is the LinearLayout container, so its params are LinearLayout params;
        // 4dp on each side gives 8dp between neighbours.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
        layoutParams.setMargins(singleMargin, 0, singleMargin, 0);

        TextView textView = (TextView) itemView.findViewById(R.id.item_home_branch_nav_filter_text);
        textView.setText(category.getName());
        itemViews.add(itemView);

        // Matching uses CategoryEntrance.equals, so the caller may pass an equal instance rather
        // than one taken from the list.
        if (category.equals(selectedCategory)) {
          this.selectedCategory = category;
          itemView.setSelected(true);
          textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, highlightFontSize);
        } else {
          textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
        }
      }
    }
    // Fallback when nothing matched: the first category and the first child view become selected.
    if (this.selectedCategory == null && categories != null && categories.size() > 0) {
      this.selectedCategory = categories.get(0);
      container.getChildAt(0).setSelected(true);
    }
    if (this.callback != null) {
      this.callback.onCategoryChanged(this);
    }
    return this.selectedCategory;
  }

  public CategoryEntrance getCurrentCategory() {
    return selectedCategory;
  }

  public void setBankFilterBtnVisibility(int visibility) {
    if (visibility == VISIBLE) {
      visibility = INVISIBLE;
    }
    bankFilterButton.setVisibility(visibility);
  }

  /**
   * Receives the view itself so the listener can read getCurrentCategory.
   */
  public interface CategoryChangeListener {
    void onCategoryChanged(NewsletterCategoryView categoryView);
  }
}
