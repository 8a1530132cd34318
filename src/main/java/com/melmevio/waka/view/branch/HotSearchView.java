/*
 * A search header with a text field and two groups of up to six tappable keyword chips: recent
 * history from PreferenceHelper and hot keywords from BranchViewUtil. Submitting, through the
 * search button or the keyboard search action, passes the trimmed text to
 * OnSearchListener.onSearch. Tapping a chip copies its text into the field and searches for it.
 * loadSuggestions saves a keyword to history and redraws the history chips, and the back control
 * calls onBack.
 */
package com.melmevio.waka.view.branch;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.util.PreferenceHelper;
import com.melmevio.waka.common.util.ResourceUtil;
import com.melmevio.waka.page.branch.BranchViewUtil;

import java.util.ArrayList;

public class HotSearchView extends LinearLayout implements View.OnClickListener {
	
	private EditText searchEdit = null;
	private View searchButton = null;
	private TextView[] historyViews;
	private TextView[] hotViews;
	private View historyTitle = null;
	private View historyLayout = null;
	private OnSearchListener callback;
	
	public HotSearchView(Context context) {
		super(context);
		initView();
	}

	public HotSearchView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HotSearchView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	private void initView() {
		this.setOrientation(LinearLayout.VERTICAL);
		inflate(this.getContext(), R.layout.view_branch_hot_search, this);
		
		// Six slots per group; the layout must define ids named with suffixes 0 to 5, which are
		// looked up by name through ResourceUtil.
		historyViews = new TextView[6];
		hotViews = new TextView[6];
		
		this.historyTitle = this.findViewById(R.id.view_branch_hot_search_history_title);
		this.historyLayout = this.findViewById(R.id.view_branch_hot_search_history_layout);
		for (int i = 0; i < 6; i++) {
			this.historyViews[i] = (TextView) this.findViewById(ResourceUtil.getResIdByName(this.getContext(), "view_branch_hot_search_history_" + i));
			// The view_index tag marks history chips as 0 and hot chips as 1, so onClick can log a
			// different analytics event for each group.
			this.historyViews[i].setTag(R.id.view_index, 0);
			this.historyViews[i].setOnClickListener(this);
		}
		ArrayList<String> hotTexts = BranchViewUtil.getKeywordList();
		
		int hotTextCount = hotTexts == null ? 0 : hotTexts.size();
		// With no hot keywords the hot section is hidden and hotViews is left unfilled. Otherwise
		// chips past the list size are hidden, so 4 keywords fill slots 0 to 3 and hide 4 and 5.
		if (hotTextCount == 0) {
			this.findViewById(R.id.view_branch_hot_search_hot_title).setVisibility(GONE);
			this.findViewById(R.id.view_branch_hot_search_hot_layout).setVisibility(GONE);
		} else {
			this.findViewById(R.id.view_branch_hot_search_hot_title).setVisibility(VISIBLE);
			this.findViewById(R.id.view_branch_hot_search_hot_layout).setVisibility(VISIBLE);
			for (int i = 0; i < 6; i++) {
				this.hotViews[i] = (TextView) this.findViewById(ResourceUtil.getResIdByName(this.getContext(), "view_branch_hot_search_hot_" + i));
				this.hotViews[i].setTag(R.id.view_index, 1);
				this.hotViews[i].setOnClickListener(this);
				if (i < hotTextCount) {
					this.hotViews[i].setText(hotTexts.get(i));
					this.hotViews[i].setVisibility(VISIBLE);
				} else {
					this.hotViews[i].setVisibility(GONE);
				}
			}
		}
		
		searchEdit = (EditText) this.findViewById(R.id.view_branch_hot_search_title_edit);
		searchEdit.setHint(BranchViewUtil.pickKeyword());
		searchButton = this.findViewById(R.id.view_branch_hot_search_title_btn);
		searchButton.setOnClickListener(this);
		this.findViewById(R.id.view_branch_hot_search_title_back).setOnClickListener(this);
		showHistory(PreferenceHelper.getInstance(this.getContext()).getSearchHistory());
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the IME search action is handled: the keyboard is hidden, then the search
				// is submitted. Any other action returns false and keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm =
						 (InputMethodManager) HotSearchView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					submitSearch();
					handled = true;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Hides the history section for a null or empty list. Otherwise it shows the first six entries
	 * at most, so 3 keywords make slots 0 to 2 visible and hide 3 to 5.
	 */
	private void showHistory(ArrayList<String> keywords) {
		if (keywords == null || keywords.size() == 0) {
			historyTitle.setVisibility(GONE);
			historyLayout.setVisibility(GONE);
		} else {
			historyTitle.setVisibility(VISIBLE);
			historyLayout.setVisibility(VISIBLE);
			int count = keywords.size();
			if (count > 0) {
				Analytics.trackEvent(this.getContext(), "YH_04_02_01_02");
			}
			for (int i = 0; i < 6; i++) {
				if (i < count) {
					historyViews[i].setVisibility(VISIBLE);
					historyViews[i].setText(keywords.get(i));
				} else {
					historyViews[i].setVisibility(GONE);
				}
				
			}
		}
	}
	
	/**
	 * The trimmed keyword may be empty and is passed on as is; saving to history happens only in
	 * loadSuggestions.
	 */
	private void submitSearch() {
		Analytics.trackEvent(this.getContext(), "YH_05_01_03_01");
		String key = getKeyword();
		
		if (callback != null) {
			callback.onSearch(key);
		}
	}
	
	private String getKeyword() {
		return this.searchEdit.getText().toString().trim();
	}
	
	/**
	 * Null or empty text is ignored, and the chips are redrawn only when saveSearchHistory returns
	 * a non-null list.
	 */
	public void loadSuggestions(String text) {
		if (!TextUtils.isEmpty(text)) {
			ArrayList<String> newList = 
					PreferenceHelper.getInstance(this.getContext()).saveSearchHistory(text);
			if (newList != null) {
				showHistory(newList);
			}
		}
	}
	
	public View getEditTextView() {
		return searchEdit;
	}

	@Override
	public void onClick(final View v) {
		final int i = v.getId();
		if (i == R.id.view_branch_hot_search_title_btn) {
			submitSearch();
		} else if (i == R.id.view_branch_hot_search_title_back) {
			if (callback != null) {
				callback.onBack();
			}
		} else {
			if (v instanceof TextView) {
				// A chip with a missing or non-Integer tag makes the cast or unboxing throw; the
				// exception is caught and printed only in devMode, so the search still goes ahead.
				try {
					if ((Integer)v.getTag(R.id.view_index) == 0) {
						Analytics.trackEvent(HotSearchView.this.getContext(), "YH_04_02_01_01");
					} else if ((Integer)v.getTag(R.id.view_index) == 1) {
						Analytics.trackEvent(HotSearchView.this.getContext(), "YH_04_03_02_01");
					}
				} catch (Exception ex) {
					if (AppConfig.devMode) {
						ex.printStackTrace();
					}
				}
				CharSequence text = ((TextView) v).getText();
				// A chip with empty text does nothing.
				if (text != null && text.length() > 0) {
					setKeywordToEditView(text);
					if (callback != null) {
						callback.onSearch(text.toString());
					}
				}
			}
		}
		
	}
	
	public void setCallback(OnSearchListener callback) {
		this.callback = callback;
	}
	
	public void setKeywordToEditView(CharSequence keyword) {
		searchEdit.setText(keyword);
		if (!TextUtils.isEmpty(keyword)) {
			// Moves the cursor to the end of the inserted keyword.
			searchEdit.setSelection(keyword.length());
		}
	}
	
	public interface OnSearchListener {
		void onBack();
		void onSearch(String keyword);
	}
}
