/*
 * Shows a bank filter with two tabs: the left buttons switch one multi-select list between the
 * filter's user banks and all banks, and selectedItems collects the ticked rows from both tabs.
 * bind must run first, because until it supplies a Filter every refresh and tab switch returns
 * without touching the views. refresh merges the locally saved selection into selectedItems,
 * labels both buttons from the filter's groups, and picks the starting tab from the saved left
 * index. The add button opens the card web page directly for a registered account. Otherwise it
 * routes the user through phone checking first and notifies the BankRegisterListener.
 */
package com.melmevio.waka.view.branch.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.webview.WebViewActivity;

import java.util.ArrayList;

public class FilterBankView extends LinearLayout implements View.OnClickListener, FilterCallback {

	/**
	 * The two left tab buttons; their selected state marks which group the list is showing.
	 */
	private TextView userBankButton, allBankButton;
	private RecyclerView recyclerView;
	private FilterMultipleAdapter adapter;
	
	private Filter filter;
	/**
	 * Checked banks shared by both tabs, so switching tabs keeps earlier ticks; only bind clears
	 * it, and callers read it through getSelectedItems.
	 */
	private ArrayList<FilterItem> selectedItems;
	private BankRegisterListener registerListener;
	/**
	 * Tab taken from the saved selection on each refresh: 0 is user banks, 1 is all banks, and any
	 * other value lets refresh choose by content. Tab clicks do not update it.
	 */
	private int leftIndex;
	
	public FilterBankView(Context context) {
		super(context);
		init();
	}

	public FilterBankView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FilterBankView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init() {
		selectedItems = new ArrayList<FilterItem>();
		this.setOrientation(HORIZONTAL);
		View.inflate(getContext(), R.layout.view_filter_bank, this);
		// Swallows clicks on the panel background.
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		userBankButton = (TextView)findViewById(R.id.view_filter_bank_left_btn_1);
		userBankButton.setOnClickListener(this);
		allBankButton = (TextView)findViewById(R.id.view_filter_bank_left_btn_2);
		allBankButton.setOnClickListener(this);
		findViewById(R.id.view_filter_bank_goto_add).setOnClickListener(this);
		recyclerView = (RecyclerView)findViewById(R.id.view_filter_bank_recycler_view);
		
		LinearLayoutManager recylerViewLayoutManager = new LinearLayoutManager(getContext());
		recylerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(recylerViewLayoutManager);
		
		// The adapter asks this listener for each row's checked state and reports every toggle
		// back, so selectedItems is the only record of what is ticked.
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
	 * When the user group is missing or empty, only the list is hidden; the adapter keeps whatever
	 * rows it last held.
	 */
	private void showUserBanks() {
		if(null == filter) {
			return;
		}
		userBankButton.setSelected(true);
		allBankButton.setSelected(false);
		
		ArrayList<FilterItem> dataSet = null;
		FilterItem userBanks = filter.getUserBanks();
		if(null != userBanks) {
			dataSet = userBanks.getFilterModels();
		}
		if(null == dataSet || 0 == dataSet.size()) {
			recyclerView.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			adapter.setItems(dataSet);
		}
	}

	/**
	 * Unlike the user tab, the list stays visible here, and a missing group passes null, which
	 * empties the adapter.
	 */
	private void showAllBanks() {
		if(null == filter) {
			return;
		}
		allBankButton.setSelected(true);
		userBankButton.setSelected(false);
		recyclerView.setVisibility(View.VISIBLE);
		
		ArrayList<FilterItem> dataSet = null;
		FilterItem allBanks = filter.getAllBanks();
		if(null != allBanks) {
			dataSet = allBanks.getFilterModels();
		}
		adapter.setItems(dataSet);
	}
	
	private void refresh() {
		if(null == filter) {
			return;
		}
		// Saved banks are merged into the current selection rather than replacing it.
		ArrayList<FilterItem> selectedSubItems = filter.getLocalSelectedData().getSelectedBanks();
		leftIndex = filter.getLocalSelectedData().getSelectedBankLeft();
		if(null != selectedSubItems) {
			FilterItemUtils.mergeItems(selectedItems, selectedSubItems);
		}
		
		FilterItem userBanks = filter.getUserBanks();
		FilterItem allBanks = filter.getAllBanks();
		ArrayList<FilterItem> userBankSubItems = null;
		ArrayList<FilterItem> allBankSubItems = null;
		if(null != userBanks) {
			userBankSubItems = userBanks.getFilterModels();
			userBankButton.setText(userBanks.getName());
		} else {
			userBankButton.setText("");
		}
		if(null != allBanks) {
			allBankSubItems = allBanks.getFilterModels();
			allBankButton.setText(allBanks.getName());
		} else {
			allBankButton.setText("");
		}
		
		// Example: a saved index of 2 with no user banks and 5 banks in all opens the all-banks
		// tab; with 3 user banks it opens the user tab instead.
		if(0 == leftIndex) {
			showUserBanks();
		} else if(1 == leftIndex) {
			showAllBanks();
		} else {
			if( (null == userBankSubItems || 0 == userBankSubItems.size())
					&& null != allBankSubItems && allBankSubItems.size() > 0) {
				showAllBanks();
			} else {
				showUserBanks();
			}
		}
	}

	@Override
	public void onConfirm() {
		refresh();
		this.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The selection is cleared before refresh so the saved banks are merged into an empty list
	 * rather than into a previous filter's picks.
	 */
	public void bind(Filter filter, BankRegisterListener registerListener) {
		this.filter = filter;
		this.selectedItems.clear();
		this.registerListener = registerListener;
		refresh();
	}

	@Override
	public void onReset() {
		this.setVisibility(View.GONE);
	}
	
	public int getLeftIndex() {
		return leftIndex;
	}
	
	public ArrayList<FilterItem> getSelectedItems() {
		return selectedItems;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.view_filter_bank_goto_add) {
			AccountInfo accountInfo= AccountUtil.getAccountInfo(getContext());
			if(null != accountInfo && accountInfo.isRegister()) {
				WebViewActivity.start(getContext(), AppConfig.cardUrl, "");
			} else {
				// An unregistered user goes to phone checking, with the web page's class and its
				// URL, title and nav type passed as extras for the following step.
				Intent intent = new Intent(getContext(), CheckPhoneActivity.class);
		    	intent.putExtra("targetActivity", WebViewActivity.class);
		    	Bundle bundle = new Bundle();
		    	bundle.putString("WebViewActivity.INTENT_EXTRA_URL", AppConfig.cardUrl);
		    	bundle.putString("WebViewActivity.INTENT_EXTRA_DEFAULT_TITLE", null);
		    	bundle.putInt("WebViewActivity.INTENT_EXTRA_NAV_TYPE", 2);
		    	intent.putExtra("targetActivityBundle", bundle);
		    	getContext().startActivity(intent);
		    	// The listener is told right after the activity is started, not when registration
		    	// finishes.
		    	if(null != registerListener) {
		    		registerListener.onRegister();
		    	}
			}
		} else if(id == R.id.view_filter_bank_left_btn_1) {
			showUserBanks();
		} else if(id == R.id.view_filter_bank_left_btn_2) {
			showAllBanks();
		}
	}
	
	/**
	 * Notified when the add button sends an unregistered user to phone checking.
	 */
	public static interface BankRegisterListener {
		void onRegister();
	}

}
