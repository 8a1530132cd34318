/*
 * Draws a three-tab filter bar (bank, category, setting) over a PointHomeFilter and opens one
 * FilterPanel at a time in a content area, with click areas above and below that close it. Every
 * clickable child shares one AnalyticsClickListener, whose handleClick performs the action and
 * returns the event name. openIndex is the shared state: it holds the open tab or NO_SELECTION,
 * and confirm and reset act only on the panel it names. Confirm copies the open panel's selection
 * into the filter and notifies the FilterChangeListener only when the filter reports a change.
 * setFilter must be called before tab labels, tab visibility and panel contents show any data.
 */
package com.melmevio.waka.view.bank.filter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.entities.model.bank.point.filter.PointFilter;
import com.melmevio.waka.entities.model.bank.point.filter.PointHomeFilter;
import com.melmevio.waka.entities.model.branch.FilterItem;

import java.util.ArrayList;
import java.util.HashMap;

public class BankPointFilterView extends LinearLayout {
	public interface ContentHideListener {
		void onContentHide();
	}

	/**
	 * Default tab labels, indexed by the INDEX_ constants, shown when the filter gives no display
	 * name.
	 */
	private static final String[] TAB_NAMES = {"全部银行", "全部分类", "筛选"};
	private static final int INDEX_BANK = 0;
	private static final int INDEX_CATEGORY = 1;
	private static final int INDEX_SETTING = 2;
	private static final int NO_SELECTION = -1;

	private PointHomeFilter filter;
	private String pageName;
	private String blockName;
	private View contentView = null;
	private View clickTopArea = null;
	private View clickBottomArea = null;
	private View buttonLayout = null;
	private TextView[] tabTexts = null;
	private int[] tabLayoutIds = null;
	private View[] tabLayouts = null;
	/**
	 * Only the bank and category tabs have separator lines, so code that walks all three tabs
	 * checks the length before indexing tabLines.
	 */
	private View[] tabLines = null;
	/**
	 * Index of the open tab and panel, or NO_SELECTION; confirm, reset and closeIfOpen depend on
	 * it.
	 */
	private int openIndex = NO_SELECTION;
	private FilterChangeListener filterChangeListener = null;
	private FilterBankView bankView;
	private FilterCategoryView categoryView;
	private FilterSettingView settingView;
	/**
	 * Same order as the INDEX_ constants, so one index picks the tab text, its layout and its
	 * panel.
	 */
	private FilterPanel[] panels = null;
	private ContentHideListener contentHideListener;

	public BankPointFilterView(Context context) {
		super(context);
		initViews();
	}

	public BankPointFilterView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public BankPointFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * Pushes the suffixed block name to the child panels too, so their events carry the same page
	 * and block.
	 */
	public void setBelongInfo(String pageName, @Nullable String block) {
		this.pageName = pageName;
		this.blockName = (block == null ? "" : block) + "BankPointFilterView";
		analyticsListener.setPageInfo(this.pageName, this.blockName);
		if (bankView != null) bankView.setBelongInfo(this.pageName, this.blockName);
		if (categoryView != null) categoryView.setBelongInfo(this.pageName, this.blockName);
		if (settingView != null) settingView.setBelongInfo(this.pageName, this.blockName);
	}

	private void initViews() {
		inflate(getContext(), R.layout.bank_point_filter_view, this);
		setOrientation(VERTICAL);

		clickTopArea = findViewById(R.id.bank_point_filter_view_click_top);
		// The click areas outside the content close the open panel.
		registerClick(clickTopArea);
		clickBottomArea = findViewById(R.id.bank_point_filter_view_click_bottom);
		registerClick(clickBottomArea);

		contentView = findViewById(R.id.bank_point_filter_view_content);

		tabTexts = new TextView[3];
		tabTexts[INDEX_BANK] = (TextView) findViewById(R.id.bank_point_filter_view_0_text);
		tabTexts[INDEX_CATEGORY] = (TextView) findViewById(R.id.bank_point_filter_view_1_text);
		tabTexts[INDEX_SETTING] = (TextView) findViewById(R.id.bank_point_filter_view_2_text);
		for (int i = 0; i < tabTexts.length; i++) {
			tabTexts[i].setText(TAB_NAMES[i]);
		}

		tabLayoutIds = new int[] {
				R.id.bank_point_filter_view_0_layout,
				R.id.bank_point_filter_view_1_layout,
				R.id.bank_point_filter_view_2_layout
		};
		for (int viewId : tabLayoutIds) {
			registerClick(findViewById(viewId));
		}

		tabLayouts = new View[3];
		tabLayouts[INDEX_BANK] = findViewById(R.id.bank_point_filter_view_0_layout);
		tabLayouts[INDEX_CATEGORY] = findViewById(R.id.bank_point_filter_view_1_layout);
		tabLayouts[INDEX_SETTING] = findViewById(R.id.bank_point_filter_view_2_layout);

		tabLines = new View[2];
		tabLines[INDEX_BANK] = findViewById(R.id.bank_point_filter_view_0_line);
		tabLines[INDEX_CATEGORY] = findViewById(R.id.bank_point_filter_view_1_line);

		buttonLayout = findViewById(R.id.bank_point_filter_view_btn_layout);
		// Consuming touches on the button row keeps them from reaching views underneath it.
		buttonLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		registerClick(findViewById(R.id.bank_point_filter_view_confirm_btn));
		registerClick(findViewById(R.id.bank_point_filter_view_reset_btn));

		bankView = (FilterBankView) findViewById(R.id.bank_point_filter_view_bank_layout);
		// pageName and blockName are still null during construction; a later setBelongInfo call
		// updates the panels again.
		bankView.setBelongInfo(pageName, blockName);
		categoryView = (FilterCategoryView) findViewById(R.id.bank_point_filter_view_category_layout);
		categoryView.setBelongInfo(pageName, blockName);
		settingView = (FilterSettingView) findViewById(R.id.bank_point_filter_view_setting_layout);
		settingView.setBelongInfo(pageName, blockName);

		panels = new FilterPanel[3];
		panels[INDEX_BANK] = bankView;
		panels[INDEX_CATEGORY] = categoryView;
		panels[INDEX_SETTING] = settingView;
	}

	private AnalyticsClickListener analyticsListener = new AnalyticsClickListener(null, null) {
		@Override
		public Object getEventName(View view, int viewId) {
			// The event name is whatever the click action returns, so the label and the action
			// always match.
			return handleClick(view, viewId);
		}

		public String handleClick(View view, int viewId) {
			String rtn = "AnalyticsIgnore";

			if (viewId == R.id.bank_point_filter_view_click_top || viewId == R.id.bank_point_filter_view_click_bottom) {
				closePanel();
				rtn = "Outside";
			} else if (viewId == tabLayoutIds[INDEX_BANK]) {
				onTabClicked(INDEX_BANK);
				rtn = "Item0";
			} else if (viewId == tabLayoutIds[INDEX_CATEGORY]) {
				onTabClicked(INDEX_CATEGORY);
				rtn = "Item1";
			} else if (viewId == tabLayoutIds[INDEX_SETTING]) {
				onTabClicked(INDEX_SETTING);
				rtn = "Item2";
			} else if (viewId == R.id.bank_point_filter_view_confirm_btn) {
				// Copied before closePanel resets openIndex to NO_SELECTION.
				int index = openIndex;
				if (index < (panels == null ? 0 : panels.length) && index >= 0) {
					closePanel();
					if (index == INDEX_BANK) {
						boolean changed = false;
						String bankText = null;
						if (filter != null) {
							// setSelectedBanks reports whether the selection changed. The tab
							// label is refreshed either way: with a null filter, changed stays
							// false, the label falls back to the default bank label and no
							// listener fires.
							changed = filter.setSelectedBanks(bankView.getSelectedBanks());
							bankText = filter.getBankShowName();
						}
						if (TextUtils.isEmpty(bankText)) {
							tabTexts[INDEX_BANK].setText(TAB_NAMES[INDEX_BANK]);
						} else {
							tabTexts[INDEX_BANK].setText(bankText);
						}
						if (changed && filterChangeListener != null) {
							filterChangeListener.onBankFilterChanged(filter);
						}
					} else if (index == INDEX_SETTING) {
						boolean changed = false;
						if (filter != null) {
							// The setting tab keeps its fixed label; only the listener depends on
							// the change result.
							changed = filter.setSelectedSetting(settingView.getSelectedPoint(), settingView.getSelectedType());
						}
						if (changed && filterChangeListener != null) {
							filterChangeListener.onSettingFilterChanged(filter);
						}
					} else if (index == INDEX_CATEGORY) {
						boolean changed = false;
						String categoryText = null;
						if (filter != null) {
							changed = filter.setSelectedCategories(categoryView.getSelectedCategories());
							categoryText = filter.getCategoryShowName();
						}
						if (TextUtils.isEmpty(categoryText)) {
							tabTexts[INDEX_CATEGORY].setText(TAB_NAMES[INDEX_CATEGORY]);
						} else {
							tabTexts[INDEX_CATEGORY].setText(categoryText);
						}
						if (changed && filterChangeListener != null) {
							filterChangeListener.onCategoryFilterChanged(filter);
						}
					}
				}
			} else if (viewId == R.id.bank_point_filter_view_reset_btn) {
				// Calls reset on the open panel and leaves it open; the panel's reset name becomes
				// the event name. With no panel open, the event stays "AnalyticsIgnore".
				int index = openIndex;
				if (index < (panels == null ? 0 : panels.length) && index >= 0) {
					panels[index].reset();
					return panels[index].getResetName();
				}
			}

			return rtn;
		}

		@Override
		public Object getEventParams(View view, int viewId) {
			HashMap<String, String> params = null;
			if (viewId == tabLayoutIds[INDEX_BANK]) {
				params = new HashMap<>();
				params.put("name", TAB_NAMES[INDEX_BANK]);
			} else if (viewId == tabLayoutIds[INDEX_CATEGORY]) {
				params = new HashMap<>();
				params.put("name", TAB_NAMES[INDEX_CATEGORY]);
			} else if (viewId == tabLayoutIds[INDEX_SETTING]) {
				params = new HashMap<>();
				params.put("name", TAB_NAMES[INDEX_SETTING]);
			}
			return params;
		}
	};

	public void registerClick(View view) {
		view.setOnClickListener(analyticsListener);
	}

	public void setOnContentHideListener(ContentHideListener onContentHideListener) {
		this.contentHideListener = onContentHideListener;
	}

	/**
	 * The TextView's selected state marks the open tab, so tapping the open tab again closes it.
	 */
	private void onTabClicked(int index) {
		if (tabTexts[index].isSelected()) {
			closePanel();
		} else {
			openPanel(index);
		}
	}

	private void closePanel() {
		setPanelHidden(false);
	}

	/**
	 * openPanel passes true when switching tabs, so ContentHideListener fires only when the
	 * content really closes. If openIndex is out of range, every tab is deselected to be safe.
	 */
	private void setPanelHidden(boolean beforeShow) {
		contentView.setVisibility(GONE);
		clickTopArea.setVisibility(INVISIBLE);
		clickBottomArea.setVisibility(GONE);

		// 消除顶部Tab的选中状态
		if (openIndex >= 0 && openIndex < tabTexts.length) {
			tabTexts[openIndex].setSelected(false);
		} else {
			for (View tab : tabTexts) {
				tab.setSelected(false);
			}
		}
		openIndex = NO_SELECTION;
		if (!beforeShow && contentHideListener != null) contentHideListener.onContentHide();
	}

	/**
	 * Any panel already open is hidden first without telling the hide listener. tabTexts[index] is
	 * read before any range check, so callers must pass 0 to 2; panels are shown or hidden only
	 * for an index in range.
	 */
	public void openPanel(int index) {
		if (openIndex != NO_SELECTION) {
			setPanelHidden(true);
		}
		openIndex = index;

		tabTexts[index].setSelected(true);
		contentView.setVisibility(VISIBLE);
		clickTopArea.setVisibility(VISIBLE);
		clickBottomArea.setVisibility(VISIBLE);

		int length = panels.length;
		if (index >= 0 && index < length) {
			for (int i = 0; i < length; i++) {
				if (i == index) {
					panels[i].show();
				} else {
					panels[i].hide();
				}
			}
		}
	}

	/**
	 * Returns true only if it closed a panel, so the caller can tell whether the event was
	 * consumed.
	 */
	public boolean closeIfOpen() {
		if (openIndex != NO_SELECTION) {
			closePanel();
			return true;
		}
		return false;
	}

	/**
	 * Keeps the current change listener.
	 */
	public void setFilter(PointHomeFilter filter) {
		setFilter(filter, filterChangeListener);
	}

	/**
	 * Tab texts are refreshed first, then each panel rebuilds its items from the same filter.
	 */
	public void setFilter(PointHomeFilter filter, FilterChangeListener filterChangeCallback) {
		this.filter = filter;
		filterChangeListener = filterChangeCallback;
		refreshTabTexts();
		bankView.setFilter(filter);
		settingView.setFilter(filter);
		categoryView.setFilter(filter);
	}

	/**
	 * With a null filter, labels and tab visibility stay as they were.
	 */
	public void refreshTabTexts() {
		if (filter == null) {
			return;
		}

		String categoryShowName = filter.getCategoryShowName();
		String bankShowName = filter.getBankShowName();
		// 分类
		if (TextUtils.isEmpty(categoryShowName)) {
			tabTexts[INDEX_CATEGORY].setText(TAB_NAMES[INDEX_CATEGORY]);
		} else {
			tabTexts[INDEX_CATEGORY].setText(categoryShowName);
		}
		// 银行
		if (TextUtils.isEmpty(bankShowName)) {
			tabTexts[INDEX_BANK].setText(TAB_NAMES[INDEX_BANK]);
		} else {
			tabTexts[INDEX_BANK].setText(bankShowName);
		}
		// 筛选项
		tabTexts[INDEX_SETTING].setText(TAB_NAMES[INDEX_SETTING]);

		// 判断三个Tab可不可见
		ArrayList<? extends Object>[] datum = new ArrayList[3];
		datum[INDEX_BANK] = filter.getBankVos();
		datum[INDEX_CATEGORY] = filter.getPointCategories();
		datum[INDEX_SETTING] = filter.getPointFilterVos();
		// The setting tab falls back to product type filters when there are no point filters, so
		// it shows if either list has entries.
		if (datum[INDEX_SETTING] == null || datum[INDEX_SETTING].size() == 0) {
			datum[INDEX_SETTING] = filter.getProductTypeFilters();
		}
		int length = datum.length;
		for (int i = 0; i < length; i++) {
			ArrayList<? extends Object> list = datum[i];
			View layout = null;
			if (tabLayouts != null && tabLayouts.length > i) {
				layout = tabLayouts[i];
			}
			View line = null;
			if (tabLines != null && tabLines.length > i) {
				line = tabLines[i];
			}
			if (list == null || list.size() == 0) {
				if (layout != null) {
					layout.setVisibility(GONE);
				}
				if (line != null) {
					line.setVisibility(GONE);
				}
			} else {
				if (layout != null) {
					layout.setVisibility(VISIBLE);
				}
				if (line != null) {
					line.setVisibility(VISIBLE);
				}
			}
		}
	}

	/**
	 * These getters read the filter's confirmed state, not the panels' pending picks, and return
	 * null when no filter is set.
	 */
	public int[] getSelectedBankIds() {
		return filter == null ? null : filter.getSelectedBankIds();
	}

	public int[] getSelectedCategoryIds() {
		return filter == null ? null : filter.getSelectedCategoryIds();
	}

	public FilterItem getSelectedType() {
		return filter == null ? null : filter.getSelectedType();
	}

	public PointFilter getSelectedPointFilter() {
		return filter == null ? null : filter.getSelectedPoint();
	}

	public boolean hasFilter() {
		return filter != null;
	}
}
