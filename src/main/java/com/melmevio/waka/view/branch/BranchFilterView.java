/*
 * A four-tab filter bar for a branch search, where each tab header opens a drop-down panel backed
 * by a filter sub-view. Selections are written into the shared Filter's local selected data and
 * announced through FilterPanelListener.onConfirm. In normal mode showTab opens one panel at a
 * time, and collapse closes it and resets selectedTab to NO_TAB; taps on the click views above and
 * below the panel also collapse it. In compact mode no panel ever opens: tab taps go to
 * OnItemTitleClickListener, and the whole view is shown only while the filter is valid.
 */
package com.melmevio.waka.view.branch;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.view.branch.filter.FilterBankView;
import com.melmevio.waka.view.branch.filter.FilterCallback;
import com.melmevio.waka.view.branch.filter.FilterCategoryView;
import com.melmevio.waka.view.branch.filter.FilterDateView;
import com.melmevio.waka.view.branch.filter.FilterDistrictView;
import com.melmevio.waka.view.branch.filter.FilterPanelListener;

public class BranchFilterView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Default header texts, indexed by the TAB_ constants and shown whenever the filter has no
	 * display name for that tab; the order must match tabTexts, tabLayoutIds and filterViews.
	 */
	private static final String[] TAB_TITLES = {"银行", "日期", "商圈", "类别",};
	/**
	 * Marks that no panel is open; hideFilterContent sets it, and dismissIfShowing and showTab
	 * check it.
	 */
	private static final int NO_TAB = -1;
	private static final int TAB_BANK = 0;
	private static final int TAB_DATE = 1;
	private static final int TAB_DISTRICT = 2;
	private static final int TAB_CATEGORY = 3;
	
	private Filter filter;
	private View contentView = null;
	private View topClickView = null;
	private View bottomClickView = null;
	
	private FilterBankView bankView;
	private FilterDistrictView districtView;
	private FilterCategoryView categoryView;
	private FilterDateView dateView;
	
	private View btnLayout = null;
	private View btnLine = null;
	private TextView[] tabTexts = null;
	private int[] tabLayoutIds = null;
	/**
	 * Index of the open panel, or NO_TAB; only showTab sets a real index, and only in non-compact
	 * mode.
	 */
	private int selectedTab = NO_TAB;
	private FilterPanelListener filterChangeListener = null;
	/**
	 * Kept in the TAB_ order, so filterViews[tab] is the panel that belongs to header tab.
	 */
	private FilterCallback[] filterViews = null;
	private OnContentHideListener contentHideListener;
	private boolean compact = false;
	private OnItemTitleClickListener itemClickListener;
	
	public BranchFilterView(final Context context) {
		super(context);
		initViews();
	}

	public BranchFilterView(final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public BranchFilterView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}
	
	public BranchFilterView(Context context, boolean compact) {
		super(context);
		// Assigned before initViews, because initViews hides the top click view when compact is
		// set.
		this.compact = compact;
		initViews();
	}
	
	/**
	 * Closes the open panel and clears header selection; does nothing in compact mode. With silent
	 * set, OnContentHideListener is skipped, which showTab uses when switching straight from one
	 * tab to another so the listener fires only on a real close.
	 */
	private void hideFilterContent(boolean silent) {
		if (!compact) {
			this.contentView.setVisibility(View.GONE);
			this.topClickView.setVisibility(View.INVISIBLE);
			this.bottomClickView.setVisibility(View.GONE);
			// With a valid selectedTab only that header is deselected; with NO_TAB every header is
			// cleared.
			if (this.selectedTab >= 0 && this.selectedTab < this.tabTexts.length) {
				this.tabTexts[this.selectedTab].setSelected(false);
			} else {
				for (TextView tv : this.tabTexts) tv.setSelected(false);
			}
			this.selectedTab = NO_TAB;
			if (!silent && contentHideListener != null) {
				contentHideListener.onHide();
			}
		}
	}
	
	/**
	 * Tapping the header that is already selected closes its panel, and tapping another one opens
	 * it; for example, with bank open, tapping bank collapses and tapping date calls
	 * showTab(TAB_DATE).
	 */
	private void onTabClick(int tab) {
		if (compact) {
			if (this.itemClickListener != null) {
				this.itemClickListener.onItemClick(tab);
			}
		} else {
			if (this.tabTexts[tab].isSelected()) {
				collapse();
			} else {
				showTab(tab);
			}
		}
	}
	
	private void initViews() {
		// Everything looked up below is a child of this inflated layout, so the inflate must come
		// first.
		inflate(this.getContext(), R.layout.branch_search_filter_view, this);
		this.setOrientation(VERTICAL);
		this.topClickView = this.findViewById(R.id.branch_search_filter_view_click_top);
		this.bindClick(this.topClickView);
		this.bottomClickView = this.findViewById(R.id.branch_search_filter_view_click_bottom);
		this.bindClick(this.bottomClickView);
		this.contentView = this.findViewById(R.id.branch_search_filter_view_content);
		this.tabTexts = new TextView[4];
		this.tabTexts[TAB_BANK] = (TextView) this.findViewById(R.id.branch_search_filter_view_0_text);
		this.tabTexts[TAB_DATE] = (TextView) this.findViewById(R.id.branch_search_filter_view_1_text);
		this.tabTexts[TAB_DISTRICT] = (TextView) this.findViewById(R.id.branch_search_filter_view_2_text);
		this.tabTexts[TAB_CATEGORY] = (TextView) this.findViewById(R.id.branch_search_filter_view_3_text);
		// The loop is bounded by TAB_TITLES, so that array must not hold more than the four header
		// slots.
		for (int i = 0; i < TAB_TITLES.length; i++) {
			this.tabTexts[i].setText(TAB_TITLES[i]);
		}
		this.tabLayoutIds = new int[4];
		this.tabLayoutIds[TAB_BANK] = R.id.branch_search_filter_view_0_layout;
		this.tabLayoutIds[TAB_DATE] = R.id.branch_search_filter_view_1_layout;
		this.tabLayoutIds[TAB_DISTRICT] = R.id.branch_search_filter_view_2_layout;
		this.tabLayoutIds[TAB_CATEGORY] = R.id.branch_search_filter_view_3_layout;
		for (int id : this.tabLayoutIds) {
			this.bindClick(this.findViewById(id));
		}
		this.btnLine = this.findViewById(R.id.branch_search_filter_view_btn_line);
		this.btnLine.setVisibility(GONE);
		
		this.btnLayout = this.findViewById(R.id.branch_search_filter_view_btn_layout);
		// consume touches so they don't fall through to the views below
		btnLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The confirm button row starts hidden; showTab shows it only for the bank and date tabs.
		this.btnLayout.setVisibility(View.GONE);
		this.bindClick(this.findViewById(R.id.branch_search_filter_view_btn));
		
		this.bankView = (FilterBankView) this.findViewById(R.id.branch_search_filter_view_bank_layout);
		this.categoryView = (FilterCategoryView) this.findViewById(R.id.branch_search_filter_view_category_layout);
		this.districtView = (FilterDistrictView) this.findViewById(R.id.branch_search_filter_view_district_layout);
		this.dateView = (FilterDateView) this.findViewById(R.id.branch_search_filter_view_date_layout);
		this.filterViews = new FilterCallback[] {
			bankView, dateView, districtView, categoryView	
		};
		if (compact) {
			this.topClickView.setVisibility(GONE);
		}
	}
	
	private void collapse() {
		hideFilterContent(false);
	}
	
	/**
	 * tab must be one of the TAB_ constants. Any open panel is first closed silently, then this
	 * tab's header is selected and the content and click views are shown. The chosen panel gets
	 * onConfirm and every other panel gets onReset.
	 */
	public void showTab(int tab) {
		if (!compact) {
			if (this.selectedTab != NO_TAB) {
				hideFilterContent(true);
			}
			this.selectedTab = tab;
			this.tabTexts[tab].setSelected(true);
			this.contentView.setVisibility(View.VISIBLE);
			this.topClickView.setVisibility(View.VISIBLE);
			this.bottomClickView.setVisibility(View.VISIBLE);
			int count = this.filterViews.length;
			if (tab >= 0 && tab < count) {
				for (int i = 0; i < count; i ++) {
					if (i == tab) {
						this.filterViews[i].onConfirm();
					} else {
						this.filterViews[i].onReset();
					}
				}
				// Bank and date selections are applied only when the button is pressed (see
				// onClick), while district and category apply at once through the listeners bound
				// in setFilter.
				if (tab == TAB_BANK || tab == TAB_DATE) {
					this.btnLayout.setVisibility(View.VISIBLE);
					this.btnLine.setVisibility(View.VISIBLE);
				} else {
					this.btnLayout.setVisibility(View.GONE);
					this.btnLine.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public void bindClick(View v) {
		v.setOnClickListener(this);
	}
	
	/**
	 * Stores the filter and listener, then refreshes the headers. In compact mode the view, its
	 * title layout and its divider line are shown only for a non-null filter whose isFilterValid
	 * is true. Otherwise each sub-view is bound with a callback that writes the choice into
	 * filter.getLocalSelectedData(), notifies the listener and collapses the panel.
	 */
	public void setFilter(Filter filter, FilterPanelListener filterListener) {
		this.filter = filter;
		this.filterChangeListener = filterListener;
		this.refreshTabTexts();
		if (compact) {
			if (filter != null && filter.isFilterValid()) {
				this.setVisibility(VISIBLE);
				this.findViewById(R.id.branch_search_filter_view_title_layout).setVisibility(VISIBLE);
				this.findViewById(R.id.branch_search_result_line).setVisibility(VISIBLE);
			} else {
				this.setVisibility(GONE);
				this.findViewById(R.id.branch_search_filter_view_title_layout).setVisibility(GONE);
				this.findViewById(R.id.branch_search_result_line).setVisibility(GONE);
			}
		} else {
			bankView.bind(filter, new FilterBankView.BankRegisterListener() {
				
				@Override
				public void onRegister() {
					collapse();
				}
			});
			districtView.bind(filter, new FilterDistrictView.OnDistrictSelectListener() {
				
				@Override
				public void onDistrictSelected(int itemIndex, FilterItem data) {
					// A null name puts the default district title back on the header.
					String name = data.getName();
					filter.getLocalSelectedData().setSelectedDistrictLeft(itemIndex);
					filter.getLocalSelectedData().setSelectedDistrict(data);
					if (filterChangeListener != null) {
						filterChangeListener.onConfirm();
						tabTexts[TAB_DISTRICT].setText(name == null ? TAB_TITLES[TAB_DISTRICT] : name);
					}
					collapse();
				}
			});
			dateView.setFilter(filter);
			categoryView.bind(filter, new FilterCategoryView.OnCategorySelectListener() {
				
				@Override
				public void onCategorySelected(int itemIndex, FilterItem data) {
					filter.getLocalSelectedData().setSelectedCategoryLeft(itemIndex);
					filter.getLocalSelectedData().setSelectedCategory(data);
					if (filterChangeListener != null) {
						filterChangeListener.onConfirm();
						tabTexts[TAB_CATEGORY].setText(data.getName());
					}
					collapse();
				}
			});
		}
	}

	/**
	 * Returns true when a panel was open and has now been closed, with OnContentHideListener
	 * notified; returns false and changes nothing otherwise.
	 */
	public boolean dismissIfShowing() {
		boolean flag = false;
		if (this.selectedTab != NO_TAB) {
			collapse();
			flag = true;
		}
		return flag;
	}

	/**
	 * Each header shows the filter's display name for its tab, or the default title when that name
	 * is null or empty. When no filter is set, nothing changes.
	 */
	public void refreshTabTexts() {
		if (this.filter != null) {
			String distText = this.filter.getDistrictShowName();
			String catText = this.filter.getCategoryShowName();
			String banksText = this.filter.getBankShowName();
			String dateText = this.filter.getDateShowName();
			if (TextUtils.isEmpty(distText)) {
				this.tabTexts[TAB_DISTRICT].setText(TAB_TITLES[TAB_DISTRICT]);
			} else {
				this.tabTexts[TAB_DISTRICT].setText(distText);
			}
			if (TextUtils.isEmpty(catText)) {
				this.tabTexts[TAB_CATEGORY].setText(TAB_TITLES[TAB_CATEGORY]);
			} else {
				this.tabTexts[TAB_CATEGORY].setText(catText);
			}
			if (TextUtils.isEmpty(banksText)) {
				this.tabTexts[TAB_BANK].setText(TAB_TITLES[TAB_BANK]);
			} else {
				this.tabTexts[TAB_BANK].setText(banksText);
			}
			if (TextUtils.isEmpty(dateText)) {
				this.tabTexts[TAB_DATE].setText(TAB_TITLES[TAB_DATE]);
			} else {
				this.tabTexts[TAB_DATE].setText(dateText);
			}
		}
	}
	
	@Override
	public void onClick(View v) {

		int i = v.getId();
		if (i == R.id.branch_search_filter_view_click_top
				|| i == R.id.branch_search_filter_view_click_bottom) {
			collapse();

		} else if (i == tabLayoutIds[TAB_BANK]) {
			Analytics.trackEvent(getContext(), "YH_02_02_01_01");
			onTabClick(TAB_BANK);

		} else if (i == this.tabLayoutIds[TAB_DATE]) {
			Analytics.trackEvent(getContext(), "YH_02_02_02_01");
			onTabClick(TAB_DATE);

		} else if (i == this.tabLayoutIds[TAB_DISTRICT]) {
			Analytics.trackEvent(getContext(), "YH_02_02_03_01");
			onTabClick(TAB_DISTRICT);

		} else if (i == this.tabLayoutIds[TAB_CATEGORY]) {
			Analytics.trackEvent(getContext(), "YH_02_02_04_01");
			onTabClick(TAB_CATEGORY);

		} else if (i == R.id.branch_search_filter_view_btn) {
			// Read before collapse, because collapse resets selectedTab to NO_TAB.
			final int tabId = this.selectedTab;
			collapse();
			// Copies the selected banks and left index from bankView into the filter, labels the
			// header from the filter's bank name, then notifies the listener. Without a filter,
			// showName stays null and the default title is shown.
			if (tabId == TAB_BANK) {
				String showName = null;
				if (filter != null) {
					this.filter.getLocalSelectedData().setSelectedBanks(bankView.getSelectedItems());
					this.filter.getLocalSelectedData().setSelectedBankLeft(bankView.getLeftIndex());
					showName = filter.getBankShowName();
				}
				if (TextUtils.isEmpty(showName)) {
					tabTexts[TAB_BANK].setText(TAB_TITLES[TAB_BANK]);
				} else {
					tabTexts[TAB_BANK].setText(showName);
				}
				if (filterChangeListener != null) {
					filterChangeListener.onConfirm();
				}
			} else if (tabId == TAB_DATE) {
				// Starts empty, so with no filter the header falls back to the default date title.
				String showName = "";
				if (filter != null) {
					filter.getLocalSelectedData().setSelectedDates(dateView.getSelectedItems());
					showName = filter.getDateShowName();
				}
				if (TextUtils.isEmpty(showName)) {
					tabTexts[TAB_DATE].setText(TAB_TITLES[TAB_DATE]);
				} else {
					tabTexts[TAB_DATE].setText(showName);
				}
				if (filterChangeListener != null) {
					filterChangeListener.onConfirm();
				}
			}
		}
	}
	
	/**
	 * Only used in compact mode, where onTabClick passes the tab index here instead of opening a
	 * panel.
	 */
	public void setAsItemTitleItemClickListener(OnItemTitleClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public void setOnContentHideListener(@Nullable OnContentHideListener listener) {
		this.contentHideListener = listener;
	}
	
	/**
	 * Called when a panel closes through collapse, but not on the silent close inside showTab.
	 */
	public interface OnContentHideListener {
		
		void onHide();
	}
	
	public interface OnItemTitleClickListener{
		
		void onItemClick(int tab);
	}
	
}
