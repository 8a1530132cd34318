/*
 * Bank selection panel: builds one tag view per NavBank from the filter into a wrapping container
 * and keeps a working list of selected banks that the parent reads on confirm. Clicks on a bank or
 * on the all button change selectedBanks, and refreshSelection then sets every view's selected
 * state from that list. show rebuilds from the filter each time, so picks that were not confirmed
 * are dropped when the panel reopens, and reset clears only the working list.
 */
package com.melmevio.waka.view.bank.filter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.bank.point.filter.NavBank;
import com.melmevio.waka.entities.model.bank.point.filter.PointHomeFilter;
import com.melmevio.waka.view.component.AutoNewLineLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterBankView extends ScrollView implements FilterPanel {
	private AutoNewLineLayout bankContainer;
	private View allButton;
	/**
	 * Every bank offered by the filter, copied on rebuild; the all button compares its size with
	 * selectedBanks.
	 */
	private ArrayList<NavBank> allBanks = new ArrayList<>();
	/**
	 * Working selection. getSelectedBanks returns this list itself, so later edits here change
	 * what the caller holds.
	 */
	private ArrayList<NavBank> selectedBanks = new ArrayList<>();
	private PointHomeFilter filter;
	private String pageName;
	private String blockName;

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

	public void setBelongInfo(String pageName, String blockName) {
		this.pageName = pageName;
		this.blockName = blockName;
		analyticsListener.setPageInfo(this.pageName, this.blockName);
	}

	private void init() {
		setVerticalScrollBarEnabled(false);
		inflate(getContext(), R.layout.bank_point_filter_bank_view, this);
		bankContainer = (AutoNewLineLayout) findViewById(R.id.bank_point_filter_bank_view_container);
		allButton = findViewById(R.id.bank_point_filter_bank_view_all);
		// A quarter of the short screen side after removing two 10dp margins and eight 7.5dp
		// spacings. For example, at 2px per dp on a 720px side: (720 - 20 - 20 - 15*8) / 4 =
		// 140px.
		int width = (ScreenUtil.getShortSideCompat(null)
				- DensityUtil.dpToPx(getContext(), 10.0F) - DensityUtil.dpToPx(getContext(), 10.0F)
				- DensityUtil.dpToPx(getContext(), 7.5F) * 8) / 4;
		allButton.setMinimumWidth(width);
		allButton.setOnClickListener(analyticsListener);
	}

	private AnalyticsClickListener analyticsListener = new AnalyticsClickListener(null, null) {
		@Override
		public Object handleClick(View view, int viewId) {
			String rtn = "AnalyticsIgnore";
			Object bindData = view.getTag(R.id.view_bind_data_tag);

			if (viewId == R.id.bank_point_filter_bank_view_all) {
				// A selected all button means every bank is chosen, so a tap clears the list;
				// otherwise every bank is selected.
				if (view.isSelected()) {
					selectedBanks.clear();
				} else {
					selectedBanks.clear();
					selectedBanks.addAll(allBanks);
				}
				refreshSelection();
				rtn = "FilterBankViewAll";
			} else if (bindData != null && bindData instanceof NavBank) {
				if (view.isSelected()) {
					// Removal and the later contains check both use NavBank's equals.
					selectedBanks.remove(bindData);
				} else {
					selectedBanks.add((NavBank) bindData);
				}
				refreshSelection();
				rtn = "FilterBankViewItem";
			}

			return rtn;
		}

		@Override
		public Object getEventParams(View view, int viewId) {
			Object bindData = view.getTag(R.id.view_bind_data_tag);
			if (bindData instanceof NavBank) {
				HashMap<String, String> ext = new HashMap<>();
				ext.put("bankId", String.valueOf(((NavBank) bindData).getBankId()));
				ext.put("bankName", ((NavBank) bindData).getBankName());
				return ext;
			}
			return super.getEventParams(view, viewId);
		}
	};

	private void refreshSelection() {
		if (bankContainer != null) {
			int itemCount = bankContainer.getChildCount();
			for (int i = 0; i < itemCount; i++) {
				View item = bankContainer.getChildAt(i);
				Object bindData = item.getTag(R.id.view_bind_data_tag);
				// Each child's bound NavBank decides its selected state through the working list.
				item.setSelected(isBankSelected(selectedBanks, (NavBank) bindData));
			}
		}
		// Selected when the counts match. For example, 3 banks with 3 selected turns it on; with
		// no banks, 0 equals 0 also marks it selected.
		allButton.setSelected(allBanks.size() == selectedBanks.size());
	}

	/**
	 * A null or empty list means nothing is selected; otherwise membership uses contains.
	 */
	public boolean isBankSelected(ArrayList<NavBank> banks, NavBank bank) {
		if (banks == null || banks.size() == 0) {
			return false;
		}
		return banks.contains(bank);
	}

	public void setFilter(PointHomeFilter filter) {
		this.filter = filter;
		rebuildBankItems();
	}

	/**
	 * Old item views are always removed. With a null filter, no items are added and allBanks and
	 * selectedBanks keep their earlier contents.
	 */
	private void rebuildBankItems() {
		bankContainer.removeAllViews();

		if (filter != null) {
			ArrayList<NavBank> banks = filter.getBankVos();
			ArrayList<NavBank> selected = filter.getSelectedBanks();

			allBanks.clear();
			if (banks != null && banks.size() > 0) {
				allBanks.addAll(banks);
			}
			selectedBanks.clear();
			if (selected != null && selected.size() > 0) {
				selectedBanks.addAll(selected);
			}

			if (banks != null && banks.size() > 0) {
				for (NavBank bank : banks) {
					addBankItem(bankContainer, bank);
				}
			}
			refreshSelection();
		}
	}

	public void addBankItem(ViewGroup container, NavBank data) {
		if (data == null || container == null) {
			return;
		}
		Context context = getContext();
		// Inflating into a parent attaches the new item to the end of the container, so it is
		// fetched as the last child.
		inflate(context, R.layout.item_filter_setting, container);
		// Same four-per-row width as the all button, so bank items line up with it.
		int width = (ScreenUtil.getShortSideCompat(null)
				- DensityUtil.dpToPx(context, 10.0F) - DensityUtil.dpToPx(context, 10.0F)
				- DensityUtil.dpToPx(context, 7.5F) * 8) / 4;

		TextView view = (TextView) container.getChildAt(container.getChildCount() - 1);
		view.setMinWidth(width);
		view.setText(data.getBankName());
		view.setTag(R.id.view_bind_data_tag, data);
		view.setOnClickListener(analyticsListener);
	}

	@Override
	public void show() {
		// Rebuilding from the filter on every show drops picks that were not confirmed.
		rebuildBankItems();
		setVisibility(VISIBLE);
	}

	@Override
	public void hide() {
		setVisibility(GONE);
	}

	public ArrayList<NavBank> getSelectedBanks() {
		return selectedBanks;
	}

	@Override
	public String getConfirmName() {
		return "FilterBankViewConfirm";
	}

	@Override
	public String getResetName() {
		return "FilterBankViewReset";
	}

	@Override
	public void reset() {
		selectedBanks.clear();
		refreshSelection();
	}
}
