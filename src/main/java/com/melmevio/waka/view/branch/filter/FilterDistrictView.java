/*
 * A two-level, single-choice district picker: the left list holds the filter's districts, and the
 * right list shows the children of the highlighted one. selectedLeftIndex and selectedDistrict are
 * shared state, read by both adapters' listeners for highlighting and written on clicks. bind
 * stores the filter and listener and runs refresh, which loads the locally saved choice and clamps
 * the left index. A right click records the district and reports it with a left index checked
 * against the current district list.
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

public class FilterDistrictView extends LinearLayout implements FilterCallback {

	private RecyclerView leftRecycler, rightRecycler;
	private FilterLeftAdapter leftAdapter;
	private FilterSingleAdapter rightAdapter;
	private OnDistrictSelectListener selectListener;
	
	private Filter filter;
	/**
	 * The single chosen district, matched against right rows through FilterItemUtils.isSameItem.
	 */
	private FilterItem selectedDistrict;
	/**
	 * Position in the left list whose children fill the right list.
	 */
	private int selectedLeftIndex = 0;
	
	public FilterDistrictView(Context context) {
		super(context);
		init();
	}

	public FilterDistrictView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FilterDistrictView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
		View.inflate(getContext(), R.layout.view_filter_district, this);
		leftRecycler = (RecyclerView)findViewById(R.id.view_filter_district_left_recycler);
		rightRecycler = (RecyclerView)findViewById(R.id.view_filter_district_right_recycler);
		
		LinearLayoutManager leftRecylerLayoutManger = new LinearLayoutManager(getContext());
		leftRecylerLayoutManger.setOrientation(LinearLayoutManager.VERTICAL);
		leftRecycler.setLayoutManager(leftRecylerLayoutManger);
		
		LinearLayoutManager rightReclyerLayoutManager = new LinearLayoutManager(getContext());
		rightReclyerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rightRecycler.setLayoutManager(rightReclyerLayoutManager);
		
		// A left click moves the highlight and swaps the right rows; selectedDistrict is kept, so
		// a row stays highlighted only if a matching item is shown.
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
		
		// The index is checked against filter.getDistricts() before reporting: with 3 districts, a
		// stored index of 5 is reported as 0. When the list is null the index passes unchanged.
		rightAdapter = new FilterSingleAdapter(getContext(), new FilterSingleAdapter.SingleItemListener() {
			@Override
			public void onItemSelected(FilterItem singleItem) {
				selectedDistrict = singleItem;
				if(null != selectListener) {
					ArrayList<FilterItem> items = filter.getDistricts();
					if(null != items) {
						if(selectedLeftIndex < 0 || selectedLeftIndex >= items.size()) {
							selectedLeftIndex = 0;
						}
					}
					selectListener.onDistrictSelected(selectedLeftIndex, singleItem);
				}
			}
			@Override
			public boolean isItemSelected(FilterItem singleItem) {
				return FilterItemUtils.isSameItem(selectedDistrict, singleItem);
			}
		});
		rightRecycler.setAdapter(rightAdapter);
	}

	/**
	 * Example: a saved left index of -1 becomes 0, so the first district's children are shown;
	 * with no districts the right list is emptied.
	 */
	private void refresh() {
		if(null == filter) {
			return;
		}
		selectedDistrict = filter.getLocalSelectedData().getSelectedDistrict();
		selectedLeftIndex = filter.getLocalSelectedData().getSelectedDistrictLeft();
		
		ArrayList<FilterItem> leftItems = filter.getDistricts();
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
	 * Without bind, refresh returns early and both lists stay empty.
	 */
	public void bind(Filter filter, OnDistrictSelectListener selectListener) {
		this.filter = filter;
		this.selectListener = selectListener;
		refresh();
	}
	
	@Override
	public void onReset() {
		this.setVisibility(GONE);
	}
	
	/**
	 * Receives the left index and the chosen district on every right-row click.
	 */
	public static interface OnDistrictSelectListener {
		void onDistrictSelected(int leftIndex, FilterItem selectedDistrict);
	}

}
