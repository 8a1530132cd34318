/*
 * Feeds the left column of the two-level pickers and holds no selection of its own; the listener
 * decides which row is highlighted. Each bound row is tagged with its item and its position. A
 * click optionally sends an analytics event, then hands the listener the row's index and children.
 * It then rebinds every row, so the highlight follows the listener's new state.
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

public class FilterLeftAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private LeftItemListener listener;
	/**
	 * The adapter's own list; setItems copies the given rows into it.
	 */
	private ArrayList<FilterItem> items;
	private Context context;
	private String pageName;
	private String block;
	
	public FilterLeftAdapter(Context context, LeftItemListener listener) {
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
		bindViewHolder((LeftViewHolder)viewHolder, position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Every row shares this adapter as its click listener; it is inflated without a parent, so
	 * full-width, wrap-height layout params are set by hand.
	 */
	public LeftViewHolder newViewHolder(ViewGroup viewGroup, int viewType) {
		View view = View.inflate(context, R.layout.item_filter_left, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		view.setOnClickListener(this);
		return new LeftViewHolder(view);
	}
	
	public void bindViewHolder(LeftViewHolder viewHolder, int position) {
		// With no listener, no row is highlighted.
		viewHolder.bind(items.get(position), position, null != listener ? listener.isLeftItemSelected(position) : false);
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
		// Both tags come from LeftViewHolder.bind, and a click on a view missing either one is
		// ignored.
		Object item = view.getTag(R.id.filter_item_tag_filter);
		Object leftIndex = view.getTag(R.id.filter_item_tag_index);
		if(item instanceof FilterItem && leftIndex instanceof Integer) {
			if (pageName != null) {
				HashMap<String, String> params = new HashMap<>();
				params.put("name", ((FilterItem) item).getName());
				Analytics.onEvent(context, pageName, block, "FilterLeftItem", params);
			}
			if (null != listener) {
				listener.onLeftItemSelected((Integer)leftIndex, ((FilterItem)item).getFilterModels());
			}
			// Rebinds all rows so the old highlight clears and the new one shows after the
			// listener has updated its index.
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
	 * The callbacks an owner supplies to receive left-row clicks and to decide each row's
	 * highlight.
	 */
	public static interface LeftItemListener {
		void onLeftItemSelected(int leftIndex, ArrayList<FilterItem> rightItems);
		boolean isLeftItemSelected(int leftIndex);
	}
	
	/**
	 * Highlights through the text view's selected state and tags the row for onClick.
	 */
	public static class LeftViewHolder extends RecyclerView.ViewHolder {
		private TextView nameText = null;
		private View itemView;
		public LeftViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			nameText = (TextView)itemView.findViewById(R.id.item_filter_left_text);
		}
		public void bind(FilterItem item, int index, boolean highlight) {
			nameText.setSelected(highlight);
			nameText.setText(item.getName());
			itemView.setTag(R.id.filter_item_tag_filter, item);
			itemView.setTag(R.id.filter_item_tag_index, index);
		}
	}

}
