/*
 * A two-level, single-choice category picker: the left list holds the filter's categories, and the
 * right list shows the children of the highlighted one. selectedLeftIndex and selectedCategory are
 * shared state, read by both adapters' listeners to draw highlights and written on each click.
 * bind stores the filter and listener, then refresh loads the locally saved choice and clamps the
 * left index. Picking a right row records it and reports it together with the current left index.
 */
package com.melmevio.waka.view.branch.filter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melmevio.waka.R;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.entities.model.branch.FilterItem;

import java.util.ArrayList;

public class FilterCategoryView extends LinearLayout implements FilterCallback {

	private RecyclerView leftRecycler, rightRecycler;
	private FilterLeftAdapter leftAdapter;
	private FilterSingleAdapter rightAdapter;
	private OnCategorySelectListener selectListener;
	
	private Filter filter;
	/**
	 * The single chosen category, matched against right rows through FilterItemUtils.isSameItem
	 * when highlighting.
	 */
	private FilterItem selectedCategory;
	/**
	 * Position in the left list whose children fill the right list; refresh keeps it inside the
	 * list's bounds.
	 */
	private int selectedLeftIndex;
	
	public FilterCategoryView(Context context) {
		super(context);
		init();
	}

	public FilterCategoryView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FilterCategoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/**
	 * A null list empties the right adapter.
	 */
	private void showRightItems(ArrayList<FilterItem> items) {
		rightAdapter.setItems(items);
		rightRecycler.invalidate();
	}
	
	private void init() {
		this.setOrientation(HORIZONTAL);
		View.inflate(getContext(), R.layout.view_filter_category, this);
		leftRecycler = (RecyclerView)findViewById(R.id.view_filter_category_left_recycler);
		rightRecycler = (RecyclerView)findViewById(R.id.view_filter_category_right_recycler);
		
		LinearLayoutManager leftRecylerLayoutManger = new LinearLayoutManager(getContext());
		leftRecylerLayoutManger.setOrientation(LinearLayoutManager.VERTICAL);
		leftRecycler.setLayoutManager(leftRecylerLayoutManger);
		
		LinearLayoutManager rightReclyerLayoutManager = new LinearLayoutManager(getContext());
		rightReclyerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rightRecycler.setLayoutManager(rightReclyerLayoutManager);
		
		// A left click moves the highlight and swaps the right rows, but keeps selectedCategory,
		// so a row stays highlighted only if the new list holds a matching item.
		leftAdapter = new FilterLeftAdapter(getContext(), new FilterLeftAdapter.LeftItemListener() {
			@Override
			public void onLeftItemSelected(int leftIndex, ArrayList<FilterItem> items) {
				selectedLeftIndex = leftIndex;
				showRightItems(items);
			}
			@Override
			public boolean isLeftItemSelected(int leftIndex) {
				return leftIndex == selectedLeftIndex ? true : false;
			} 
		});
		leftRecycler.setAdapter(leftAdapter);
		
		// A right click stores the item and reports it with the left index at the moment of the
		// click.
		rightAdapter = new FilterSingleAdapter(getContext(), new FilterSingleAdapter.SingleItemListener() {
			@Override
			public void onItemSelected(FilterItem singleItem) {
				selectedCategory = singleItem;
				if(null != selectListener) {
					selectListener.onCategorySelected(selectedLeftIndex, singleItem);
				}
			}
			@Override
			public boolean isItemSelected(FilterItem singleItem) {
				return FilterItemUtils.isSameItem(selectedCategory, singleItem);
			}
		});
		rightRecycler.setAdapter(rightAdapter);
	}
	
	/**
	 * Example: a saved left index of 4 with 3 categories is reset to 0, and the right list shows
	 * the first category's children; with no categories the index becomes 0 and the right list is
	 * emptied.
	 */
	private void refresh() {
		if(null == filter) {
			return;
		}
		selectedCategory = filter.getLocalSelectedData().getSelectedCategory();
		selectedLeftIndex = filter.getLocalSelectedData().getSelectedCategoryLeft();

		ArrayList<FilterItem> leftItems = filter.getAllCategories();
		leftAdapter.setItems(leftItems);
		FilterItem selectedLeft = null;
		if(null != leftItems && leftItems.size() > 0) {
			if(selectedLeftIndex < 0 || selectedLeftIndex >= leftItems.size()) {
				selectedLeftIndex = 0;
			}
			selectedLeft = leftItems.get(selectedLeftIndex); 
		} else {
			selectedLeftIndex = 0;
		}
		if(null != selectedLeft) {
			ArrayList<FilterItem> rightItems = selectedLeft.getFilterModels();
			showRightItems(rightItems);
		} else {
			showRightItems(null);
		}
	}
	
	@Override
	public void onConfirm() {
		refresh();
		this.setVisibility(VISIBLE);
	}
	
	/**
	 * Loads the panel immediately; without bind, refresh returns and both lists stay empty.
	 */
	public void bind(Filter filter, OnCategorySelectListener selectListener) {
		this.filter = filter;
		this.selectListener = selectListener;
		refresh();
	}

	@Override
	public void onReset() {
		this.setVisibility(GONE);
	}
	
	/**
	 * Receives the left index and the chosen category on every right-row click.
	 */
	public static interface OnCategorySelectListener {
		void onCategorySelected(int leftIndex, FilterItem selectedCategory);
	}
}
