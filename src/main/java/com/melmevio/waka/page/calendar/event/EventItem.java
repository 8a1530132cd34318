/*
 * Wraps one calendar ItemModel as a FlexibleAdapter row that belongs to a HeaderItem section. The
 * adapter creates an EventViewHolder from the layout given by getLayoutRes, and the click listener
 * travels into that holder. bindViewHolder then passes the model to the holder's bind, which fills
 * the text and image and sets enabled or selected state by the model's validity. Equality and
 * hashing use only the model, so two items wrapping equal models count as the same row. The filter
 * keeps every event.
 */
package com.melmevio.waka.page.calendar.event;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.entities.model.calendar.ItemModel;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IHolder;

import java.util.List;

public class EventItem extends AbstractSectionableItem implements IFilterable, IHolder {
    /**
     * Row data; equals and hashCode dereference it, so it must be non-null whenever items are
     * compared or hashed.
     */
    private ItemModel itemModel;

    /**
     * Handed to every holder this item creates; it may be null, because the holder checks it
     * before each call.
     */
    private OnItemClickListener listener;


    /**
     * The parent goes to the superclass as this row's section header; the listener is only stored
     * for newViewHolder.
     */
    public EventItem(ItemModel itemModel, HeaderItem parent, OnItemClickListener listener) {
        super(parent);
        this.itemModel = itemModel;
        this.listener = listener;
    }

    public ItemModel getItemModel() {
        return itemModel;
    }

    public EventViewHolder newViewHolder(View view, FlexibleAdapter adapter) {
        return new EventViewHolder(view, adapter, listener);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The cast relies on the holder having come from createViewHolder; any other holder type
        // throws ClassCastException.
        bindItem(adapter, (EventViewHolder) holder, position, payloads);
    }

    public void bindItem(FlexibleAdapter adapter, EventViewHolder holder, int position, List payloads) {
        holder.bind(this.getItemModel());
    }

    @Override
    public boolean filter(String constraint) {
        // Any constraint, including null or empty, keeps the row.
        return true;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_mine_event;
    }

    @Override
    public Object getModel() {
        return this.getItemModel();
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof EventItem) {
            EventItem inItem = (EventItem) inObject;
            // Parent and listener are ignored; a null itemModel on this side throws
            // NullPointerException.
            return this.itemModel.equals(inItem.getItemModel());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return itemModel.hashCode();
    }

    /**
     * A holder is reused across rows, so itemModel is replaced on every bind and a click reports
     * the row currently shown.
     */
    static class EventViewHolder extends FlexibleViewHolder {
        private OnItemClickListener listener;
        private ItemModel itemModel;

        private View titleBg;
        private TextView timeText;
        private View stateView;
        private View detailView;
        private View timelineView;
        private TextView contentText;
        private TextView displayNameText;
        private SimpleDraweeView imageView;

        EventViewHolder(View view, FlexibleAdapter adapter, OnItemClickListener listener) {
            super(view, adapter);

            titleBg = view.findViewById(R.id.item_mine_event_title_bg);
            timeText = (TextView) view.findViewById(R.id.item_mine_event_time);
            stateView = view.findViewById(R.id.item_mine_event_state);
            detailView = view.findViewById(R.id.item_mine_event_detail);
            timelineView = view.findViewById(R.id.item_mine_event_timeline);
            contentText = (TextView) view.findViewById(R.id.item_mine_event_content);
            displayNameText = (TextView) view.findViewById(R.id.item_mine_event_display_name);
            imageView = (SimpleDraweeView) view.findViewById(R.id.item_mine_event_image);

            // Only the content layout reacts to clicks. The model is read at click time, so a
            // holder bound to null, or built with no listener, does nothing.
            view.findViewById(R.id.item_mine_event_content_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && itemModel != null) {
                        listener.onItemClick(itemModel);
                    }
                }
            });
        }

        public void bind(ItemModel itemModel) {
            this.itemModel = itemModel;
            // A null model still clears the field, which disables clicks, but the views keep the
            // previous row's text and state.
            if (itemModel != null) {
                timeText.setText(itemModel.getTime());
                contentText.setText(itemModel.getContent());
                displayNameText.setText(itemModel.getDisplayName());
                String listUrl = itemModel.getListUrl();
                // A null URL becomes an empty string, so Uri.parse never receives null.
                imageView.setImageURI(Uri.parse(listUrl == null ? "" : listUrl));

                // Both branches set the timeline, title background, time text, state view and
                // detail view, so a reused holder never keeps the other row's look.
                if (itemModel.isValid()) {
                    timelineView.setEnabled(true);
                    titleBg.setEnabled(true);
                    timeText.setEnabled(true);
                    stateView.setVisibility(View.GONE);
                    detailView.setSelected(true);
                } else {
                    timelineView.setEnabled(false);
                    titleBg.setEnabled(false);
                    timeText.setEnabled(false);

                    stateView.setVisibility(View.VISIBLE);
                    stateView.setEnabled(false);

                    detailView.setSelected(false);
                }
            }
        }

    }

    /**
     * Receives the model of the row whose content was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(ItemModel itemModel);
    }
}
