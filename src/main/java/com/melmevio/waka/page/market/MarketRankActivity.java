/*
 * Shows a one-page market ranking under a header image taken from a cached file, or from a bundled
 * default when that file cannot be decoded. RankMarketListTask loads the list on the serial
 * executor in three cases: when the page resumes with no rows, on pull-to-refresh, and on a tap on
 * the failed layout. The single callback from getRankListener acts only for the task in rankTask,
 * and showMarkets or showFailedView clear that field so the next load can start. A title bar drawn
 * under the status bar appears once the header has scrolled up behind it, and a footer link opens
 * MarketListActivity.
 */
package com.melmevio.waka.page.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.statusbar.StatusBarUtil;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ColorUtils;
import com.melmevio.waka.common.util.FileUtils;
import com.melmevio.waka.entities.json.market.RankMarketListResp;
import com.melmevio.waka.entities.model.market.RankMarket;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.market.RankMarketListTask;
import com.melmevio.waka.page.branch.BranchAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MarketRankActivity extends BasicActivity {
    private TextView titleView;
    private View failedLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BranchAdapter adapter;
    /**
     * The pending request; loadRankMarkets starts a new one only when this is null or cancelled.
     */
    RankMarketListTask rankTask;
    private AnalyticsClickListener clickListener;
    private NetTask.NetTaskCallback<RankMarketListResp> rankListener;
    private LinearLayoutManager layoutManager;

    @Override
    public String getPageName() {
        return "MarketRankAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("商场_排行榜", (HashMap) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_market_rank;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.activity_market_rank_title);
        failedLayout = findViewById(R.id.activity_market_rank_failed_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_market_rank_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.activity_market_rank_recycler_view);
    }

    @Override
    protected void initListeners() {
        clickListener = new AnalyticsClickListener(getPageName(), null) {
            @Override
            public Object handleClick(View v, int id) {
                // Clicks not matched below keep the "AnalyticsIgnore" label and do nothing.
                String name = "AnalyticsIgnore";
                if (id == R.id.activity_market_rank_back) {
                    finish();
                    name = "Back";
                } else if (id == R.id.activity_market_rank_failed_layout) {
                    loadRankMarkets(false);
                    name = "FailedView";
                } else if (id == R.id.footer_market_rank_more) {
                    Intent toIntent = new Intent(MarketRankActivity.this, MarketListActivity.class);
                    startActivity(toIntent);
                    name = "FooterMore";
                }
                return name;
            }

        };

        findViewById(R.id.activity_market_rank_back).setOnClickListener(clickListener);
        failedLayout.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRankMarkets(true);
            }
        });
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BranchAdapter(MarketRankActivity.this, getPageName());
        recyclerView.setAdapter(adapter);

        // 状态栏适配
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        // When a status bar height is reported, the back button moves down by it, and the title
        // grows by it with matching top padding so its text sits below the status bar. For
        // example, a 24px status bar on a 48px title gives a 72px title with 24px padding.
        if (statusBarHeight > 0) {
            // 适配返回
            ConstraintLayout.LayoutParams backLp = (ConstraintLayout.LayoutParams) findViewById(R.id.activity_market_rank_back)
                    .getLayoutParams();
            backLp.topMargin = statusBarHeight;
            // 适配标题
            titleView.setPadding(0, statusBarHeight, 0, 0);
            ConstraintLayout.LayoutParams titleLp = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            titleLp.height = getResources().getDimensionPixelSize(R.dimen.nav_title_height)
                    + statusBarHeight;
        }
    }

    @Override
    protected void initData() {
        Bitmap cacheBitmap = loadCachedBitmap();
        final View header = View.inflate(this, R.layout.header_market_rank, null);
        ImageView imageView = (ImageView) header.findViewById(R.id.header_market_rank_image);
        imageView.setImageBitmap(cacheBitmap);
        // The list background takes the main colour of whichever bitmap was loaded, so it matches
        // the header image.
        recyclerView.setBackgroundColor(ColorUtils.getMainColor(cacheBitmap));
        adapter.addHeader(header, true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The title appears once the header's bottom edge is at or above the bottom of the
                // title bar area, or once the header is no longer the first visible item;
                // otherwise it stays hidden over the image.
                if (header.getBottom() <= getResources().getDimensionPixelSize(R.dimen.nav_title_height)
                        + StatusBarUtil.getStatusBarHeight(MarketRankActivity.this)
                    || layoutManager.findFirstVisibleItemPosition() > 0) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setLightStatusBar(this, true);
        // Loads only while the adapter is empty, so coming back from another screen keeps the
        // shown ranking instead of fetching it again.
        if (adapter.getDataCount() == 0) {
            loadRankMarkets(false);
        }
    }

    private Bitmap loadCachedBitmap() {
        String filePath = FileUtils.WakaDirectories.getMarketRankHeaderPath();
        Bitmap cacheBitmap = BitmapFactory.decodeFile(filePath);
        // decodeFile gives null when the file is absent or unreadable; that case and a zero-sized
        // result fall back to the bundled image.
        if (cacheBitmap == null || cacheBitmap.getWidth() == 0 || cacheBitmap.getHeight() == 0) {
            cacheBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.default_market_rank_header);
        }
        return cacheBitmap;
    }

    private void loadRankMarkets(boolean isRefresh) {
        // A request made while another is pending is dropped, including a pull-to-refresh.
        if (rankTask == null || rankTask.isCancelled()) {
            LoadDataState.Action action = LoadDataState.Action.load;
            if (isRefresh) {
                action = LoadDataState.Action.refresh;
            }
            rankTask = new RankMarketListTask(action, getRankListener());
            // Unlike the market list, this runs on the serial executor, so it waits behind any
            // other task queued there.
            rankTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    private void showMarkets(ArrayList<RankMarket> list) {
        refreshLayout.setRefreshing(false);
        rankTask = null;
        // A new footer is inflated on each successful load, and its more link is bound to
        // clickListener to open the full list; the data is set with no further pages.
        final View footer = View.inflate(this, R.layout.footer_market_rank, null);
        footer.findViewById(R.id.footer_market_rank_more).setOnClickListener(clickListener);
        adapter.addFooter(footer, true);
        adapter.setData(list, false);
    }

    private void showFailedView() {
        refreshLayout.setRefreshing(false);
        // Clearing the task lets a tap on the failed layout start a new request.
        rankTask = null;
        failedLayout.setVisibility(View.VISIBLE);
    }

    public NetTask.NetTaskCallback<RankMarketListResp> getRankListener() {
        if (rankListener == null) {
            rankListener = new NetTask.NetTaskCallback<RankMarketListResp>() {
                @Override
                public void onStart(NetTask task) {
                    // Each callback checks the reporting task against rankTask, so replies from a
                    // task no longer held are ignored.
                    if (task.equals(rankTask)) {
                        refreshLayout.setRefreshing(true);
                        failedLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(NetTask task, RankMarketListResp resp) {
                    if (task.equals(rankTask)) {
                        showMarkets(resp.getRankMarketList());
                    }
                }

                @Override
                public void onFailure(NetTask task, RankMarketListResp resp) {
                    if (task.equals(rankTask)) {
                        showFailedView();
                    }
                }

                @Override
                public void onError(NetTask task) {
                    if (task.equals(rankTask)) {
                        showFailedView();
                    }
                }
            };
        }
        return rankListener;
    }

}
