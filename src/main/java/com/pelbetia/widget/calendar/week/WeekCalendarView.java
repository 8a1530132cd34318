/*
 * Shows weeks as pages of a ViewPager with Integer.MAX_VALUE pages. Page p holds the days
 * CalendarHelper.getWeekDays returns for centerTime shifted by p - centerPosition weeks. The inner
 * PagerAdapter builds WeekView pages or reuses pooled ones, tags each with the anchor and its
 * position, and tracks live pages in weekViews. A WeekView reports selections to
 * itemSelectedListener, which accepts only the current page under the current anchor and forwards
 * a changed day to the date listener. setCalendarAdapter installs the adapter and must run first;
 * setSelectDayTime then refreshes the current week in place or re-anchors on the target time.
 */
package com.pelbetia.widget.calendar.week;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelbetia.widget.calendar.CalendarDay;
import com.pelbetia.widget.calendar.CalendarHelper;
import com.pelbetia.widget.calendar.CalendarTopView;
import com.pelbetia.widget.calendar.CalendarTopViewChangeListener;
import com.pelbetia.widget.calendar.DayViewFactory;
import com.pelbetia.widget.calendar.OnSelectDateChangeListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WeekCalendarView extends ViewPager implements CalendarTopView {
	/**
	 * Live pages keyed by pager position, kept in step with instantiateItem and destroyItem. The
	 * current item may be missing before the pager has built it.
	 */
	HashMap<Integer, WeekView> weekViews = new HashMap();
	/**
	 * Pool of removed pages, consumed from the front when a page is instantiated.
	 */
	private LinkedList<WeekView> recycledViews = new LinkedList();
	private DayViewFactory calendarAdapter;
	/**
	 * Last day forwarded to the date listener. Because it is compared with equals, repeating the
	 * same day fires nothing.
	 */
	private CalendarDay selectedBean = null;
	private CalendarTopViewChangeListener topViewChangeListener;
	private OnSelectDateChangeListener dateChangedListener;
	/**
	 * Filled from the first child during onMeasure and 0 before any page is measured.
	 */
	private int itemHeight = 0;
	/**
	 * Time that anchors the week arithmetic in getTimeForPosition. It is also passed to the anchor
	 * page as its selection.
	 */
	private long centerTime;
	/**
	 * Pager index of the anchor, starting at 1073741823, the middle of the page range.
	 */
	private int centerPosition;
	private PagerAdapter pagerAdapter;
	private WeekView.OnItemSelectedListener itemSelectedListener;

	/**
	 * Anchors on the current time at the middle page and builds the adapter and the selection
	 * listener. The pager has no adapter until setCalendarAdapter runs.
	 */
	public WeekCalendarView(Context context) {
		super(context);
		this.centerTime = System.currentTimeMillis();
		this.centerPosition = Integer.MAX_VALUE / 2;
		this.pagerAdapter = new PagerAdapter() {
			public int getCount() {
				return Integer.MAX_VALUE;
			}

			public int getItemPosition(Object object) {
				if (object instanceof View) {
					Object tag = ((View)object).getTag();
					if (tag instanceof String && !WeekCalendarView.this.isCurrentTag((String)tag)) {
						// -2 is PagerAdapter.POSITION_NONE. A page whose tag fails isCurrentTag is
						// rebuilt on notifyDataSetChanged.
						return -2;
					}
				}

				return super.getItemPosition(object);
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				WeekView weekView;
				// A pooled page is rebound below with the listener, factory, days and a new tag,
				// since it may have shown another week.
				if (!WeekCalendarView.this.recycledViews.isEmpty()) {
					weekView = (WeekView)WeekCalendarView.this.recycledViews.removeFirst();
				} else {
					weekView = new WeekView(container.getContext());
				}

				weekView.setOnItemSelectedListener(WeekCalendarView.this.itemSelectedListener);
				weekView.setAdapter(WeekCalendarView.this.calendarAdapter);
				// Only the anchor page gets centerTime as its selection time.
				weekView.setData(WeekCalendarView.this.getBeansForPosition(position), position == WeekCalendarView.this.centerPosition ? Long.valueOf(WeekCalendarView.this.centerTime) : null);
				// This tag is what onItemSelected and setSelectDayTime compare against buildTag
				// for the current item.
				weekView.setTag(WeekCalendarView.this.buildTag(position));
				container.addView(weekView);
				WeekCalendarView.this.weekViews.put(position, weekView);
				return weekView;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View)object);
				WeekCalendarView.this.recycledViews.addLast((WeekView)object);
				WeekCalendarView.this.weekViews.remove(position);
			}

			// Re-reports the selection of the page that became primary, so selectedBean tracks
			// swipes. getSelect needs the page to have a valid selected index.
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				if (object instanceof WeekView && WeekCalendarView.this.itemSelectedListener != null) {
					Object[] select = ((WeekView)object).getSelect();
					WeekCalendarView.this.itemSelectedListener.onItemSelected((WeekView)object, (View)select[0], (Integer)select[1], (CalendarDay)select[2]);
				}

			}
		};
		this.itemSelectedListener = new WeekView.OnItemSelectedListener() {
			public void onItemSelected(WeekView view, View itemView, int index, CalendarDay bean) {
				int currentPosition = WeekCalendarView.this.getCurrentItem();
				// Drops reports from any page other than the current item under the current
				// anchor, such as neighbours being filled. It also drops a day equal to the last
				// one.
				if (WeekCalendarView.this.buildTag(currentPosition).equals(view.getTag()) && (WeekCalendarView.this.selectedBean == null || !WeekCalendarView.this.selectedBean.equals(bean))) {
					WeekCalendarView.this.selectedBean = bean;
					// A null day replaces selectedBean but is not forwarded.
					if (WeekCalendarView.this.dateChangedListener != null && bean != null) {
						WeekCalendarView.this.dateChangedListener.onDateSelected(WeekCalendarView.this, bean);
					}
				}

			}
		};
	}

	/**
	 * Same setup as the context-only constructor; no styled attributes are read.
	 */
	public WeekCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.centerTime = System.currentTimeMillis();
		this.centerPosition = Integer.MAX_VALUE / 2;
		this.pagerAdapter = new PagerAdapter() {
			public int getCount() {
				return Integer.MAX_VALUE;
			}

			public int getItemPosition(Object object) {
				if (object instanceof View) {
					Object tag = ((View)object).getTag();
					if (tag instanceof String && !WeekCalendarView.this.isCurrentTag((String)tag)) {
						return -2;
					}
				}

				return super.getItemPosition(object);
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				WeekView weekView;
				if (!WeekCalendarView.this.recycledViews.isEmpty()) {
					weekView = (WeekView)WeekCalendarView.this.recycledViews.removeFirst();
				} else {
					weekView = new WeekView(container.getContext());
				}

				weekView.setOnItemSelectedListener(WeekCalendarView.this.itemSelectedListener);
				weekView.setAdapter(WeekCalendarView.this.calendarAdapter);
				weekView.setData(WeekCalendarView.this.getBeansForPosition(position), position == WeekCalendarView.this.centerPosition ? Long.valueOf(WeekCalendarView.this.centerTime) : null);
				weekView.setTag(WeekCalendarView.this.buildTag(position));
				container.addView(weekView);
				WeekCalendarView.this.weekViews.put(position, weekView);
				return weekView;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View)object);
				WeekCalendarView.this.recycledViews.addLast((WeekView)object);
				WeekCalendarView.this.weekViews.remove(position);
			}

			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				if (object instanceof WeekView && WeekCalendarView.this.itemSelectedListener != null) {
					Object[] select = ((WeekView)object).getSelect();
					WeekCalendarView.this.itemSelectedListener.onItemSelected((WeekView)object, (View)select[0], (Integer)select[1], (CalendarDay)select[2]);
				}

			}
		};
		this.itemSelectedListener = new WeekView.OnItemSelectedListener() {
			public void onItemSelected(WeekView view, View itemView, int index, CalendarDay bean) {
				int currentPosition = WeekCalendarView.this.getCurrentItem();
				if (WeekCalendarView.this.buildTag(currentPosition).equals(view.getTag()) && (WeekCalendarView.this.selectedBean == null || !WeekCalendarView.this.selectedBean.equals(bean))) {
					WeekCalendarView.this.selectedBean = bean;
					if (WeekCalendarView.this.dateChangedListener != null && bean != null) {
						WeekCalendarView.this.dateChangedListener.onDateSelected(WeekCalendarView.this, bean);
					}
				}

			}
		};
	}

	/**
	 * Installs the adapter and adds a page listener that calls topViewChangeListener on each page
	 * selection. That listener has no null check, so it must be set before the user can swipe.
	 */
	private void initPager() {
		this.weekViews.clear();
		this.setAdapter(this.pagerAdapter);
		this.addOnPageChangeListener(new SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				WeekCalendarView.this.topViewChangeListener.onCalendarTopViewChanged(WeekCalendarView.this);
			}
		});
	}

	/**
	 * 604800000 ms is seven days. Example: centerPosition + 2 gives centerTime + 1209600000, and
	 * centerPosition - 1 gives centerTime - 604800000. The cast to long keeps the product from
	 * overflowing int.
	 */
	private long getTimeForPosition(int position) {
		return this.centerTime + (long)(position - this.centerPosition) * 604800000L;
	}

	private void resetToCenter() {
		this.centerPosition = Integer.MAX_VALUE / 2;
		// Moves to the middle page without animation. notifyDataSetChanged then lets
		// getItemPosition judge each live page's tag.
		this.setCurrentItem(Integer.MAX_VALUE / 2, false);
		this.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Encodes the anchor position, the anchor time and the page position. A change to either
	 * anchor value makes every older tag differ.
	 */
	public String buildTag(int position) {
		return "centerPosition:" + this.centerPosition + "-currentDayTime:" + this.centerTime + "-position:" + position;
	}

	/**
	 * refresh(null) makes the current WeekView select its first day and report it. Nothing happens
	 * if the current page is not live.
	 */
	public void clearSelection() {
		int currentPosition = this.getCurrentItem();
		WeekView weekView = (WeekView)this.weekViews.get(currentPosition);
		if (weekView != null) {
			weekView.refresh(null);
			weekView.postInvalidate();
		}

	}

	/**
	 * Stores the day factory and changes the anchor time only when one is given, then installs the
	 * adapter and recenters.
	 */
	public void setCalendarAdapter(DayViewFactory adapter, @Nullable Long centerTime) {
		this.calendarAdapter = adapter;
		if (centerTime != null) {
			this.centerTime = centerTime.longValue();
		}

		this.initPager();
		this.resetToCenter();
	}

	public boolean isCurrentTag(String tag) {
		// Looks for the anchor prefix that buildTag writes and requires the found index to be
		// above zero. A null tag gives false.
		return tag == null ? false : tag.indexOf("centerPosition:" + this.centerPosition + "-currentDayTime:" + this.centerTime) > 0;
	}

	public List<CalendarDay> getBeansForPosition(int position) {
		long timeForPosition = this.getTimeForPosition(position);
		return CalendarHelper.getWeekDays(timeForPosition);
	}

	/**
	 * Uses the first child when the current item is not in the map, and returns four zeros with no
	 * child.
	 */
	public int[] getCurrentSelectPosition() {
		WeekView weekView = (WeekView)this.weekViews.get(this.getCurrentItem());
		if (weekView == null) {
			weekView = (WeekView)this.getChildAt(0);
		}

		return weekView != null ? weekView.getSelectPosition() : new int[4];
	}

	public int getItemHeight() {
		return this.itemHeight;
	}

	public CalendarDay getSelectedCalendarBean() {
		return this.selectedBean;
	}

	/**
	 * Height comes from the first child's measured height, forced with MeasureSpec.EXACTLY
	 * (1073741824). It is 0 when there is no adapter or no child.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		if (this.getAdapter() != null) {
			WeekView weekView = (WeekView)this.getChildAt(0);
			if (weekView != null) {
				height = weekView.getMeasuredHeight();
				this.itemHeight = weekView.getItemHeight();
			}
		}

		this.setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, 1073741824));
	}

	public void setCalendarTopViewChangeListener(CalendarTopViewChangeListener listener) {
		this.topViewChangeListener = listener;
	}

	public void setOnSelectDateChangedListener(OnSelectDateChangeListener onDateChangedListener) {
		this.dateChangedListener = onDateChangedListener;
	}

	/**
	 * time is unboxed and must not be null. The week is tested against the time of the current
	 * page, so two pages past the anchor means centerTime + 1209600000.
	 */
	public void setSelectDayTime(Long time) {
		int currentPosition = this.getCurrentItem();
		boolean isCurrentWeek = CalendarHelper.isSameWeek(this.getTimeForPosition(currentPosition), time.longValue());
		if (isCurrentWeek) {
			WeekView monthView = (WeekView)this.weekViews.get(currentPosition);
			// An in-place refresh happens only for a live page that carries the current tag.
			if (monthView != null && this.buildTag(currentPosition).equals(monthView.getTag())) {
				monthView.refresh(time);
				monthView.postInvalidate();
				return;
			}
		}

		// Otherwise the current page becomes the anchor with time as the anchor time. A page
		// rebuilt at the current item then shows time's week with time selected.
		this.centerPosition = this.getCurrentItem();
		this.centerTime = time.longValue();
		this.getAdapter().notifyDataSetChanged();
	}
}
