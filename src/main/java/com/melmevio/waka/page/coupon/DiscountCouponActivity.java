/*
 * Shows the user's discount coupons in a pull-to-refresh list. initData hands any coupons passed
 * in the launch intent to ShopCouponManager and then loads the list. If the intent asked for a
 * draw, a DrawIqyTask runs first, and its callback clears the flag and starts the
 * CouponRecordTask. Each task field also marks a request in flight: loadCoupons starts a task only
 * while its field is null, and each callback acts only for the task currently held, then clears
 * that field. The refresh spinner is switched on in onStart and switched off when the list request
 * ends or the draw fails.
 */
package com.melmevio.waka.page.coupon;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.ShopCouponManager;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.json.coupon.CouponRecordResp;
import com.melmevio.waka.entities.model.coupon.DiscountCoupon;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.coupon.CouponRecordTask;
import com.melmevio.waka.netimpl.coupon.DrawIqyTask;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscountCouponActivity extends BasicActivity {
    /**
     * Boolean intent extra; when true, a draw request runs before the first coupon list load.
     */
    public static final String EXTRA_DRAW_IQY = "INTENT_EXTRA_DRAW_IQY";
    /**
     * Intent extra holding a serializable ArrayList of DiscountCoupon, passed to ShopCouponManager
     * before the list loads.
     */
    public static final String EXTRA_ADD_SHOP_COUPONS = "INTENT_EXTRA_ADD_SHOP_COUPONS";

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CouponAdapter adapter;
    private View emptyView;

    /**
     * Cleared once the draw ends in success or in a failure that carries a response, so later
     * refreshes go straight to the coupon list.
     */
    private boolean drawIqy = false;

    @Override
    public String getPageName() {
        return "DiscountCouponAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("优惠券_列表页", (HashMap) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_discount_coupon;
    }

    @Override
    protected void findViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_discount_coupon_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.activity_discount_coupon_recycler);
        emptyView = findViewById(R.id.activity_discount_coupon_empty);

        TextView text = (TextView) findViewById(R.id.text_view);
        text.setText("暂无优惠券");
    }

    /**
     * Every click returns the same tag; the back button also closes the page.
     */
    private AnalyticsClickListener analyticsListener = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public Object handleClick(View v, int id) {
            if (id == R.id.activity_discount_coupon_back) {
                finish();
            }
            return "AnalyticsIgnore";
        }
    };
    @Override
    protected void initListeners() {
        findViewById(R.id.activity_discount_coupon_back).setOnClickListener(analyticsListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCoupons();
            }
        });

        adapter = new CouponAdapter(DiscountCouponActivity.this, getPageName());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The dp values are converted to pixels once and captured by both decorations below.
        final int itemHMargin = DensityUtil.dpToPx(getApplicationContext(), 15.0F);
        final int itemVMargin = DensityUtil.dpToPx(getApplicationContext(), 6.0F);
        final int itemFirstTop = DensityUtil.dpToPx(getApplicationContext(), 16.0F);
        // Every item gets equal side margins and 6dp above and below, so two neighbouring cards
        // sit 6 + 6 = 12dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = itemHMargin;
                outRect.right = itemHMargin;

                outRect.bottom = itemVMargin;
                outRect.top = itemVMargin;
            }
        });
        // Larger top spacing for the first item only
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // RecyclerView adds up the insets from all decorations, so the first item ends
                // with 16 + 6 = 22dp on top, while its sides come only from the other decoration.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = itemFirstTop;
                }
            }
        }, 0);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Any exception while reading the extras or storing the coupons is printed and ignored,
        // and the list load below still runs; drawIqy keeps whatever was read before the
        // exception.
        try {
            drawIqy = getIntent().getBooleanExtra(EXTRA_DRAW_IQY, false);
            ArrayList<DiscountCoupon> coupons = (ArrayList<DiscountCoupon>) getIntent().getSerializableExtra(EXTRA_ADD_SHOP_COUPONS);
            ShopCouponManager.getInstance(this).addShopCoupons(coupons);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadCoupons();
    }

    // While a draw is pending, run it first; its callback then loads the coupon list
    private void loadCoupons() {
        if (drawIqy) {
            if (drawTask == null) {
                drawTask = new DrawIqyTask(null, drawCallback);
                drawTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            // A pull-to-refresh while a request is running does nothing, because the field stays
            // non-null until a callback clears it.
            if (couponRecordTask  == null) {
                couponRecordTask = new CouponRecordTask(couponRecordCallback);
                couponRecordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Non-null only while its request runs; the callbacks compare against these fields to ignore
     * results from tasks that are no longer current.
     */
    private CouponRecordTask couponRecordTask = null;
    private DrawIqyTask drawTask = null;

    private NetTask.NetTaskCallback<BaseResp> drawCallback = new NetTask.NetTaskCallback<BaseResp>() {
        @Override
        public void onStart(NetTask task) {
            if (task.equals(drawTask)) {
                refreshLayout.setRefreshing(true);
            }
        }

        @Override
        public void onSuccess(NetTask task, BaseResp result) {
            if (task.equals(drawTask)) {
                drawTask = null;
                drawIqy = false;
                loadCoupons();
            }
        }

        @Override
        public void onFailure(NetTask task, BaseResp result) {
            // A failure that still carries a response is treated like success, so the list loads
            // and the draw is not retried. A null response keeps drawIqy true, so the next
            // pull-to-refresh tries the draw again.
            if (task.equals(drawTask)) {
                drawTask = null;
                if (result != null) {
                    drawIqy = false;
                    loadCoupons();
                } else {
                    refreshLayout.setRefreshing(false);
                    if (isPageActive()) {
                        ToastUtils.show(getBaseContext(), "数据刷新失败，请下拉刷新~", Toast.LENGTH_SHORT);
                    }
                }
            }
        }

        @Override
        public void onError(NetTask task) {
            // drawIqy stays true here as well, so the next refresh repeats the draw before loading
            // the list.
            if (task.equals(drawTask)) {
                drawTask = null;
                refreshLayout.setRefreshing(false);
                if (isPageActive()) {
                    ToastUtils.show(getBaseContext(), "数据刷新失败，请下拉刷新~", Toast.LENGTH_SHORT);
                }
            }
        }
    };
    private NetTask.NetTaskCallback<CouponRecordResp> couponRecordCallback = new NetTask.NetTaskCallback<CouponRecordResp>() {
        @Override
        public void onStart(NetTask task) {
            if (task.equals(couponRecordTask)) {
                refreshLayout.setRefreshing(true);
            }
        }

        @Override
        public void onSuccess(NetTask task, CouponRecordResp result) {
            if (task.equals(couponRecordTask)) {
                couponRecordTask = null;
                refreshLayout.setRefreshing(false);
                // The adapter takes the data in every case. The empty view shows only when the
                // list is null or has no items.
                ArrayList<Object> list = result.getCoupons();
                adapter.setData(result.getCoupons());
                if (list == null || list.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFailure(NetTask task, CouponRecordResp result) {
            // Failure and error leave the adapter's current data in place and only stop the
            // spinner and show a toast.
            if (task.equals(couponRecordTask)) {
                couponRecordTask = null;
                refreshLayout.setRefreshing(false);
                if (isPageActive()) {
                    ToastUtils.show(getBaseContext(), "数据刷新失败，请下拉刷新~", Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onError(NetTask task) {
            if (task.equals(couponRecordTask)) {
                couponRecordTask = null;
                refreshLayout.setRefreshing(false);
                if (isPageActive()) {
                    ToastUtils.show(getBaseContext(), "数据刷新失败，请下拉刷新~", Toast.LENGTH_SHORT);
                }
            }
        }
    };
}
