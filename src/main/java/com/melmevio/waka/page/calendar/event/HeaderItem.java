/*
 * Section header for event rows: it wraps a HeaderModel and binds its display date and timeline
 * parts to a HeaderViewHolder. The create and bind path matches the event rows: createViewHolder
 * builds the holder for getLayoutRes, and bindViewHolder passes the model to the holder's bind.
 * The filter keeps every header, and equality and hashing depend only on the model.
 */
package com.melmevio.waka.page.calendar.event;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.entities.model.calendar.HeaderModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IHolder;

import java.util.List;

public class HeaderItem extends AbstractHeaderItem implements IFilterable, IHolder {
    private HeaderModel headerModel;

    public HeaderItem(HeaderModel headerModel) {
        this.headerModel = headerModel;
    }

    public HeaderModel getHeaderModel() {
        return headerModel;
    }
    public HeaderViewHolder newViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The cast assumes the holder came from createViewHolder; any other type throws
        // ClassCastException.
        bindHeader(adapter, (HeaderViewHolder) holder, position, payloads);
    }

    public void bindHeader(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        holder.bind(getHeaderModel());
    }

    @Override
    public boolean filter(String constraint) {
        return true;
    }

    public int getHeaderId() {
        // Returns 0 when no model is set, otherwise the model's id.
        return headerModel == null ? 0 : headerModel.getId();
    }


    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_mine_event_header;
    }

    @Override
    public Object getModel() {
        return getHeaderModel();
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof HeaderItem) {
            HeaderItem inItem = (HeaderItem) inObject;
            // Needs a non-null headerModel on this side; the other item's null model is passed to
            // equals as is.
            return this.headerModel.equals(inItem.getHeaderModel());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return headerModel.hashCode();
    }

    static class HeaderViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        private View timelineTop;
        private View timelineBottom;
        private View timelinePoint;
        private TextView timeText;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The third argument is a constructor flag of FlexibleViewHolder; the event holder
            // does not pass it.
            super(view, adapter, true);
            timelineTop = view.findViewById(R.id.item_mine_event_header_timeline_top);
            timelineBottom = view.findViewById(R.id.item_mine_event_header_timeline_bottom);
            timelinePoint = view.findViewById(R.id.item_mine_event_header_timeline_point);

            timeText = (TextView) view.findViewById(R.id.item_mine_event_header_time);
        }

        /**
         * The model must be non-null. The top segment follows isPrevValid, while the text, point
         * and bottom segment follow isValid, so the line entering the point reflects the previous
         * section.
         */
        public void bind(HeaderModel headerModel) {
            timeText.setText(headerModel.getDisplayDate());
            timeText.setEnabled(headerModel.isValid());
            timelineBottom.setEnabled(headerModel.isValid());
            timelinePoint.setEnabled(headerModel.isValid());
            timelineTop.setEnabled(headerModel.isPrevValid());
        }

    }

}
