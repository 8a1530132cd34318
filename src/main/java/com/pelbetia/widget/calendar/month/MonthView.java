package com.pelbetia.widget.calendar.month;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.pelbetia.widget.calendar.CalendarDay;
import com.pelbetia.widget.calendar.CalendarUtils;
import com.pelbetia.widget.calendar.DayViewFactory;

import java.util.Date;
import java.util.List;

/**
 * A month grid of day views, one per bean, seven columns of equal width and rows rows of equal
 * height. An adapter and a non-empty bean list are needed before setData.
 */
public class MonthView extends ViewGroup {
	private static final String TAG = "MonthView";
	private int itemWidth;
	private int itemHeight;
	private int selectedIndex = -1;
	private int columns = 7;
	private int rows;
	private List<CalendarDay> beans;
	private DayViewFactory adapter;
	private OnItemSelectedListener itemSelectedListener;

	/**
	 * rows sets the measured height only. Every bean still gets a cell, so with 42 beans and fewer
	 * than 6 rows the last cells are laid out below the measured height.
	 */
	public MonthView(Context context, int rows) {
		super(context);
		this.rows = rows;
	}

	/**
	 * l, t, r and b are unused; cells are placed from this view's own origin, left to right and
	 * then top to bottom.
	 */
	private void layoutItem(View child, int position, int l, int t, int r, int b) {
		int column = position % this.columns;
		int row = position / this.columns;
		int childWidth = child.getMeasuredWidth();
		int childHeight = child.getMeasuredHeight();
		int left = column * childWidth;
		int top = row * childHeight;
		child.layout(left, top, left + childWidth, top + childHeight);
	}

	/**
	 * The first day of the shown month, that is the first bean whose isCurrentMonth() is true, or
	 * 0 when there is none.
	 */
	private int getDefaultIndex() {
		for(int i = 0; i < this.beans.size(); ++i) {
			if (((CalendarDay)this.beans.get(i)).isCurrentMonth()) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * A given time starts the search at -1, while null selects the first day of the shown month.
	 * If no day matches, that first day is selected as well, so beans must not be empty.
	 */
	private void updateItems(Long selectTime) {
		int defaultIndex = this.getDefaultIndex();
		if (selectTime != null) {
			this.selectedIndex = -1;
		} else {
			this.selectedIndex = defaultIndex;
		}

		if (this.adapter == null) {
			throw new RuntimeException("adapter is null,please setadapter");
		} else {
			int[] ymd = selectTime != null ? CalendarUtils.toYearMonthDay(new Date(selectTime.longValue())) : null;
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

					// Children are added without a layout request each; a single requestLayout
					// follows the loop. A view without layout params gets the default ones.
					ViewGroup.LayoutParams params = newView.getLayoutParams();
					if (params == null) {
						params = this.generateDefaultLayoutParams();
					}

					this.addViewInLayout(newView, i, params, true);
				}

				if (ymd != null && bean.year == ymd[0] && bean.month == ymd[1] && bean.day == ymd[2]) {
					this.selectedIndex = i;
				}

				newView.setSelected(this.selectedIndex == i);
				// The listener fires for the matched day during the loop, and for the default day
				// when nothing matched.
				if (this.selectedIndex == i && this.itemSelectedListener != null) {
					this.itemSelectedListener.onItemSelected(this, newView, i, bean);
				}

				this.bindClick(newView, i, bean);
			}

			// Cells left over from a longer bean list are dropped.
			if (this.getChildCount() > this.beans.size()) {
				this.removeViewsInLayout(this.beans.size(), this.getChildCount() - this.beans.size());
			}

			if (this.selectedIndex == -1) {
				this.selectedIndex = defaultIndex;
				View child = this.getChildAt(defaultIndex);
				child.setSelected(true);
				if (this.itemSelectedListener != null) {
					this.itemSelectedListener.onItemSelected(this, child, defaultIndex, (CalendarDay)this.beans.get(defaultIndex));
				}
			}

			this.requestLayout();
		}
	}

	/**
	 * Every click notifies the listener, even a click on the day already selected. Days of the
	 * neighbouring months can be selected too.
	 */
	private void bindClick(final View view, final int position, final CalendarDay bean) {
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (MonthView.this.selectedIndex != -1) {
					MonthView.this.getChildAt(MonthView.this.selectedIndex).setSelected(false);
					MonthView.this.getChildAt(position).setSelected(true);
				}

				MonthView.this.selectedIndex = position;
				if (MonthView.this.itemSelectedListener != null) {
					MonthView.this.itemSelectedListener.onItemSelected(MonthView.this, view, position, bean);
				}

			}
		});
	}

	public void refresh(Long selectTime) {
		this.updateItems(selectTime);
	}

	/**
	 * Resets the selection before filling. refresh, by contrast, keeps the current beans.
	 */
	public void setData(List<CalendarDay> list, Long selectTime) {
		this.beans = list;
		this.selectedIndex = -1;
		this.updateItems(selectTime);
	}

	/**
	 * Height of one row, known after the first measure.
	 */
	public int getItemHeight() {
		return this.itemHeight;
	}

	/**
	 * Returns {selected view, selected index, selected bean}. Expects selectedIndex to be valid,
	 * as updateItems leaves it.
	 */
	public Object[] getSelect() {
		View childAt = this.getChildAt(this.selectedIndex);
		CalendarDay bean = (CalendarDay)this.beans.get(this.selectedIndex);
		return new Object[]{childAt, this.selectedIndex, bean};
	}

	/**
	 * The selected cell's hit rect as {left, top, right, top}, in this view's coordinates; [1] is
	 * the top of the selected row. A failed lookup is printed and the rect stays at zeros.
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

	/**
	 * Cell width is width / 7. Height equals the width unless the first child asks for a positive
	 * fixed height; a 1080 px width gives 154 px cells. The measured height covers rows rows, so 6
	 * rows of 154 px give 924 px.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		this.itemWidth = widthSize / this.columns;
		this.itemHeight = this.itemWidth;
		View child = this.getChildAt(0);
		if (child != null) {
			ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
			if (layoutParams != null && layoutParams.height > 0) {
				this.itemHeight = layoutParams.height;
			}

			this.setMeasuredDimension(widthSize, this.itemHeight * this.rows);

			for(int i = 0; i < this.getChildCount(); ++i) {
				this.getChildAt(i).measure(MeasureSpec.makeMeasureSpec(this.itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.itemHeight, MeasureSpec.EXACTLY));
			}

			Log.i(TAG, "onMeasure() called with: itemHeight = [" + this.itemHeight + "], itemWidth = [" + this.itemWidth + "], rows = [" + this.rows + "]");
		}
	}

	public void setAdapter(DayViewFactory adapter) {
		this.adapter = adapter;
	}

	public void setOnItemSelectedListener(MonthView.OnItemSelectedListener listener) {
		this.itemSelectedListener = listener;
	}

	public interface OnItemSelectedListener {
		void onItemSelected(MonthView monthView, View selectItemView, int selectIndex, CalendarDay bean);
	}
}
