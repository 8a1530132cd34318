/*
 * A multi-select list of the filter's week entries, with the ticked rows kept in selectedItems
 * through the adapter's listener. setFilter only stores the filter and clears the selection;
 * nothing loads until onConfirm shows the panel. onConfirm then merges the locally saved dates
 * into the selection and fills the list from filter.getWeeks().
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

public class FilterDateView extends LinearLayout implements FilterCallback {

	private RecyclerView recyclerView;
	private FilterMultipleAdapter adapter;
	
	private Filter filter;
	/**
	 * Ticked weeks, read back through getSelectedItems; only setFilter clears it.
	 */
	private ArrayList<FilterItem> selectedItems;
	
	public FilterDateView(Context context) {
		super(context);
		init();
	}

	public FilterDateView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FilterDateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init() {
		selectedItems = new ArrayList<FilterItem>();
		View.inflate(getContext(), R.layout.view_filter_date, this);
		recyclerView = (RecyclerView)findViewById(R.id.view_filter_date_recycler_view);
		
		LinearLayoutManager recylerViewLayoutManager = new LinearLayoutManager(getContext());
		recylerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(recylerViewLayoutManager);
		
		// The adapter draws checks from isItemSelected and reports each toggle here, so this list
		// is the single record of the selection.
		adapter = new FilterMultipleAdapter(getContext(), new FilterMultipleAdapter.MultipleItemListener() {
			@Override
			public void onItemSelected(FilterItem item) {
				FilterItemUtils.addItem(selectedItems, item);
			}

			@Override
			public void onItemDeselected(FilterItem item) {
				FilterItemUtils.removeItem(selectedItems, item);
			}

			@Override
			public boolean isItemSelected(FilterItem item) {
				return FilterItemUtils.containsItem(selectedItems, item);
			}
		});
		recyclerView.setAdapter(adapter);
	}
	
	/**
	 * Saved dates are merged into the current selection; a null week list empties the adapter.
	 */
	private void refresh() {
		if(null == filter) {
			return;
		}
		ArrayList<FilterItem> selectedSubItems = filter.getLocalSelectedData().getSelectedDates();
		if(null != selectedSubItems) {
			FilterItemUtils.mergeItems(selectedItems, selectedSubItems);
		}
		ArrayList<FilterItem> weekSubItems = filter.getWeeks();
		adapter.setItems(weekSubItems);
	}

	@Override
	public void onConfirm() {
		// Here the panel is shown before it is refreshed, the reverse of the other panels' order.
		this.setVisibility(View.VISIBLE);
		refresh();
	}

	@Override
	public void onReset() {
		this.setVisibility(View.GONE);
	}
	
	public ArrayList<FilterItem> getSelectedItems() {
		return selectedItems;
	}
	
	/**
	 * Does not refresh, so the list keeps its old rows until onConfirm.
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
		this.selectedItems.clear();
	}

}
