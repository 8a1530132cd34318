/*
 * Shows months as pages of a ViewPager with Integer.MAX_VALUE pages, anchored at a middle page
 * that shows the month of centerTime. Every other page shows the month offset by its distance from
 * that anchor. The inner PagerAdapter builds MonthView pages or reuses pooled ones, tags each with
 * the anchor and its position, and tracks live pages in monthViews. A MonthView reports selections
 * to itemSelectedListener, which keeps only reports from the current page and forwards a changed
 * day to the date listener. setCalendarAdapter must run first, since only it installs the pager
 * adapter; setSelectDayTime then either refreshes the current page or moves the anchor and
 * rebuilds.
 */
package com.pelbetia.widget.calendar.month;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melmevio.waka.R;
import com.pelbetia.widget.calendar.CalendarDay;
import com.pelbetia.widget.calendar.CalendarHelper;
import com.pelbetia.widget.calendar.CalendarTopView;
import com.pelbetia.widget.calendar.CalendarTopViewChangeListener;
import com.pelbetia.widget.calendar.CalendarUtils;
import com.pelbetia.widget.calendar.DayViewFactory;
import com.pelbetia.widget.calendar.OnSelectDateChangeListener;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MonthCalendarView extends ViewPager implements CalendarTopView {
	/**
	 * Live pages keyed by pager position, filled in instantiateItem and removed in destroyItem. A
	 * lookup for the current item can miss if the pager has not built that page yet.
	 */
	HashMap<Integer, MonthView> monthViews = new HashMap();
	/**
	 * Pool of pages removed by destroyItem. instantiateItem takes from the front of it before it
	 * creates a new MonthView.
	 */
	private LinkedList<MonthView> recycledViews = new LinkedList();
	private DayViewFactory calendarAdapter;
	/**
	 * Last day forwarded to the date listener. It is compared with equals, so selecting the same
	 * day again fires nothing.
	 */
	private CalendarDay selectedBean = null;
	private CalendarTopViewChangeListener topViewChangeListener;
	private OnSelectDateChangeListener dateChangedListener;

	private int defaultRowCount = 6;
	/**
	 * Row count handed to each newly created MonthView. It comes from the constructor argument or
	 * the calendar_row attribute, which defaults to 6.
	 */
	private int rowCount = 6;
	/**
	 * Cached from the first child's getItemHeight during onMeasure. It stays 0 until a page has
	 * been measured.
	 */
	private int itemHeight = 0;
	/**
	 * Time whose month the anchor page shows. It is also handed to that page as its selection
	 * time.
	 */
	private long centerTime;
	/**
	 * Pager index of the anchor. It starts at Integer.MAX_VALUE / 2 = 1073741823, which leaves
	 * about a billion pages in each direction.
	 */
	private int centerPosition;
	private PagerAdapter pagerAdapter;
	private MonthView.OnItemSelectedListener itemSelectedListener;

	/**
	 * Anchors on the current time at the middle page and builds the pager adapter and the
	 * selection listener. Nothing is attached to the pager until setCalendarAdapter runs.
	 */
	public MonthCalendarView(Context context, int rowCount) {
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
					if (tag instanceof String && !MonthCalendarView.this.isCurrentTag((String)tag)) {
						// -2 is PagerAdapter.POSITION_NONE. A page whose tag fails isCurrentTag is
						// destroyed and instantiated again when notifyDataSetChanged runs.
						return -2;
					}
				}

				return super.getItemPosition(object);
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				MonthView monthView;
				// A pooled page may have served another position, so its listener, factory, days
				// and tag are all set again below.
				if (!MonthCalendarView.this.recycledViews.isEmpty()) {
					monthView = (MonthView)MonthCalendarView.this.recycledViews.removeFirst();
				} else {
					monthView = new MonthView(container.getContext(), MonthCalendarView.this.rowCount);
				}

				monthView.setOnItemSelectedListener(MonthCalendarView.this.itemSelectedListener);
				monthView.setAdapter(MonthCalendarView.this.calendarAdapter);
				// Only the anchor page receives centerTime as its selection time; every other page
				// gets null.
				monthView.setData(MonthCalendarView.this.getBeansForPosition(position), position == MonthCalendarView.this.centerPosition ? Long.valueOf(MonthCalendarView.this.centerTime) : null);
				// The tag records the anchor and the position. Later checks compare it with
				// buildTag to see whether a page belongs to the current item under the current
				// anchor.
				monthView.setTag(MonthCalendarView.this.buildTag(position));
				container.addView(monthView);
				MonthCalendarView.this.monthViews.put(position, monthView);
				return monthView;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View)object);
				// A removed page goes to the back of the pool and leaves the position map.
				MonthCalendarView.this.recycledViews.addLast((MonthView)object);
				MonthCalendarView.this.monthViews.remove(position);
			}

			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				// Runs for the page that becomes primary and re-reports its current selection, so
				// selectedBean follows swipes. The array is read as view, index and day.
				if (object instanceof MonthView && MonthCalendarView.this.itemSelectedListener != null) {
					Object[] select = ((MonthView)object).getSelect();
					MonthCalendarView.this.itemSelectedListener.onItemSelected((MonthView)object, (View)select[0], (Integer)select[1], (CalendarDay)select[2]);
				}

			}
		};
		this.itemSelectedListener = new MonthView.OnItemSelectedListener() {
			public void onItemSelected(MonthView view, View itemView, int index, CalendarDay bean) {
				int currentPosition = MonthCalendarView.this.getCurrentItem();
				// Only reports from a page whose tag equals the current item's tag under the
				// current anchor count, so selections made while neighbouring pages are filled are
				// dropped. A day equal to selectedBean is also ignored.
				if (MonthCalendarView.this.buildTag(currentPosition).equals(view.getTag()) && (MonthCalendarView.this.selectedBean == null || !MonthCalendarView.this.selectedBean.equals(bean))) {
					MonthCalendarView.this.selectedBean = bean;
					// A null day still replaces selectedBean, but it is not forwarded to the date
					// listener.
					if (MonthCalendarView.this.dateChangedListener != null && bean != null) {
						MonthCalendarView.this.dateChangedListener.onDateSelected(MonthCalendarView.this, bean);
					}
				}

			}
		};
		this.rowCount = rowCount;
	}

	/**
	 * Same setup as the other constructor, except that rowCount is read from the calendar_row
	 * styled attribute and defaults to 6 when that attribute is absent.
	 */
	public MonthCalendarView(Context context, AttributeSet attrs) {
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
					if (tag instanceof String && !MonthCalendarView.this.isCurrentTag((String)tag)) {
						return -2;
					}
				}

				return super.getItemPosition(object);
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				MonthView monthView;
				if (!MonthCalendarView.this.recycledViews.isEmpty()) {
					monthView = (MonthView)MonthCalendarView.this.recycledViews.removeFirst();
				} else {
					monthView = new MonthView(container.getContext(), MonthCalendarView.this.rowCount);
				}

				monthView.setOnItemSelectedListener(MonthCalendarView.this.itemSelectedListener);
				monthView.setAdapter(MonthCalendarView.this.calendarAdapter);
				monthView.setData(MonthCalendarView.this.getBeansForPosition(position), position == MonthCalendarView.this.centerPosition ? Long.valueOf(MonthCalendarView.this.centerTime) : null);
				monthView.setTag(MonthCalendarView.this.buildTag(position));
				container.addView(monthView);
				MonthCalendarView.this.monthViews.put(position, monthView);
				return monthView;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View)object);
				MonthCalendarView.this.recycledViews.addLast((MonthView)object);
				MonthCalendarView.this.monthViews.remove(position);
			}

			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				if (object instanceof MonthView && MonthCalendarView.this.itemSelectedListener != null) {
					Object[] select = ((MonthView)object).getSelect();
					MonthCalendarView.this.itemSelectedListener.onItemSelected((MonthView)object, (View)select[0], (Integer)select[1], (CalendarDay)select[2]);
				}

			}
		};
		this.itemSelectedListener = new MonthView.OnItemSelectedListener() {
			public void onItemSelected(MonthView view, View itemView, int index, CalendarDay bean) {
				int currentPosition = MonthCalendarView.this.getCurrentItem();
				if (MonthCalendarView.this.buildTag(currentPosition).equals(view.getTag()) && (MonthCalendarView.this.selectedBean == null || !MonthCalendarView.this.selectedBean.equals(bean))) {
					MonthCalendarView.this.selectedBean = bean;
					if (MonthCalendarView.this.dateChangedListener != null && bean != null) {
						MonthCalendarView.this.dateChangedListener.onDateSelected(MonthCalendarView.this, bean);
					}
				}

			}
		};
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MonthCalendarView);
		this.rowCount = array.getInteger(R.styleable.MonthCalendarView_calendar_row, 6);
		array.recycle();
	}

	/**
	 * Clears the position map, installs the adapter and adds a page listener that notifies
	 * topViewChangeListener on every page selection. That listener is called without a null check,
	 * so it must be set before pages can change.
	 */
	private void initPager() {
		this.monthViews.clear();
		this.setAdapter(this.pagerAdapter);
		this.addOnPageChangeListener(new SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				MonthCalendarView.this.topViewChangeListener.onCalendarTopViewChanged(MonthCalendarView.this);
			}
		});
	}

	private void resetToCenter() {
		this.centerPosition = Integer.MAX_VALUE / 2;
		// Jumps to the anchor without animation. notifyDataSetChanged then has getItemPosition
		// judge every live page against the current anchor.
		this.setCurrentItem(Integer.MAX_VALUE / 2, false);
		this.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Example: with anchor 1073741823 and anchor time T, page 1073741824 gets
	 * "centerPosition:1073741823-currentDayTime:T-position:1073741824". Changing either anchor
	 * value changes every tag.
	 */
	public String buildTag(int position) {
		return "centerPosition:" + this.centerPosition + "-currentDayTime:" + this.centerTime + "-position:" + position;
	}

	/**
	 * Calls refresh(null) on the current page and redraws it. Nothing happens when the current
	 * item has no live page.
	 */
	public void clearSelection() {
		int currentPosition = this.getCurrentItem();
		MonthView monthView = (MonthView)this.monthViews.get(currentPosition);
		if (monthView != null) {
			monthView.refresh(null);
			monthView.postInvalidate();
		}

	}

	/**
	 * Entry point for the pager. It stores the day factory, moves the anchor time only when one is
	 * given, then installs the adapter and recenters.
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
		// Searches the tag for the anchor prefix that buildTag writes, and counts a match only
		// when the found index is above zero. A null tag gives false.
		return tag == null ? false : tag.indexOf("centerPosition:" + this.centerPosition + "-currentDayTime:" + this.centerTime) > 0;
	}

	public List<CalendarDay> getBeansForPosition(int position) {
		// The page offset is added to the anchor's month value without wrapping. With month value
		// 5, position centerPosition + 9 asks CalendarHelper for month 14 of the anchor year, and
		// centerPosition - 7 asks for month -2.
		int[] ints = CalendarUtils.toYearMonthDay(new Date(this.centerTime));
		return CalendarHelper.getMonthDays(ints[0], ints[1] + position - this.centerPosition);
	}

	/**
	 * Falls back to the first child when the current page is not in the map. When there is no
	 * child at all, it returns four zeros.
	 */
	public int[] getCurrentSelectPosition() {
		MonthView monthView = (MonthView)this.monthViews.get(this.getCurrentItem());
		if (monthView == null) {
			monthView = (MonthView)this.getChildAt(0);
		}

		return monthView != null ? monthView.getSelectPosition() : new int[4];
	}

	public int getItemHeight() {
		return this.itemHeight;
	}

	public CalendarDay getSelectedCalendarBean() {
		return this.selectedBean;
	}

	/**
	 * The pager takes its height from its first child's measured height, forced with
	 * MeasureSpec.EXACTLY (1073741824). With no adapter or no child it measures 0 high.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		if (this.getAdapter() != null) {
			MonthView monthView = (MonthView)this.getChildAt(0);
			if (monthView != null) {
				height = monthView.getMeasuredHeight();
				this.itemHeight = monthView.getItemHeight();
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
	 * time is unboxed, so it must not be null. Example: if the current page is 3 past an anchor
	 * whose month value is 5, month value 8 is checked. If time falls in that month and the live
	 * page carries the current tag, only that page refreshes.
	 */
	public void setSelectDayTime(Long time) {
		int[] ints = CalendarUtils.toYearMonthDay(new Date(this.centerTime));
		int currentPosition = this.getCurrentItem();
		boolean isCurrentMonth = CalendarHelper.isSameMonth(ints[0], ints[1] + currentPosition - this.centerPosition, time.longValue());
		if (isCurrentMonth) {
			MonthView monthView = (MonthView)this.monthViews.get(currentPosition);
			if (monthView != null && this.buildTag(currentPosition).equals(monthView.getTag())) {
				monthView.refresh(time);
				monthView.postInvalidate();
				return;
			}
		}

		// Otherwise the current page becomes the anchor and time becomes the anchor time.
		// notifyDataSetChanged then asks getItemPosition about each page, and a page rebuilt at
		// the current item receives time as its selection.
		this.centerPosition = this.getCurrentItem();
		this.centerTime = time.longValue();
		this.getAdapter().notifyDataSetChanged();
	}
}
