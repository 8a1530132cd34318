/*
 * An image carousel: a ViewPager fills the frame and a row of indicator dots sits near the bottom.
 * setData copies the list, builds a fresh adapter, moves to the start page, rebuilds the dots and
 * restarts auto-play; each page is made by the BannerViewProvider and reports clicks with its data
 * position. In loop mode the pager holds LOOP_MULTIPLE copies of the data and pages map back with
 * a modulo. Auto-play runs on a main-thread handler, pauses while a finger is down and stops when
 * the view leaves the window.
 */
package com.melmevio.waka.view.component.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 加底部指示点。loop 时可以无限左右翻页；设置了自动播放间隔后按间隔翻到下一页，
 * 手指按住时暂停，离开窗口时停止。
 */
public class Banner extends FrameLayout {
    // 循环时 ViewPager 的页数是数据的这么多倍，从中间开始
    private static final int LOOP_MULTIPLE = 1000;

    private final ViewPager viewPager;
    private final LinearLayout pointerContainer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fixed at construction: the XML constructor always loops, the code constructor takes it as an
     * argument.
     */
    private final boolean loop;

    private BannerFactory.BannerViewProvider viewProvider;
    private BannerPageListener pageListener;
    private List<String> data = new ArrayList<>();
    private int[] pointerDrawables;
    /**
     * When false the pager ignores touches, but auto-play still turns pages.
     */
    private boolean manualPageable = true;
    private long autoPlayInterval;
    /**
     * Checked by the runnable before each turn; it is cleared on detach and recomputed by
     * restartAutoPlay.
     */
    private boolean playing;

    /**
     * Where the indicator dots sit along the bottom edge
     */
    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    /**
     * Each run turns one page with animation and posts itself again, so pages keep turning every
     * autoPlayInterval until playing is false or fewer than two items remain.
     */
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (playing && getRealCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, autoPlayInterval);
            }
        }
    };

    public Banner(Context context, boolean loop) {
        super(context);
        this.loop = loop;
        viewPager = new BannerViewPager(context);
        pointerContainer = new LinearLayout(context);
        init();
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loop = true;
        viewPager = new BannerViewPager(context);
        pointerContainer = new LinearLayout(context);
        init();
    }

    private void init() {
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The dots sit at bottom center, 8dp above the edge.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        pointerContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(pointerContainer, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Dots follow the data position, e.g. pager page 1501 with 3 items lights dot 1.
                updatePointers(toRealPosition(position));
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewProvider(BannerFactory.BannerViewProvider provider, List<String> data) {
        this.viewProvider = provider;
        // A null list with existing data rebuilds the adapter from that data, so the new provider
        // makes the pages.
        if (data != null) {
            setData(data);
        } else if (!this.data.isEmpty()) {
            setData(this.data);
        }
    }

    public void setData(List<String> data) {
        this.data = data == null ? new ArrayList<String>() : new ArrayList<>(data);
        viewPager.setAdapter(new BannerPagerAdapter());
        // Starting at count × 500 puts the pager mid-range and on a multiple of count, so it shows
        // item 0 with room to page either way. Example: 3 items give 3000 pages and start at 1500,
        // and 1500 % 3 = 0.
        int start = loop && getRealCount() > 1 ? getRealCount() * (LOOP_MULTIPLE / 2) : 0;
        viewPager.setCurrentItem(start, false);
        buildPointers();
        restartAutoPlay();
    }

    public void setPointerDrawables(int[] drawables) {
        this.pointerDrawables = drawables;
        buildPointers();
    }

    public void setIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) pointerContainer.getLayoutParams();
        if (align == PageIndicatorAlign.CENTER_HORIZONTAL) {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        pointerContainer.setLayoutParams(params);
    }

    public void setPageListener(BannerPageListener listener) {
        this.pageListener = listener;
    }

    public void setManualPageable(boolean manualPageable) {
        this.manualPageable = manualPageable;
    }

    /**
     * 设置自动播放间隔（毫秒），0 表示不自动播放
     */
    public void setAutoPlayInterval(long interval) {
        this.autoPlayInterval = interval;
        restartAutoPlay();
    }

    private void restartAutoPlay() {
        // Removing first keeps a single pending runnable, so repeated calls never speed up
        // auto-play.
        handler.removeCallbacks(autoPlay);
        // A zero or negative interval, or fewer than two items, turns auto-play off.
        playing = autoPlayInterval > 0 && getRealCount() > 1;
        if (playing) {
            handler.postDelayed(autoPlay, autoPlayInterval);
        }
    }

    private int getRealCount() {
        return data.size();
    }

    private int toRealPosition(int position) {
        int count = getRealCount();
        // Empty data maps to 0 instead of dividing by zero.
        return count == 0 ? 0 : position % count;
    }

    private void buildPointers() {
        pointerContainer.removeAllViews();
        // Dots need at least two drawables, index 0 for normal and 1 for selected, and at least
        // two items; otherwise the row stays empty.
        if (pointerDrawables == null || pointerDrawables.length < 2 || getRealCount() < 2) {
            return;
        }
        for (int i = 0; i < getRealCount(); i++) {
            ImageView pointer = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            pointerContainer.addView(pointer, params);
        }
        updatePointers(toRealPosition(viewPager.getCurrentItem()));
    }

    /**
     * selected must be a data position; it matches dot indexes because one dot is made per item.
     */
    private void updatePointers(int selected) {
        for (int i = 0; i < pointerContainer.getChildCount(); i++) {
            ((ImageView) pointerContainer.getChildAt(i))
                    .setImageResource(pointerDrawables[i == selected ? 1 : 0]);
        }
    }

    private int dp(int value) {
        // Rounds to nearest, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5 pixels.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A press only removes the pending turn and leaves playing set; release or cancel
        // schedules a fresh full interval.
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(autoPlay);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            restartAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-attaching resumes auto-play when the interval and item count allow it.
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        playing = false;
        handler.removeCallbacks(autoPlay);
    }

    private class BannerViewPager extends ViewPager {
        BannerViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // With paging off both methods return false without calling into ViewPager, so drags
            // neither intercept nor turn pages.
            return manualPageable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return manualPageable && super.onTouchEvent(ev);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int count = getRealCount();
            // Outside loop mode, or with one item, the count equals the data size and pages map
            // one to one.
            return loop && count > 1 ? count * LOOP_MULTIPLE : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int realPosition = toRealPosition(position);
            // Relies on viewProvider having been set; a new holder is created for every
            // instantiated page.
            BannerFactory.BannerViewHolder<String> holder = viewProvider.createHolder();
            View view = holder.createView(getContext());
            holder.bindView(getContext(), realPosition, data.get(realPosition));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageListener != null) {
                        // Clicks report the data position, not the pager page.
                        pageListener.onPageClick(realPosition);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
