/*
 * A FrameLayout that holds a month calendar, an optional week calendar and a bottom layout, and
 * lets vertical drags collapse the month grid to a single week row or expand it again. onMeasure
 * derives the full height, row height and scroll range from the month view. onLayout reapplies the
 * stored offsets. onInterceptTouchEvent claims vertical drags that are not meant for the bottom
 * list, and onTouchEvent then moves the views directly during the drag and on release snaps
 * through a scroller that computeScroll plays out frame by frame. mCalendarType decides which
 * calendar is visible, and a date selected in either calendar is passed to an outside listener and
 * copied into the other calendar. The child views are found in onFinishInflate using ids from XML
 * attributes.
 */
package com.pelbetia.widget.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melmevio.waka.R;
import com.pelbetia.widget.calendar.month.MonthCalendarView;
import com.pelbetia.widget.calendar.week.WeekCalendarView;

/**
 * Implements OnSelectDateChangeListener so it can relay selections between the two calendars and
 * an outside listener.
 */
public class CalendarLayout extends FrameLayout implements OnSelectDateChangeListener {
    private static final String TAG = "CalendarLayout";
    public static final int MODE_MONTH = 0;
    public static final int MODE_WEEK = 1;
    /**
     * Child view ids read from XML attributes; -1 means the attribute was not set.
     */
    private int mBottomLayoutId = -1;
    private int mBottomScrollViewId = -1;
    private int mMonthCalendarId = -1;
    private int mWeekCalendarId = -1;
    /**
     * The top that onLayout moves the bottom layout to: mFullHeight in month mode, mItemHeight in
     * week mode, or the current top recorded by computeScroll.
     */
    private int mBottomOffset;
    /**
     * mFullHeight is the month view's measured height and mItemHeight one row; mScrollRange is
     * their difference, the distance the bottom layout travels between the two modes.
     */
    private int mScrollRange, mItemHeight, mFullHeight;
    /**
     * Starts as 1, which is MODE_WEEK.
     */
    public int mCalendarType = 1;
    /**
     * True while the scroller animation runs. Touches are then intercepted, and an ACTION_UP makes
     * no snap decision.
     */
    private boolean mScrolling = false;
    /**
     * Set on ACTION_DOWN when the touch lands inside the bottom layout's hit rectangle.
     */
    boolean mBottomScrolled = false;
    /**
     * True when the touch starts above the bottom layout's top, over the calendar. Such a touch
     * makes a vertical move eligible to drag the calendar in either mode.
     */
    boolean mTouchBelowBottom = false;
    /**
     * The last processed touch point. Both the intercept and the touch handling advance it on
     * every move, so each delta covers one event.
     */
    float mDownX, mDownY;
    private MonthCalendarView mMonthCalendarView;
    private WeekCalendarView mWeekCalendarView;
    private ViewGroup mBottomLayout;
    private View mBottomScrollView;

    /**
     * Quintic ease-out, f(t) = (t - 1)^5 + 1, so f(0) = 0, f(0.5) = 0.96875 and f(1) = 1; most of
     * the motion happens early.
     */
    private static final Interpolator INTERPOLATOR = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    private ScrollerCompat mScroller;
    private float mMaxFlingVelocity;
    private float mMinFlingVelocity;
    private int mActivePointerId;
    private VelocityTracker mVelocityTracker;

    private boolean mDragging = false;
    /**
     * The scroller Y already applied by computeScroll, so that each frame only the difference is
     * passed to moveViews.
     */
    int mLastScrollY = 0;
    private CalendarDay mSelectedDate = null;

    public CalendarLayout(Context context) {
        super(context);
        initFlingConfig();
    }


    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CalendarLayout);
        mBottomScrollViewId = ta.getResourceId(R.styleable.CalendarLayout_bottom_scroll_view, mBottomScrollViewId);
        mMonthCalendarId = ta.getResourceId(R.styleable.CalendarLayout_month_calendar, mMonthCalendarId);
        mWeekCalendarId = ta.getResourceId(R.styleable.CalendarLayout_week_calendar, mWeekCalendarId);
        mBottomLayoutId = ta.getResourceId(R.styleable.CalendarLayout_bottom_layout, mBottomLayoutId);
        initFlingConfig();
    }

    /**
     * Shrinks newDeltaY so that oldOffset + delta stays within [range1, range2]. For example, old
     * -280, delta -50 and range [-300, 0] give -20.
     */
    private int clampOffset(int oldOffset, int newDeltaY, int range1, int range2) {
        int destY = oldOffset + newDeltaY;
        if (destY < range1) {
            newDeltaY = range1 - oldOffset;
        } else if (destY > range2) {
            newDeltaY = range2 - oldOffset;
        }
        return newDeltaY;
    }

    /**
     * Applies one drag delta to the month view and the bottom layout, each clamped separately.
     * With mFullHeight 600, a row of 100 and the selected row at 300, pulling up 500 moves the
     * month view only 300 but the bottom layout 500, leaving its top at 100, directly below the
     * selected row.
     */
    private void moveViews(int newDeltaY) {
        int[] originalSelectPosition = getSelectRect();
        int itemHeight = mMonthCalendarView.getItemHeight();

        //月视图的top限制在 [-选中行的top, 0] 之间
        int deltaY = clampOffset(mMonthCalendarView.getTop(), newDeltaY, -originalSelectPosition[1], 0);
        //若移动了底部scrollView,那么他最終的top应该在 [-(mFullHeight - itemHeight), 0]之间
        int bottomDeltaY = clampOffset(mBottomLayout.getTop() - mFullHeight,  newDeltaY, -(mFullHeight - itemHeight), 0);
        // offsetTopAndBottom moves the view without a layout pass; onLayout later puts the bottom
        // layout back at mBottomOffset.
        if (deltaY != 0) {
            ViewCompat.offsetTopAndBottom(mMonthCalendarView, deltaY);
        }
        if (bottomDeltaY != 0) {
            ViewCompat.offsetTopAndBottom(mBottomLayout, bottomDeltaY);
        }

    }

    /**
     * Only a ListView is inspected. It counts as scrolled when its first child is not at top 0 or
     * is not adapter position 0; any other group reports false.
     */
    private boolean hasScrolledChild(ViewGroup group) {
        View child = group.getChildAt(0);
        boolean hasScrolled = false;
        if (child != null && (group instanceof ListView)) {
            AbsListView absListView = (AbsListView) group;
            if (child.getTop() != 0) {
                hasScrolled = true;
            } else {
                int p = absListView.getPositionForView(child);
                if (p != 0) {
                    hasScrolled = true;
                }
            }
        }
        return hasScrolled;
    }

    /**
     * Animates the distance from startY to endY, with a duration proportional to its share of
     * mScrollRange and 600 ms for a full range; half of a 500 px range takes 300 ms. The scroller
     * runs from 0, and computeScroll turns its progress into moveViews deltas.
     */
    private void startAutoScroll(int startY, int endY) {
        float ratio = ((float) (endY - startY) / mScrollRange);
        int duration = (int) Math.abs(600.0f * ratio);
        mScroller.startScroll(0, 0, 0, endY - startY, duration);
        postInvalidate();
    }

    private void initFlingConfig() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mScroller = ScrollerCompat.create(getContext(), INTERPOLATOR);
    }

    /**
     * Only a RecyclerView is checked, using its vertical scroll offset; any other bottom scroll
     * view is treated as being at the top.
     */
    private boolean isScrollViewAtTop() {
        if (mBottomScrollView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) mBottomScrollView;
            if (recyclerView != null && recyclerView.computeVerticalScrollOffset() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Also settles which calendar is visible, but only when a tracker exists, that is, after touch
     * handling has started one.
     */
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            updateCalendarVisibility();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * In week mode the month view becomes INVISIBLE rather than GONE, so it is still measured and
     * laid out; onMeasure reads its height and onLayout shifts it by the selected row. Nothing
     * changes when there is no week view.
     */
    private void updateCalendarVisibility() {
        if (mWeekCalendarView != null) {
            if (mCalendarType == MODE_MONTH) {
                mWeekCalendarView.setVisibility(View.GONE);
                mMonthCalendarView.setVisibility(View.VISIBLE);
            } else {
                mWeekCalendarView.setVisibility(View.VISIBLE);
                mMonthCalendarView.setVisibility(View.INVISIBLE);
            }
            requestLayout();
        }
    }

    private int[] getSelectRect() {
        return mMonthCalendarView.getCurrentSelectPosition();
    }
    /**
     * Ignores unknown values and an unchanged mode, so visibility is only refreshed on a real
     * switch.
     */
    private void setType(int type) {
        if ((type == MODE_MONTH || type == MODE_WEEK) && mCalendarType != type) {
            mCalendarType = type;
            updateCalendarVisibility();
        }
    }
    /**
     * Animates the bottom layout down to mFullHeight and switches to month mode immediately, while
     * the animation is still running.
     */
    public void showMonthMode() {
        startAutoScroll(mBottomLayout.getTop(), mFullHeight);
        setType(MODE_MONTH);
    }
    /**
     * Called from onTouchEvent after onInterceptTouchEvent has already recorded the down point and
     * the pointer id; ACTION_DOWN itself is not handled here.
     */
    public void handleTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                mDragging = false;
                if (mScrolling) {
                    releaseVelocityTracker();
                    break;
                }
                final int pointerId = mActivePointerId;
                // Velocity in pixels per second (units of 1000 ms), capped at the system's maximum
                // fling velocity.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                final float velocityY = VelocityTrackerCompat.getYVelocity(mVelocityTracker, pointerId);
                // A fast fling picks the mode by its direction: downward (positive) expands to
                // month mode, upward collapses to week mode.
                if (Math.abs(velocityY) > 2000) {
                    if (velocityY > 0) {
                        showMonthMode();
                    } else {
                        showWeekMode();
                    }
                    releaseVelocityTracker();
                } else {
                    // offset is 0 at the month position and -mScrollRange at the week position.
                    // With a 500 px range, -200 snaps to month mode and -300 to week mode.
                    int offset = mBottomLayout.getTop() - mFullHeight;
                    int scrollRange = mScrollRange;
                    // 底部偏移小于可滚动范围的一半时展开月视图，否则收起为周视图
                    if (Math.abs(offset) < scrollRange / 2) {
                        showMonthMode();
                    } else {
                        showWeekMode();
                    }
                    releaseVelocityTracker();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is ignored while the snap animation runs.
                if (!mScrolling) {
                    final float y = ev.getY();
                    final int deltaY = (int) (y - mDownY);
                    if (deltaY != 0) {
                        // On the first move of a drag, the month grid is shown and the week row
                        // hidden, so the full grid is what slides.
                        if (!mDragging) {
                            mDragging = true;
                            mMonthCalendarView.setVisibility(VISIBLE);
                            if (mWeekCalendarView != null) {
                                mWeekCalendarView.setVisibility(GONE);
                            }
                        }
                        // mDownY advances on each move, so deltaY is the step since the previous
                        // event.
                        mDownY = y;
                        moveViews(deltaY);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                break;
            default:
                break;
        }
    }

    /**
     * Animates the bottom layout up to mFullHeight - mScrollRange, which equals mItemHeight (one
     * row below the top), and switches to week mode.
     */
    public void showWeekMode() {
        startAutoScroll(mBottomLayout.getTop(), mFullHeight - mScrollRange);
        setType(MODE_WEEK);
    }

    public void refreshCalendars() {
        mMonthCalendarView.clearSelection();
        if (mWeekCalendarView != null) {
            mWeekCalendarView.clearSelection();
        }
    }

    /**
     * Runs on each frame after postInvalidate. While the scroller is active, it passes the step
     * since the last frame to moveViews and asks for another frame; when the scroller finishes,
     * mLastScrollY resets so the next animation starts from 0. mBottomOffset tracks the bottom
     * layout's current top, so a layout pass that no onMeasure precedes keeps it there.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        mBottomOffset = mBottomLayout.getTop();
        if (mScroller.computeScrollOffset()) {
            mScrolling = true;
            int currY = mScroller.getCurrY();
            moveViews(currY - mLastScrollY);
            mLastScrollY = currY;
            postInvalidate();
        } else {
            mLastScrollY = 0;
            mScrolling = false;
        }
    }

    public CalendarDay getSelectedCalendarBean() {
        return mMonthCalendarView.getSelectedCalendarBean();
    }

    /**
     * Resolves the child views from the XML ids; the month calendar and the bottom layout are
     * required. A change in either calendar's top view triggers a new layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            mBottomScrollView = findViewById(mBottomScrollViewId);
            mMonthCalendarView = (MonthCalendarView) findViewById(mMonthCalendarId);
            mWeekCalendarView = (WeekCalendarView) findViewById(mWeekCalendarId);
            mBottomLayout = (ViewGroup) findViewById(mBottomLayoutId);
            if (mMonthCalendarView != null && mBottomLayout != null) {
                CalendarTopViewChangeListener calendarTopViewChangeListener = new CalendarTopViewChangeListener() {
                    @Override
                    public void onCalendarTopViewChanged(CalendarTopView calendarTopView) {
                        requestLayout();
                    }
                };
                mMonthCalendarView.setCalendarTopViewChangeListener(calendarTopViewChangeListener);
                mWeekCalendarView.setCalendarTopViewChangeListener(calendarTopViewChangeListener);
                updateCalendarVisibility();
            } else {
                throw new RuntimeException("CalendarLayout:monthCalendarView&bottomViewLayout can't be null!");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Decides whether a gesture belongs to the calendar drag or to the children, mainly the bottom
     * list.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getAction()) {
            // A new gesture resets the tracker and derives the mode from where the bottom layout
            // sits now; a top below mFullHeight means week mode.
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDownX = ev.getX();
                mBottomScrolled = isClickView2(mBottomLayout, ev);
                releaseVelocityTracker();
                mActivePointerId = ev.getPointerId(0);
                int mBottomTop = mBottomLayout.getTop();
                mTouchBelowBottom = mDownY < mBottomTop;
                if (mBottomTop < mFullHeight) {//compact mode状态
                    setType(MODE_WEEK);
                } else {//month mode状态
                    setType(MODE_MONTH);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                float x = ev.getX();
                float xDiff = x - mDownX;
                float yDiff = y - mDownY;
                //touch point is above the bottom layout's top
                boolean yScrollAble = mTouchBelowBottom
                        || mCalendarType == MODE_MONTH && yDiff < 0
                        || mCalendarType == MODE_WEEK && yDiff > 0 && isScrollViewAtTop();

                // A move qualifies only once it is more than 5 px vertically and more vertical
                // than horizontal.
                if (yScrollAble && Math.abs(yDiff) > 5 && Math.abs(yDiff) > Math.abs(xDiff)) {
                    // Inside the bottom layout, the list keeps the gesture when the calendar is
                    // already in the mode the drag points to, or when the list is scrolled.
                    // Returning here also skips the mDownX/mDownY update, so the next move is
                    // measured from the older point.
                    if (mBottomScrolled) {
                        boolean childScrolled = hasScrolledChild(mBottomLayout);
                        if (yDiff > 0) {
                            if (mCalendarType == MODE_MONTH) {
                                return super.onInterceptTouchEvent(ev);
                            } else if (childScrolled) {
                                return super.onInterceptTouchEvent(ev);
                            }
                        } else {
                            if (mCalendarType == MODE_WEEK) {
                                return super.onInterceptTouchEvent(ev);
                            } else if (childScrolled) {
                                return super.onInterceptTouchEvent(ev);
                            }
                        }
                    }
                    // Otherwise the drag is taken over for the calendar.
                    intercept = true;
                }
                mDownX = x;
                mDownY = y;
                break;
        }
        //滚动中或需要拦截时拦截事件
        if (mScrolling || intercept || super.onInterceptTouchEvent(ev)) {
            intercept = true;
        }
        return intercept;
    }

    /**
     * FrameLayout places the children again here. The bottom layout is therefore shifted back down
     * by mBottomOffset, and in week mode the month view is shifted up by the selected row's top,
     * which leaves that row showing at the top.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mBottomLayout.offsetTopAndBottom(mBottomOffset);
        int[] selectRect = getSelectRect();
        if (mCalendarType == MODE_WEEK) {
            mMonthCalendarView.offsetTopAndBottom(-selectRect[1]);
        }
    }

    /**
     * Derives the heights from the month view after the normal measure; for example, a 600 px view
     * with 100 px rows gives a 500 px range. It then resets mBottomOffset from the mode and
     * remeasures the bottom layout to the full height minus one row, so it fills the space below
     * the week row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mItemHeight = mMonthCalendarView.getItemHeight();
        mFullHeight = mMonthCalendarView.getMeasuredHeight();
        mScrollRange = mFullHeight - mItemHeight;
        switch (mCalendarType) {
            case MODE_MONTH:
                mBottomOffset = mFullHeight;
                break;
            case MODE_WEEK:
                mBottomOffset = mItemHeight;
                break;
            default:
                break;
        }
        mBottomLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - mMonthCalendarView.getItemHeight(), MeasureSpec.EXACTLY));
    }

    /**
     * True when the event's coordinates fall inside target's hit rectangle. That rectangle is in
     * the parent's coordinates, which match the event's coordinates when target is a direct child.
     */
    public boolean isClickView2(View target, MotionEvent ev) {
        Rect rect = new Rect();
        target.getHitRect(rect);
        boolean isClick = rect.contains((int) ev.getX(), (int) ev.getY());
        Log.d(TAG, "isClickView() called with: isClick = [" + isClick + "]");
        return isClick;
    }

    /**
     * Consumes every event it receives, so once a drag is intercepted the rest of the gesture
     * comes here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouchEvent(event);
        return true;
    }

    private OnSelectDateChangeListener mDateChangeListener;

    /**
     * Requires onFinishInflate to have found the month calendar. Both calendars report to this
     * layout, which passes selections on to the given listener.
     */
    public void setOnSelectDateChangeListener(OnSelectDateChangeListener mDateChangeListener) {
        this.mDateChangeListener = mDateChangeListener;
        this.mMonthCalendarView.setOnSelectDateChangedListener(this);
        if (mWeekCalendarView != null) {
            this.mWeekCalendarView.setOnSelectDateChangedListener(this);
        }
    }

    /**
     * Passes on only a changed, non-null selection, compared by year, month and day. It then
     * copies the date into the other calendar when that calendar's selection differs. If setting a
     * selection makes the other calendar report back, these equality checks stop the exchange.
     */
    @Override
    public void onDateSelected(View view, CalendarDay calendarDay) {
        if (mSelectedDate == null || !mSelectedDate.equals(calendarDay)) {
            mSelectedDate = calendarDay;
            if (mDateChangeListener != null && calendarDay != null) {
                mDateChangeListener.onDateSelected(this, calendarDay);
            }
        }
        if (view instanceof WeekCalendarView) {
            if (calendarDay != null && (!calendarDay.equals(mMonthCalendarView.getSelectedCalendarBean()))) {
                mMonthCalendarView.setSelectDayTime(calendarDay.toTimeMillis());
            }
        } else if (view instanceof MonthCalendarView) {
            if (mWeekCalendarView != null && calendarDay != null && (!calendarDay.equals(mWeekCalendarView.getSelectedCalendarBean()))) {
                mWeekCalendarView.setSelectDayTime(calendarDay.toTimeMillis());
            }
        }

    }

    /**
     * Hands the same factory and initial selection to the month calendar and, if there is one, the
     * week calendar.
     */
    public void setDayViewFactory(DayViewFactory dayViewFactory, @Nullable Long selectTimeMillis) {
        mMonthCalendarView.setCalendarAdapter(dayViewFactory, selectTimeMillis);
        if (mWeekCalendarView != null) {
            mWeekCalendarView.setCalendarAdapter(dayViewFactory, selectTimeMillis);
        }
    }

    /**
     * Keeps both calendars on the same selected time; a null value is passed on unchanged.
     */
    public void setSelectDayTime(@Nullable Long selectTimeMillis) {
        mMonthCalendarView.setSelectDayTime(selectTimeMillis);
        if (mWeekCalendarView != null) {
            mWeekCalendarView.setSelectDayTime(selectTimeMillis);
        }
    }
}
