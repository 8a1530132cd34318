/*
 * Shows two single-choice chip groups from a PointHomeFilter: point filters and product types,
 * each with its own title and wrapping container. updateViews clears both containers, takes the
 * selected point and type from the filter, and adds a chip for each named entry. It hides any
 * group whose list is empty and ends with refreshSelection. Clicks go to analyticsTracker, which
 * tells the groups apart by the tag's class and replaces selectedPoint or selectedType; reset sets
 * both to null. The choices live only in these fields, read through the getters, and show reads
 * them again from the filter.
 */
package com.melmevio.waka.view.bank.filter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.bank.point.filter.PointFilter;
import com.melmevio.waka.entities.model.bank.point.filter.PointHomeFilter;
import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.view.branch.filter.FilterItemUtils;
import com.melmevio.waka.view.component.AutoNewLineLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterSettingView extends ScrollView implements FilterPanel {

    private AutoNewLineLayout pointContainer;
    private AutoNewLineLayout typeContainer;

    /**
     * The current choices, where null means nothing is chosen in that group. They start as the
     * filter's own objects, and clicks replace them rather than change them.
     */
    private PointFilter selectedPoint;
    private FilterItem selectedType;

    private PointHomeFilter filter;

    private String pageName;
    private String block;

    public FilterSettingView(Context context) {
        super(context);
        initView();
    }

    public FilterSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilterSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setBelongInfo(String pageName, String block) {
        this.pageName = pageName;
        this.block = block;
        analyticsTracker.setPageInfo(this.pageName, this.block);
    }

    /**
     * Both containers are looked up once here and used by every later update. The group titles are
     * found again on each update.
     */
    private void initView() {
        setVerticalScrollBarEnabled(false);
        inflate(getContext(), R.layout.bank_point_filter_setting_view, this);
        pointContainer = (AutoNewLineLayout) findViewById(R.id.bank_point_filter_setting_view_point_container);
        typeContainer = (AutoNewLineLayout) findViewById(R.id.bank_point_filter_setting_view_type_container);
    }

    /**
     * Point chips are matched with PointFilter.isSame against the raw tag, and type chips with
     * FilterItemUtils.isSameItem. A null selectedPoint deselects every point chip.
     */
    private void refreshSelection() {
        if (pointContainer != null) {
            int count = pointContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = pointContainer.getChildAt(i);
                view.setSelected(selectedPoint != null
                        && selectedPoint.isSame(view.getTag(R.id.view_bind_data_tag)));
            }
        }

        if (typeContainer != null) {
            int count = typeContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = typeContainer.getChildAt(i);
                // The cast holds because only FilterItem objects are tagged on the chips in
                // typeContainer.
                view.setSelected(FilterItemUtils.isSameItem(selectedType, (FilterItem) view.getTag(R.id.view_bind_data_tag)));
            }
        }
    }

    public void setFilter(PointHomeFilter pointFilter) {
        filter = pointFilter;

        updateViews();
    }

    private void updateViews() {
        // Both containers are emptied even when filter is null. That leaves both groups without
        // chips while the choices keep their earlier values.
        pointContainer.removeAllViews();
        typeContainer.removeAllViews();
        if (filter != null) {
            // The choices are taken as they are from the filter, so show overwrites any click made
            // since the last update.
            selectedType = filter.getSelectedType();
            selectedPoint = filter.getSelectedPoint();
            ArrayList<FilterItem> types = filter.getProductTypeFilters();
            ArrayList<PointFilter> points = filter.getPointFilterVos();
            // 没有积分数据的时候，标题和区域都隐藏
            if (points == null || points.size() == 0) {
                findViewById(R.id.bank_point_filter_setting_view_point_title).setVisibility(GONE);
                pointContainer.setVisibility(GONE);
            } else {
                findViewById(R.id.bank_point_filter_setting_view_point_title).setVisibility(VISIBLE);
                pointContainer.setVisibility(VISIBLE);
                for (PointFilter item : points) {
                    addFilterItem(pointContainer, item.getName(), item);
                }
            }

            // 没有产品数据的时候，标题和区域都隐藏
            if (types == null || types.size() == 0) {
                findViewById(R.id.bank_point_filter_setting_view_type_title).setVisibility(GONE);
                typeContainer.setVisibility(GONE);
            } else {
                findViewById(R.id.bank_point_filter_setting_view_type_title).setVisibility(VISIBLE);
                typeContainer.setVisibility(VISIBLE);
                for (FilterItem item : types) {
                    addFilterItem(typeContainer, item.getName(), item);
                }
            }
            refreshSelection();
        }
    }

    /**
     * An entry with a null or empty name gets no chip, so it can never be chosen. inflate attaches
     * the item to the container, and the item is read back as the last child. data becomes the
     * chip's tag and later drives both selection matching and the choice of group on click.
     */
    public void addFilterItem(ViewGroup container, String showName, Object data) {
        if (!TextUtils.isEmpty(showName)) {
            Context context = getContext();
            inflate(context, R.layout.item_filter_setting, container);

            // 显示3个，计算宽度
            int width = (ScreenUtil.getShortSideCompat(null)
                    - DensityUtil.dpToPx(context, 10.0f)
                    - DensityUtil.dpToPx(context, 10.0f)
                    - (DensityUtil.dpToPx(context, 7.5f) * 6)
            ) / 3;

            TextView textView = (TextView) container.getChildAt(container.getChildCount() - 1);
            // Three chips per row: the short side minus two 10dp edges and six 7.5dp gaps, divided
            // by three. With a 1080px side and dpToPx giving 20 and 15, that is (1080 - 40 - 90) /
            // 3 = 316px after integer division.
            textView.setMinWidth(width);
            textView.setText(showName);
            textView.setTag(R.id.view_bind_data_tag, data);
            textView.setOnClickListener(analyticsTracker);
        }
    }

    @Override
    public void show() {
        updateViews();
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Returns the current choices, which are null after reset or when the filter had none.
     */
    public PointFilter getSelectedPoint() {
        return selectedPoint;
    }

    public FilterItem getSelectedType() {
        return selectedType;
    }

    @Override
    public String getResetName() {
        return "FilterSettingViewReset";
    }

    @Override
    public String getConfirmName() {
        return "FilterSettingViewConfirm";
    }

    @Override
    public void reset() {
        // Clears only the local choices; the filter keeps its own selection.
        selectedPoint = null;
        selectedType = null;
        refreshSelection();
    }

    private AnalyticsClickListener analyticsTracker = new AnalyticsClickListener(null, null) {
        @Override
        public Object getEventName(View view, int id) {
            return handleClick(view, id);
        }

        public String handleClick(View view, int id) {
            Object tag = view.getTag(R.id.view_bind_data_tag);
            // Clicking a chip that is already chosen chooses it again rather than clearing it.
            // Each group therefore stays single-choice and can only be emptied by reset.
            if (tag != null) {
                if (tag instanceof FilterItem) {
                    selectedType = (FilterItem) tag;
                    refreshSelection();
                    return "FilterSettingViewTypeItem";
                } else if (tag instanceof PointFilter) {
                    selectedPoint = (PointFilter) tag;
                    refreshSelection();
                    return "FilterSettingViewPointItem";
                }
            }
            return "AnalyticsIgnore";
        }

        @Override
        public Object getEventParams(View view, int id) {
            Object tag = view.getTag(R.id.view_bind_data_tag);
            Object type = view.getTag();
            if (tag != null && tag instanceof FilterItem && type instanceof Integer) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", String.valueOf(((FilterItem) tag).getId()));
                map.put("alias", ((FilterItem) tag).getAlias());
                map.put("name", ((FilterItem) tag).getName());
            }

            return super.getEventParams(view, id);
        }
    };
}
