/*
 * Builds a horizontal filter panel with three groups of selectable chips (dates, orders, offer
 * types) from a Filter and tracks which items the user picks. setFilter and show rebuild every
 * chip from the filter's lists and its locally stored selection, and each chip carries its
 * FilterItem and a group code as tags. A shared click listener reads those tags, updates the
 * multi-select date list or the single order and offer-type choices, then calls updateSelection to
 * repaint the selected state of every chip. Callers read the result through the three getters, and
 * setBelongInfo supplies the analytics page and block used for chip clicks.
 */
package com.melmevio.waka.view.branch.filter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.view.component.AutoNewLineLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Filter Setting View
 */
public class FilterSettingView extends LinearLayout implements Displayable {

    /**
     * Source of the chip lists and of the initial selection; when null, a rebuild leaves all
     * containers empty.
     */
    private Filter filter;

    /**
     * Multi-select, so any number of dates may be chosen. Each rebuild with a non-null filter
     * replaces it with the filter's stored list, or with a new empty list when that is null.
     */
    private ArrayList<FilterItem> selectedDates;
    /**
     * Single-select: a click in the order or offer-type group replaces the previous choice, so at
     * most one of each is held; null means none chosen.
     */
    private FilterItem selectedOrder;
    private FilterItem selectedOfferType;

    private AutoNewLineLayout dateContainer;
    private AutoNewLineLayout orderContainer;
    private AutoNewLineLayout offerTypeContainer;

    //view在使用时的上下文信息，用于设置点击此view时的事件发送参数
    private String pageName;
    private String analyticsBlock;

    /**
     * Group codes stored as each chip's plain tag, so the click listener knows which selection to
     * change.
     */
    private static final int TYPE_DATE = 1;
    private static final int TYPE_ORDER = 2;
    private static final int TYPE_OFFER_TYPE = 3;


    public FilterSettingView(Context context) {
        super(context);
        init();
    }

    public FilterSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 为内部条目设置点击时的事件Tag参数
     *
     * @param pageName 页面名称
     * @param block    区块标号
     */
    public void setBelongInfo(String pageName, String block) {
        this.pageName = pageName;
        // A null block still gets the suffix: null gives "Setting" and "Shop" gives "ShopSetting".
        this.analyticsBlock = (block == null ? "" : block) + "Setting";

        // The listener was built with null page and block; this pushes the real values into it.
        analyticsListener.setPageInfo(this.pageName, this.analyticsBlock);
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Inflating with this view as root attaches the layout's children, so the three containers
        // can be looked up right after.
        inflate(getContext(), R.layout.view_filter_setting, this);
        dateContainer = findViewById(R.id.view_filter_setting_date_container);
        orderContainer = findViewById(R.id.view_filter_setting_order_container);
        offerTypeContainer = findViewById(R.id.view_filter_setting_offer_type_container);
    }

    /**
     * One listener shared by every chip that createItemView builds.
     */
    private AnalyticsClickListener analyticsListener = new AnalyticsClickListener(null, null) {
        @Override
        public Object handleClick(View clickView, int viewType) {
            Object filterItem = clickView.getTag(R.id.view_bind_data_tag);
            Object filterType = clickView.getTag();
            // Views lacking either tag (a FilterItem under view_bind_data_tag or an Integer group
            // code) are ignored and no state changes.
            if (filterItem == null || !(filterItem instanceof FilterItem) || !(filterType instanceof Integer)) {
                return "AnalyticsIgnore";
            }
            if (((Integer) filterType) == TYPE_DATE) {
                // The chip's current selected state decides the toggle: a selected date is removed
                // and an unselected one added. updateSelection then recomputes every chip from the
                // list instead of flipping this one.
                if (clickView.isSelected())
                    selectedDates.remove(filterItem);
                else
                    selectedDates.add((FilterItem) filterItem);
            } else if (((Integer) filterType) == TYPE_ORDER) {
                // Clicking the order that is already chosen keeps it chosen; single-select groups
                // have no way to deselect.
                selectedOrder = (FilterItem) filterItem;
            } else if (((Integer) filterType) == TYPE_OFFER_TYPE) {
                selectedOfferType = (FilterItem) filterItem;
            }

            // Repaints all three groups, because a single-select change must also unselect the
            // chip chosen before.
            updateSelection();
            return "AnalyticsIgnore";
        }

        @Override
        public Object getEventParams(View clickView, int viewType) {
            // Event params are the clicked item's id, alias and name; views without both tags fall
            // back to the base class params.
            Object filterItem = clickView.getTag(R.id.view_bind_data_tag);
            Object filterType = clickView.getTag();
            if (filterItem == null || !(filterItem instanceof FilterItem) || !(filterType instanceof Integer)) {
                return super.getEventParams(clickView, viewType);
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(((FilterItem) filterItem).getId()));
            params.put("alias", ((FilterItem) filterItem).getAlias());
            params.put("name", ((FilterItem) filterItem).getName());

            return params;
        }
    };

    /**
     * 更新筛选项的选中状态。
     */
    private void updateSelection() {
        //更新日期选中状态
        if (null != dateContainer) {
            // Each chip's FilterItem tag is checked against the current selection: dates by
            // membership in the list, so several chips can be selected, and the other two groups
            // against one item.
            int count = dateContainer.getChildCount();
            View itemView;
            FilterItem filterItem;
            for (int i = 0; i < count; i++) {
                itemView = dateContainer.getChildAt(i);
                filterItem = (FilterItem) itemView.getTag(R.id.view_bind_data_tag);
                itemView.setSelected(FilterItemUtils.containsItem(selectedDates, filterItem));
            }
        }

        //更新排序选中状态
        if (null != orderContainer) {
            int count = orderContainer.getChildCount();
            View itemView;
            FilterItem filterItem;
            for (int i = 0; i < count; i++) {
                itemView = orderContainer.getChildAt(i);
                filterItem = (FilterItem) itemView.getTag(R.id.view_bind_data_tag);
                itemView.setSelected(FilterItemUtils.isSameItem(selectedOrder, filterItem));
            }
        }

        //更新类别选中状态
        if (null != offerTypeContainer) {
            int count = offerTypeContainer.getChildCount();
            View itemView;
            FilterItem filterItem;
            for (int i = 0; i < count; i++) {
                itemView = offerTypeContainer.getChildAt(i);
                filterItem = (FilterItem) itemView.getTag(R.id.view_bind_data_tag);
                itemView.setSelected(FilterItemUtils.isSameItem(selectedOfferType, filterItem));
            }
        }
    }

    /**
     * 设置用于填充/绑定View的数据.
     */
    public void setFilter(Filter filter) {
        // Rebuilds at once, so chip picks made since the last rebuild give way to the filter's
        // stored selection.
        this.filter = filter;
        rebuildViews();
    }

    /**
     * 依赖于set的Filter对象重新创建各视图.
     */
    private void rebuildViews() {
        //先清空，撤销子view的tag、点击事件监听等关联
        dateContainer.removeAllViews();
        orderContainer.removeAllViews();
        offerTypeContainer.removeAllViews();

        // The containers are already empty, so a null filter leaves no chips; title and container
        // visibility stay as they were.
        if (null == filter)
            return;

        //初始化已选数据
        selectedDates = filter.getLocalSelectedData().getSelectedDates();
        // Gives the date click handler a list to add to and remove from.
        if (selectedDates == null) {
            selectedDates = new ArrayList<>();
        }
        selectedOrder = filter.getLocalSelectedData().getSelectedOrder();
        selectedOfferType = filter.getLocalSelectedData().getSelectedOfferType();

        ArrayList<FilterItem> dates = filter.getWeeks();
        ArrayList<FilterItem> orders = filter.getOrders();
        ArrayList<FilterItem> offerTypes = filter.getOfferTypes();

        //创建view
        View itemView;
        //日期
        if (dates != null && dates.size() != 0) {
            // A group whose list is null or empty hides both its title and its container.
            findViewById(R.id.view_filter_setting_date_title).setVisibility(VISIBLE);
            dateContainer.setVisibility(VISIBLE);
            for (FilterItem item : dates) {
                itemView = createItemView(dateContainer, item);
                // The group code is set after createItemView, which has already stored the
                // FilterItem under the separate data key.
                itemView.setTag(TYPE_DATE);
            }
        } else {
            findViewById(R.id.view_filter_setting_date_title).setVisibility(GONE);
            dateContainer.setVisibility(GONE);
        }

        //排序
        if (orders != null && orders.size() != 0) {
            findViewById(R.id.view_filter_setting_order_title).setVisibility(VISIBLE);
            orderContainer.setVisibility(VISIBLE);
            for (FilterItem item : orders) {
                itemView = createItemView(orderContainer, item);
                itemView.setTag(TYPE_ORDER);
            }
        } else {
            findViewById(R.id.view_filter_setting_order_title).setVisibility(GONE);
            orderContainer.setVisibility(GONE);
        }

        //类别
        if (offerTypes != null && offerTypes.size() != 0) {
            findViewById(R.id.view_filter_setting_offer_type_title).setVisibility(VISIBLE);
            offerTypeContainer.setVisibility(VISIBLE);
            for (FilterItem item : offerTypes) {
                itemView = createItemView(offerTypeContainer, item);
                itemView.setTag(TYPE_OFFER_TYPE);
            }
        } else {
            findViewById(R.id.view_filter_setting_offer_type_title).setVisibility(GONE);
            offerTypeContainer.setVisibility(GONE);
        }

        // Applies the stored selection to the newly built chips.
        updateSelection();
    }


    /**
     * 创建筛选项的View.
     *
     * @param parentView 筛选项View将要被添加到的容器
     * @param filterItem 此筛选项元数据
     */
    public View createItemView(ViewGroup parentView, FilterItem filterItem) {
        Context context = getContext();
        // With parentView as root, inflate attaches the new item and returns the parent, so the
        // item is fetched below as the parent's last child.
        inflate(context, R.layout.item_filter_setting, parentView);

        final float widthOffsetDp = 10.0F;//日期控件布局左右两边的padding为10dp
        final float gapDp = 7.5F;//每相邻的两个日期item间距
        final int columnCount = 4;//每行4个
        // Four columns across the short screen side minus 10dp padding per side and 7.5dp gaps.
        // E.g. a 1080px side where dpToPx gives 30 for 10dp and 22 for 7.5dp: (1080 - 30 - 30 -
        // 22*2*4) / 4 = 844 / 4 = 211px.
        int width = (ScreenUtil.getShortSideCompat(null) - DensityUtil.dpToPx(context, widthOffsetDp) - DensityUtil.dpToPx(context, widthOffsetDp) - DensityUtil.dpToPx(context, gapDp) * 2 * columnCount) / columnCount;

        //因为每个item的宽度固定，所以在这里动态设置宽度，而不采用weight
        TextView textView = (TextView) parentView.getChildAt(parentView.getChildCount() - 1);
        // Set as a minimum, so a long name can still make the chip wider.
        textView.setMinWidth(width);
        textView.setText(filterItem.getName());
        textView.setTag(R.id.view_bind_data_tag, filterItem);
        // All chips share one listener, which tells them apart only by their tags.
        textView.setOnClickListener(analyticsListener);

        return textView;
    }

    @Override
    public void show() {
        // Every show rebuilds from the filter, resetting chips to its stored selection.
        rebuildViews();
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 获取所选的排序项
     */
    public FilterItem getSelectedOrder() {
        return selectedOrder;
    }

    /**
     * 获取所选的商家类别项
     */
    public FilterItem getSelectedOfferType() {
        return selectedOfferType;
    }

    /**
     * 获取所选的日期项
     */
    public ArrayList<FilterItem> getSelectedDates() {
        // Null until a rebuild with a non-null filter has run.
        return selectedDates;
    }

}
