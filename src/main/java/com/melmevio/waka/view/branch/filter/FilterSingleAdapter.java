/*
 * A single-choice list adapter for the right column of the two-level pickers; the listener keeps
 * the chosen item and answers which row is highlighted. Each row is tagged with its item. A click
 * optionally sends an analytics event, then reports the item, then rebinds every row, so the
 * previous highlight clears and the new one shows.
 */
package com.melmevio.waka.view.branch.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.entities.model.branch.FilterItem;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterSingleAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	
	private SingleItemListener listener;
	/**
	 * The adapter's own list; setItems copies rows into it.
	 */
	private ArrayList<FilterItem> items;
	private Context context;
	private String pageName;
	private String block;
	
	public FilterSingleAdapter(Context context, SingleItemListener listener) {
		this.listener = listener;
		items = new ArrayList<FilterItem>();
		this.context = context;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return newViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindViewHolder((SingleViewHolder)viewHolder, position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	public SingleViewHolder newViewHolder(ViewGroup viewGroup, int viewType) {
		// Inflated without a parent, so full-width, wrap-height layout params are set here; every
		// row shares this adapter as its click listener.
		View view = View.inflate(context, R.layout.item_filter_single, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		view.setOnClickListener(this);
		return new SingleViewHolder(view);
	}

	public void bindViewHolder(SingleViewHolder viewHolder, int position) {
		FilterItem item = items.get(position);
		// With no listener, no row is highlighted.
		boolean selected = null != listener ? listener.isItemSelected(item) : false;
		viewHolder.bind(item, selected);
	}

	/**
	 * The page and block a row's click is reported under; until set, clicks are not reported.
	 */
	public void setBelongInfo(String pageName, String block) {
		this.pageName = pageName;
		this.block = block;
	}

	@Override
	public void onClick(View view) {
		// The tag comes from SingleViewHolder.bind; a click on a view without a FilterItem tag is
		// ignored.
		Object item = view.getTag(R.id.filter_item_tag_filter);
		if(item instanceof FilterItem) {
			if (pageName != null) {
				HashMap<String, String> params = new HashMap<>();
				params.put("name", ((FilterItem) item).getName());
				Analytics.onEvent(context, pageName, block, "FilterRightItem", params);
			}
			if(null != listener) {
				listener.onItemSelected((FilterItem)item);
			}
			// Full rebind after the listener has stored its choice, so only the new row draws
			// selected.
			this.notifyDataSetChanged();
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
	 * The owner holds the single choice and answers the highlight query for each bound row.
	 */
	public static interface SingleItemListener {
		boolean isItemSelected(FilterItem singleItem);
		void onItemSelected(FilterItem singleItem);
	}
	
	/**
	 * Shows the name and tags the row with its item for onClick.
	 */
	public static class SingleViewHolder extends RecyclerView.ViewHolder {
		private TextView nameText = null;
		private View itemView;
		public SingleViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			nameText = (TextView)itemView.findViewById(R.id.item_filter_single_text);
		}
		public void bind(FilterItem item, boolean selected) {
			nameText.setSelected(selected);
			nameText.setText(item.getName());
			itemView.setTag(R.id.filter_item_tag_filter, item);
		}
	}


}
