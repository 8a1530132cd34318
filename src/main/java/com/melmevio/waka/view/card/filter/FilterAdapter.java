/*
 * Turns the single-pick ConditionListAdapter into a multi-pick list by wrapping a FilterListener:
 * a tap on a selected item calls onDeselect, a tap on any other item calls onSelect, and each
 * row's state comes from isSelected.
 */
package com.melmevio.waka.view.card.filter;

import android.content.Context;

import com.melmevio.waka.entities.model.card.ConditionItem;

import java.util.ArrayList;

/**
 * 多选的卡片类型列表：点一项选中或取消它
 */
public class FilterAdapter extends ConditionListAdapter {

    public interface FilterListener {
        void onSelect(ConditionItem item);

        void onDeselect(ConditionItem item);

        boolean isSelected(ConditionItem item);
    }

    public FilterAdapter(Context context, final FilterListener listener) {
        super(context, new Listener() {
            @Override
            public void onItemSelected(ConditionItem item) {
                // isSelected is asked on each tap, so the toggle follows the caller's current
                // state rather than anything kept here.
                if (listener.isSelected(item)) {
                    listener.onDeselect(item);
                } else {
                    listener.onSelect(item);
                }
            }

            @Override
            public boolean isItemSelected(ConditionItem item) {
                return listener.isSelected(item);
            }
        });
    }

    public void setTypeItems(ArrayList<ConditionItem> items) {
        setItems(items);
    }

    public void setTypeTrackInfo(String pageName, String block) {
        setTrackInfo(pageName, block);
    }
}
