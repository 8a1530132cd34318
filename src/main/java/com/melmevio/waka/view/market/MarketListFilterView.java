/*
 * Draws a two-column district filter panel. The left list holds districts, and the right list
 * holds the filter models of the district in view. Tapping a left item only changes which models
 * are shown; tapping a right item closes the panel and confirms that model as the selection.
 * leftIndex tracks the column being browsed, savedLeftIndex the column of the last confirmed
 * selection, and show() copies savedLeftIndex into leftIndex so unconfirmed browsing is dropped.
 * setDistricts must supply districts before show() will open the panel; it keeps, relocates or
 * replaces the selection and tells the FilterSelectionListener. Taps on the panel's own background
 * close it.
 */
package com.melmevio.waka.view.market;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.view.branch.filter.Displayable;
import com.melmevio.waka.view.branch.filter.FilterLeftAdapter;
import com.melmevio.waka.view.branch.filter.FilterSingleAdapter;
import com.melmevio.waka.view.branch.filter.FilterItemUtils;

import java.util.ArrayList;

/**
 * 商场列表 筛选器View
 */
public class MarketListFilterView extends LinearLayout implements Displayable {
    private RecyclerView leftRecycler;
    private RecyclerView rightRecycler;
    private FilterLeftAdapter leftAdapter;
    private FilterSingleAdapter rightAdapter;
    /**
     * The district column of the last confirmed selection, restored by show() each time the panel
     * opens.
     */
    private int savedLeftIndex = 0;
    /**
     * The district column being browsed right now; it also decides which left row the adapter
     * highlights.
     */
    private int leftIndex;
    private ArrayList<FilterItem> districts;
    private FilterItem selectedItem;
    private FilterSelectionListener listener;

    private String pageName;
    private String block;
    private AnalyticsClickListener analyticsListener;

    public MarketListFilterView(Context context) {
        super(context);
        initViews();
    }

    public MarketListFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MarketListFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setBelongInfo(String pageName, String block) {
        this.pageName = pageName;
        // A null block counts as empty before "MarketFilter" is appended, so "List" becomes
        // "ListMarketFilter"; the adapters and the listener are then given the new values.
        this.block = (block == null ? "" : block) + "MarketFilter";
        if (leftAdapter != null) {
            leftAdapter.setBelongInfo(this.pageName, this.block);
        }
        if (rightAdapter != null) {
            rightAdapter.setBelongInfo(this.pageName, this.block);
        }
        if (analyticsListener != null) {
            analyticsListener.setPageInfo(this.pageName, this.block);
        }
    }

    private void initViews() {
        // Created while pageName and block are still null; setBelongInfo updates it later.
        analyticsListener = new AnalyticsClickListener(pageName, block) {
            @Override
            public String handleClick(View view, int itemPosition) {
                //点击模块
                String itemName = "Outside";
                // A tap that reaches this view itself, outside the two lists, closes the panel.
                hide();
                return itemName;
            }
        };
        // Black at alpha 1 of 255, so the background is almost fully transparent.
        setBackgroundColor(0x01000000);
        setOrientation(HORIZONTAL);
        setOnClickListener(analyticsListener);
        View.inflate(getContext(), R.layout.view_filter_market_district, this);
        leftRecycler = (RecyclerView) findViewById(R.id.view_filter_market_district_left_recycler);
        rightRecycler = (RecyclerView) findViewById(R.id.view_filter_market_district_right_recycler);
        LinearLayoutManager leftManager = new LinearLayoutManager(getContext());
        leftManager.setOrientation(LinearLayout.VERTICAL);
        leftRecycler.setLayoutManager(leftManager);
        LinearLayoutManager rightManager = new LinearLayoutManager(getContext());
        rightManager.setOrientation(LinearLayout.VERTICAL);
        rightRecycler.setLayoutManager(rightManager);
        leftAdapter = new FilterLeftAdapter(getContext(), new FilterLeftAdapter.LeftItemListener() {


            @Override
            public void onLeftItemSelected(int index, ArrayList<FilterItem> datas) {
                // Browsing a district changes only leftIndex and the right list; selectedItem is
                // untouched until a right item is tapped.
                leftIndex = index;
                refreshRightList(datas);
            }

            @Override
            public boolean isLeftItemSelected(int index) {
                return index == leftIndex;
            }
        });
        leftRecycler.setAdapter(leftAdapter);
        rightAdapter = new FilterSingleAdapter(getContext(), new FilterSingleAdapter.SingleItemListener() {
            @Override
            public void onItemSelected(FilterItem item) {
                // hide() runs first, so the listener gets onDismiss before onSelectionChanged.
                hide();
                setSelectedItem(item);
            }

            @Override
            public boolean isItemSelected(FilterItem item) {
                // Highlights the right item that matches the confirmed selection by
                // FilterItemUtils.isSameItem.
                return FilterItemUtils.isSameItem(selectedItem, item);
            }
        });
        rightRecycler.setAdapter(rightAdapter);
        leftAdapter.setBelongInfo(pageName, block);
        rightAdapter.setBelongInfo(pageName, block);
    }

    private void refreshRightList(ArrayList<FilterItem> datas) {
        rightAdapter.setItems(datas);
        rightRecycler.invalidate();
    }

    private void setSelectedItem(FilterItem item) {
        // With a null item, the change flag is true only if something was selected before;
        // otherwise it is item.equals(previous). The listener is called either way, with the flag.
        boolean diff = true;
        if (item == null) {
            diff = selectedItem != null;
        } else {
            diff = !item.equals(selectedItem);
        }
        selectedItem = item;
        // Confirming a choice fixes its district as the column show() reopens.
        savedLeftIndex = leftIndex;
        if (listener != null) {
            listener.onSelectionChanged(diff, selectedItem);
        }
    }

    @Override
    public void show() {
        // With no districts, the panel stays hidden and only a toast appears.
        if (districts == null || districts.size() == 0) {
            ToastUtils.show(getContext(), "筛选信息有误~", Toast.LENGTH_SHORT);
            return;
        }
        // Returns to the confirmed column, dropping any district browsed without a choice.
        leftIndex = savedLeftIndex;
        leftAdapter.setItems(districts);
        FilterItem item = districts.get(leftIndex);
        if (item != null) {
            refreshRightList(item.getFilterModels());
        } else {
            // A null district entry clears the selection directly, without calling the listener.
            selectedItem = null;
            refreshRightList(null);
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setDistricts(ArrayList<FilterItem> marketDistricts, FilterSelectionListener listener) {
        // The listener passed here replaces any earlier one and receives all later callbacks.
        this.districts = marketDistricts;
        this.listener = listener;
        // No districts: the selection is cleared, and the listener hears of it if something was
        // selected.
        if (this.districts == null || this.districts.size() == 0) {
            leftIndex = 0;
            setSelectedItem(null);
            return;
        }
        // An existing selection is kept when it is still in the list. It is looked for in its
        // saved column first, then in every column, and savedLeftIndex moves to where it is found:
        // if it is now in district 4, savedLeftIndex becomes 4. In both cases the method returns
        // without calling the listener or refreshing the lists, leaving that to show().
        if (selectedItem != null) {
            if (savedLeftIndex < districts.size()) {
                FilterItem item = districts.get(savedLeftIndex);
                if (item != null && FilterItemUtils.containsItem(item.getFilterModels(), selectedItem)) {
                    return;
                }
            }
            int size = districts.size();
            for (int i = 0; i < size; i++) {
                FilterItem item = districts.get(i);
                if (item != null && FilterItemUtils.containsItem(item.getFilterModels(), selectedItem)) {
                    savedLeftIndex = i;
                    return;
                }
            }
        }
        // When nothing can be kept, the first model of the first district becomes the selection,
        // the listener is notified, and the adapters are loaded.
        leftIndex = 0;
        leftAdapter.setItems(districts);
        FilterItem item = districts.get(leftIndex);
        if (item != null) {
            ArrayList<FilterItem> models = item.getFilterModels();
            if (models.size() > 0) {
                setSelectedItem(models.get(0));
            } else {
                setSelectedItem(null);
            }
            refreshRightList(item.getFilterModels());
        } else {
            setSelectedItem(null);
            refreshRightList(null);
        }
    }

    /**
     * Tells the listener the selection changed, so the list reloads with it (and the keyword)
     */
    public void notifyFilterChanged() {
        if (listener != null) {
            // The change flag is forced to true, so the listener reloads even when the selection
            // is the same.
            listener.onSelectionChanged(true, selectedItem);
        }
    }

    public FilterItem getSelectedItem() {
        return selectedItem;
    }

    public void resetSelection() {
        if (this.districts == null || this.districts.size() == 0) {
            leftIndex = 0;
            setSelectedItem(null);
            return;
        }
        // Clearing selectedItem first means setSelectedItem compares the first model against null
        // rather than against the old choice.
        selectedItem = null;
        leftIndex = 0;
        leftAdapter.setItems(districts);
        FilterItem item = districts.get(leftIndex);
        if (item != null) {
            ArrayList<FilterItem> models = item.getFilterModels();
            if (models.size() > 0) {
                setSelectedItem(models.get(0));
            } else {
                setSelectedItem(null);
            }
            refreshRightList(item.getFilterModels());
        } else {
            // With a null first district, the selection stays cleared, no listener is called and
            // the right list is not refreshed.
            setSelectedItem(null);
        }
    }

    public interface FilterSelectionListener {
        void onDismiss();
        void onSelectionChanged(boolean diff, FilterItem item);
    }
}
