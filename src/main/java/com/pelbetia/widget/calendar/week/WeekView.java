/*
 * Lays out day views from a DayViewFactory, one per CalendarDay, in a grid seven columns wide with
 * equal cells. setData or refresh rebuilds the children, marks the selected day and reports it to
 * OnItemSelectedListener. Taps report through the listener set by bindClick. selectedIndex is the
 * state shared by updating, clicking, getSelect and getSelectPosition. An adapter must be set
 * before setData, or updateItems throws.
 */
package com.pelbetia.widget.calendar.week;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.pelbetia.widget.calendar.CalendarDay;
import com.pelbetia.widget.calendar.CalendarUtils;
import com.pelbetia.widget.calendar.DayViewFactory;

import java.util.Date;
import java.util.List;

public class WeekView extends ViewGroup {
	private static final String TAG = "WeekView";
	private int itemWidth;
	private int itemHeight;
	/**
	 * Index into both beans and children; -1 means nothing is selected yet.
	 */
	private int selectedIndex = -1;
	/**
	 * Cells per row; layoutItem wraps to the next row after this many.
	 */
	private int columns = 7;
	private List<CalendarDay> beans;
	private DayViewFactory adapter;
	private OnItemSelectedListener itemSelectedListener;

	public WeekView(Context context) {
		super(context);
	}

	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
	}

	/**
	 * The x index is position % columns and the y index is position / columns, each multiplied by
	 * the child's measured size; l, t, r and b are not used. Example: position 9 with 7 columns
	 * and 154-pixel cells sits at left 308, top 154.
	 */
	private void layoutItem(View child, int position, int l, int t, int r, int b) {
		int row = position % this.columns;
		int col = position / this.columns;
		int childWidth = child.getMeasuredWidth();
		int childHeight = child.getMeasuredHeight();
		int left = row * childWidth;
		int top = col * childHeight;
		child.layout(left, top, left + childWidth, top + childHeight);
	}

	private void updateItems(Long selectTime) {
		// With a target time, nothing is selected until a day matches it. Without one, the first
		// day is selected.
		if (selectTime != null) {
			this.selectedIndex = -1;
		} else {
			this.selectedIndex = 0;
		}

		if (this.adapter == null) {
			throw new RuntimeException("adapter is null,please setadapter");
		} else {
			for(int i = 0; i < this.beans.size(); ++i) {
				CalendarDay bean = (CalendarDay)this.beans.get(i);
				View convertView = this.getChildAt(i);
				// convertView is the child at i, or null on the first fill. A returned view that
				// differs from it takes its place at i.
				View newView = this.adapter.createDayView(convertView, this, bean);
				if (convertView == null || convertView != newView) {
					if (convertView != null) {
						this.removeViewInLayout(convertView);
					}

					// The true flag skips a layout request for each child; a single requestLayout
					// follows the loop.
					this.addViewInLayout(newView, i, newView.getLayoutParams(), true);
				}

				if (selectTime != null) {
					int[] ymd = CalendarUtils.toYearMonthDay(new Date(selectTime.longValue()));
					// Year, month and day are compared, so any time within the day matches.
					if (bean.year == ymd[0] && bean.month == ymd[1] && bean.day == ymd[2]) {
						this.selectedIndex = i;
					}
				}

				newView.setSelected(this.selectedIndex == i);
				// The selected day is reported while the page is still being filled, which is why
				// the pager filters these reports by tag.
				if (this.selectedIndex == i && this.itemSelectedListener != null) {
					this.itemSelectedListener.onItemSelected(this, newView, i, bean);
				}

				this.bindClick(newView, i, bean);
			}

			// A target time that matches no day falls back to the first day and reports that day.
			if (this.selectedIndex == -1) {
				this.selectedIndex = 0;
				View child = this.getChildAt(0);
				child.setSelected(true);
				if (this.itemSelectedListener != null) {
					this.itemSelectedListener.onItemSelected(this, child, 0, (CalendarDay)this.beans.get(0));
				}
			}

			this.requestLayout();
		}
	}

	public void bindClick(final View view, final int position, final CalendarDay bean) {
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With no selection yet, no cell's selected state changes; only the index is set
				// and the day reported.
				if (WeekView.this.selectedIndex != -1) {
					WeekView.this.getChildAt(WeekView.this.selectedIndex).setSelected(false);
					WeekView.this.getChildAt(position).setSelected(true);
				}

				WeekView.this.selectedIndex = position;
				if (WeekView.this.itemSelectedListener != null) {
					WeekView.this.itemSelectedListener.onItemSelected(WeekView.this, view, position, bean);
				}

			}
		});
	}

	public void refresh(Long selectTime) {
		this.updateItems(selectTime);
	}

	/**
	 * Replaces the day list and clears the selection before rebuilding. refresh keeps the current
	 * list.
	 */
	public void setData(List<CalendarDay> list, Long selectTime) {
		this.beans = list;
		this.selectedIndex = -1;
		this.updateItems(selectTime);
	}

	public int getItemHeight() {
		return this.itemHeight;
	}

	/**
	 * The array order is view, index, day, as read by the pager's setPrimaryItem. selectedIndex
	 * must be a valid index.
	 */
	public Object[] getSelect() {
		View childAt = this.getChildAt(this.selectedIndex);
		CalendarDay bean = (CalendarDay)this.beans.get(this.selectedIndex);
		return new Object[]{childAt, this.selectedIndex, bean};
	}

	/**
	 * Hit rectangle of the selected cell in this view's coordinates; the fourth entry repeats top.
	 * If the lookup throws, the rectangle stays all zeros.
	 */
	public int[] getSelectPosition(){
		Rect rect = new Rect();
		try {
			this.getChildAt(this.selectedIndex).getHitRect(rect);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new int[]{rect.left, rect.top, rect.right, rect.top};
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for(int i = 0; i < this.getChildCount(); ++i) {
			this.layoutItem(this.getChildAt(i), i, l, t, r, b);
		}

	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(MeasureSpec.makeMeasureSpec(widthMeasureSpec, 1073741824));
		// Each cell gets an integer share of the width: 1080 pixels give 154-pixel cells, and the
		// remaining 2 pixels go unused.
		this.itemWidth = widthSize / this.columns;
		this.itemHeight = this.itemWidth;
		View child = this.getChildAt(0);
		if (child != null) {
			ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
			// A positive fixed height on the first child's layout params overrides the square
			// height. The measured size is set only when a child exists.
			if (layoutParams != null && layoutParams.height > 0) {
				this.itemHeight = layoutParams.height;
			}

			this.setMeasuredDimension(widthSize, this.itemHeight);

			for(int i = 0; i < this.getChildCount(); ++i) {
				// Each child is measured exactly to one cell.
				this.getChildAt(i).measure(MeasureSpec.makeMeasureSpec(this.itemWidth, 1073741824), MeasureSpec.makeMeasureSpec(this.itemHeight, 1073741824));
			}

			Log.i("WeekView", "onMeasure() called with: itemHeight = [" + this.itemHeight + "], itemWidth = [" + this.itemWidth + "]");
		}
	}

	public void setAdapter(DayViewFactory adapter) {
		this.adapter = adapter;
	}

	public void setOnItemSelectedListener(WeekView.OnItemSelectedListener listener) {
		this.itemSelectedListener = listener;
	}

	public interface OnItemSelectedListener {
		void onItemSelected(WeekView weekView, View selectItemView, int selectIndex, CalendarDay bean);
	}
}
