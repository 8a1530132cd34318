/*
 * A multi-select list adapter whose selection lives with its listener. On bind, each row's text
 * view is marked selected by asking the listener. A click reads that displayed flag to decide
 * whether to report a select or a deselect. It then flips the flag on that row only, without
 * rebinding the list.
 */
package com.melmevio.waka.view.branch.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.entities.model.branch.FilterItem;

import java.util.ArrayList;

public class FilterMultipleAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private MultipleItemListener listener;
	private Context context;
	/**
	 * The adapter's own list; setItems copies rows into it.
	 */
	private ArrayList<FilterItem> items;
	
	public FilterMultipleAdapter(Context context, MultipleItemListener listener) {
		this.listener = listener;
		this.context = context;
		items = new ArrayList<FilterItem>();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return newViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindViewHolder((MultipleViewHolder)viewHolder, position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	public MultipleViewHolder newViewHolder(ViewGroup viewGroup, int viewType) {
		// Inflated without a parent, so full-width, wrap-height layout params are set here; every
		// row shares this adapter as its click listener.
		View view = View.inflate(context, R.layout.item_filter_multiple, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		view.setOnClickListener(this);
		MultipleViewHolder holder = new MultipleViewHolder(view);
		return holder;
	}

	public void bindViewHolder(MultipleViewHolder viewHolder, int position) {
		FilterItem item = items.get(position);
		// With no listener, every row is drawn unselected.
		boolean selected = null != listener ? listener.isItemSelected(item) : false;
		viewHolder.bind(item, selected);
	}

	@Override
	public void onClick(View view) {
		// The displayed state sets the direction: a row drawn selected reports a deselect, one
		// drawn unselected reports a select.
		View textView = view.findViewById(R.id.item_filter_multiple_text);
		Object item = view.getTag(R.id.filter_item_tag_filter);
		if(item instanceof FilterItem && null != textView) {
			boolean isSelected = textView.isSelected();
			if(null != listener) {
				if(isSelected) {
					listener.onItemDeselected((FilterItem)item);
				} else {
					listener.onItemSelected((FilterItem)item);
				}
			}
			// Only this row is updated, so the displayed state stays in step with the listener
			// without a full rebind.
			textView.setSelected(!isSelected);
		}
	}
	
	/**
	 * Null or empty input leaves the adapter empty.
	 */
	public void setItems(ArrayList<FilterItem> items) {
		this.items.clear();
		if(null != items && items.size() > 0) {
			this.items.addAll(items);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * The owner keeps the selection: it answers isItemSelected and applies each toggle.
	 */
	public static interface MultipleItemListener {
		boolean isItemSelected(FilterItem item);
		void onItemSelected(FilterItem item);
		void onItemDeselected(FilterItem item);
	}
	
	/**
	 * Shows the name and tags the row with its item for onClick.
	 */
	public static class MultipleViewHolder extends RecyclerView.ViewHolder {
		private TextView nameText = null;
		private View itemView;
		public MultipleViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			nameText = (TextView)itemView.findViewById(R.id.item_filter_multiple_text);
		}
		public void bind(FilterItem item, boolean selected) {
			nameText.setSelected(selected);
			nameText.setText(item.getName());
			itemView.setTag(R.id.filter_item_tag_filter, item);
		}
	}

}
