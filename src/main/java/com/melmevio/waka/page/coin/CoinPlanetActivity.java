/*
 * Runs the coin main screen: a header with the balance and a gift, a tab bar, and a list that
 * shows either the envelope plus the exchange items or the task list. Each onResume fetches the
 * planet data through FetchCoinPlanetTask, with a loading flag so only one fetch runs at a time. A
 * successful fetch replaces planetData and calls refreshData, which fills the header and the
 * adapter for the current tab. Local broadcasts patch the cached exchange and envelope objects and
 * trigger a refetch while the page is visible. Reward video ads go through one AdVideoLoader,
 * whose callback drives the prompt view.
 */
package com.melmevio.waka.page.coin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.HostConfig;
import com.melmevio.waka.common.ad.video.AdVideoLoader;
import com.melmevio.waka.common.ad.video.callback.VideoAdCallback;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.webview.WebViewActivity;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.coin.CoinPlanetResp;
import com.melmevio.waka.entities.model.coin.CoinPlanetData;
import com.melmevio.waka.entities.model.coin.Envelope;
import com.melmevio.waka.entities.model.coin.Exchange;
import com.melmevio.waka.netimpl.coin.FetchCoinPlanetTask;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.view.ad.ADPromptView;
import com.melmevio.waka.view.coin.CoinPlanetHeaderView;
import com.melmevio.waka.view.coin.CoinPlanetNavView;
import com.melmevio.waka.view.component.VerticalRollAnimTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CoinPlanetActivity extends BasicActivity {

    /**
     * Boolean intent extras read in initViews; either one makes the first successful load scroll
     * the list past its first row.
     */
    public static final String EXTRA_GOTO_EXCHANGE = "EXTRA_GOTO_EXCHANGE";
    public static final String EXTRA_GOTO_TASK = "EXTRA_GOTO_TASK";

    private View failedView;
    private RecyclerView recyclerView;

    private CoinPlanetAdapter adapter;
    private CoinPlanetHeaderView headerView;
    private CoinPlanetNavView navView;
    private ADPromptView adPromptView;

    private CoinPlanetData planetData;
    private int tabType = 1; //1-兑好礼，2-做任务
    private boolean pendingScroll = false;
    /**
     * Taps on the failure view retry the fetch, and only the bill button is reported under its own
     * action name.
     */
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public String handleClick(View v, int id) {
            String action;
            if (id == R.id.activity_coin_planet_back) {
                finish();
                action = "AnalyticsIgnore";
            } else if (id == R.id.activity_coin_planet_option) {
                WebViewActivity.start(CoinPlanetActivity.this, HostConfig.BILL_PAGE, (String) null);
                action = "CoinBill";
            } else if (id == R.id.activity_coin_planet_failed) {
                requestPlanet();
                action = "AnalyticsIgnore";
            } else {
                action = "AnalyticsIgnore";
            }
            return action;
        }
    };

    @Override
    public String getPageName() {
        return "CoinPlantAct";
    }
    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("咖豆_主界面", (HashMap) null);
    }

    @Override
    protected void initData() {
        super.initData();
        registerUpdateReceiver();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coin_planet;
    }

    @Override
    protected void initViews() {
        boolean gotoExchange = false;
        boolean gotoTask = false;
        try {
            gotoExchange = getIntent().getBooleanExtra(EXTRA_GOTO_EXCHANGE, false);
            gotoTask = getIntent().getBooleanExtra(EXTRA_GOTO_TASK, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // EXTRA_GOTO_TASK takes priority: with both extras true the task tab opens, and with
        // neither the exchange tab opens.
        if (gotoTask) {
            tabType = 2;
        } else {
            tabType = 1;
        }
        pendingScroll = (gotoExchange || gotoTask);
        failedView = findViewById(R.id.activity_coin_planet_failed);
        recyclerView = (RecyclerView) findViewById(R.id.activity_coin_planet_recycler);

        headerView = new CoinPlanetHeaderView(this, getPageName(), "Header").setGiftCallback(new CoinPlanetHeaderView.GiftCallback() {
            @Override
            public void onGiftClick() {
                rewardVideo.loadRewardVideo(CoinPlanetActivity.this, "YOUR_GIFT_AD_CODE_ID", getRewardCallback());
            }

            @Override
            public void onCoinGained(String myCoin) {
                // The new balance is written into the cached data first, and the value read back
                // from it goes to the adapter, so the header and the rows show the same number.
                planetData.setMyCoin(myCoin);
                adapter.setMyCoin(planetData.getMyCoin());
            }
        });
        navView = new CoinPlanetNavView(this, getPageName(), "Header")
                .setTabCallback(new CoinPlanetNavView.TabCallback() {
                    @Override
                    public void onTabSelected(int dataType) {
                        // Only a real tab change rebuilds the list, and it passes false so the
                        // header keeps everything except its gift part.
                        if (tabType != dataType) {
                            tabType = dataType;
                            refreshData(false);
                        }
                    }
                })
                .selectTab(tabType, false);
        adPromptView = (ADPromptView) findViewById(R.id.activity_coin_planet_ad_prompt);
        adPromptView.setBelongInfo(getPageName(), null);
        adPromptView.setPointListener(new ADPromptView.PointUpdateListener() {
            @Override
            public void onPointUpdate(String bubbleName, boolean isSuccess, double point) {
                // The listener's arguments are ignored; any point update simply refetches, but
                // only while the page is active.
                if (isPageActive()) {
                    requestPlanet();
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.activity_coin_planet_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_coin_planet_option).setOnClickListener(clickListener);
        failedView.setOnClickListener(clickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(CoinPlanetActivity.this));
        adapter = new CoinPlanetAdapter(this, getPageName())
                .setCallback(new CoinPlanetAdapter.Callback() {
                    @Override
                    public void onGotoTasks() {
                        // Passes true, unlike the initial selectTab(tabType, false) call in
                        // initViews.
                        navView.selectTab(2, true);
                    }

                    @Override
                    public void onWatchVideo() {
                        // Unlike the gift callback, this path checks for null, since rewardVideo
                        // is only created in refreshView.
                        if (rewardVideo != null) {
                            rewardVideo.loadRewardVideo(CoinPlanetActivity.this, "YOUR_TASK_AD_CODE_ID", getRewardCallback());
                        }
                    }
                });
        // Header and tab bar are added in this order ahead of the data rows.
        adapter.addHeaderView(headerView, true);
        adapter.addHeaderView(navView, false);
        adapter.setShowFooter(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void refreshView() {
        // startRewardVideo in onResume calls resume on this loader, so refreshView must have
        // created it before the first onResume.
        createRewardVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fetch starts on every resume, including the first, which supplies the initial data.
        refreshPlanet();
        startRewardVideo();
    }

    @Override
    protected void onDestroy() {
        unregisterUpdateReceiver();
        stopRewardVideo();
        // Stops the rolling text animation inside the header before the activity is torn down.
        if (headerView != null) {
            ((VerticalRollAnimTextView) headerView.findViewById(R.id.header_coin_planet_anim_view)).stopRolling();
        }
        super.onDestroy();
    }

    /**
     * force=true rebuilds the whole header, while false refreshes only its gift part. Nothing
     * happens until the first successful fetch. The envelope and the exchange items are copied
     * into a new ArrayList<Object>, and the task list is passed as is.
     */
    private void refreshData(boolean force) {
        if (planetData != null) {
            if (force) {
                headerView.setData(planetData);
            } else {
                headerView.setDataOnlyRefreshGift(planetData);
            }
            if (tabType == 1) {
                // Example: an envelope plus three exchange items gives a list of four, with the
                // envelope at index 0; without an envelope, only the three exchange items remain.
                ArrayList<Object> items = new ArrayList<>();
                if (planetData.getEnvelope() != null) {
                    items.add(planetData.getEnvelope());
                }
                items.addAll(planetData.getExchangeList());
                adapter.setData(items, planetData.getMyCoin());
            } else if (tabType == 2) {
                adapter.setData(planetData.getTaskList(), planetData.getMyCoin());
            }
            // The flag is cleared as soon as it is used, so only the first load after opening
            // scrolls, and later refreshes keep the user's position.
            if (pendingScroll) {
                pendingScroll = false;
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
            }
        }
    }

    private boolean loading = false;
    private void requestPlanet() {
        // A second call while a fetch is running is dropped, not queued; each terminal callback
        // below resets the flag.
        if (!loading) {
            loading = true;
            new FetchCoinPlanetTask(getPlanetCallback()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private NetTask.NetTaskCallback<CoinPlanetResp> planetCallback = null;
    private NetTask.NetTaskCallback<CoinPlanetResp> getPlanetCallback() {
        // Built once and reused for every fetch, so the callback always reads the activity's
        // current fields.
        if (planetCallback == null) {
            planetCallback = new NetTask.NetTaskCallback<CoinPlanetResp>() {
                @Override
                public void onStart(NetTask task) {
                    failedView.setVisibility(View.GONE);
                    // The spinner appears only before the first successful load; later refetches
                    // run silently over the shown data.
                    if (planetData == null) {
                        showLoading(-1, false, false);
                    }
                }

                @Override
                public void onSuccess(NetTask task, CoinPlanetResp coinPlanetResp) {
                    // The whole cached object is replaced, which drops any changes that broadcasts
                    // made to the old one.
                    planetData = coinPlanetResp.getCoinPlanetData();
                    hideLoading();
                    loading = false;
                    refreshData(true);
                }

                @Override
                public void onFailure(NetTask task, CoinPlanetResp coinPlanetResp) {
                    // Once data has loaded, a failed refetch keeps the old list on screen and
                    // shows no failure view.
                    if (planetData == null) {
                        failedView.setVisibility(View.VISIBLE);
                    }
                    hideLoading();
                    loading = false;
                }

                @Override
                public void onError(NetTask task) {
                    if (planetData == null) {
                        failedView.setVisibility(View.VISIBLE);
                    }
                    hideLoading();
                    loading = false;
                }
            };
        }
        return planetCallback;
    }

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the first successful fetch are ignored.
            if (planetData != null) {
                try {
                    if ("ACTION_EXCHANGE_UPDATE".equals(intent.getAction())) {
                        String id = intent.getStringExtra("ID");
                        if (id != null) {
                            ArrayList<Exchange> exchangeArrayList = planetData.getExchangeList();
                            if (exchangeArrayList != null) {
                                for (Exchange item: exchangeArrayList) {
                                    // Items are matched by id; the DRAW extra defaults to the
                                    // item's current flag, so a broadcast without it changes
                                    // nothing but still causes a refresh.
                                    if (id.equals(item.getId())) {
                                        item.setDraw(intent.getBooleanExtra("DRAW", item.isDraw()));
                                        if (pageVisible) {
                                            // Several matching items each call refreshPlanet, but
                                            // the loading guard in requestPlanet lets only one
                                            // fetch run.
                                            refreshPlanet();
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("ACTION_ENVELOPE_UPDATE".equals(intent.getAction())) {
                        Envelope envelope = planetData.getEnvelope();
                        if (envelope != null) {
                            // A missing COUNT, STORE or DRAW extra keeps the envelope's current
                            // value for that field.
                            envelope.update(
                                    intent.getIntExtra("COUNT",envelope.getTotalCount()),
                                    intent.getIntExtra("STORE",envelope.getStore()),
                                    intent.getBooleanExtra("DRAW", envelope.isDraw())
                            );
                            if (pageVisible) {
                                refreshPlanet();
                            }
                        }
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void registerUpdateReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("ACTION_EXCHANGE_UPDATE");
        mFilter.addAction("ACTION_ENVELOPE_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, mFilter);
    }

    protected void unregisterUpdateReceiver() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }
    private void refreshPlanet() {
        requestPlanet();
        // Existing rows are redrawn from the patched cached objects right away, without waiting
        // for the fetch started above.
        if (adapter.getDataCount() > 0) {
            adapter.refreshItems();
        }
    }

    private AdVideoLoader rewardVideo = null;
    private VideoAdCallback rewardCallback = null;
    private void createRewardVideo() {
        rewardVideo = new AdVideoLoader();
    }
    private void startRewardVideo() {
        rewardVideo.resume();
    }
    private void stopRewardVideo() {
        rewardVideo.destroy();
    }
    public VideoAdCallback getRewardCallback() {
        // Created once and shared by the gift and task video paths, so both report to the same
        // prompt view.
        if (rewardCallback == null) {
            rewardCallback = new VideoAdCallback() {
                @Override
                public void onLoadStart() {
                    adPromptView.show("加载中，请稍候...", null, false);
                }

                @Override
                public void onLoadFail() {
                    adPromptView.hide();
                    // Uses the application context, so the toast does not hold a reference to this
                    // activity.
                    ToastUtils.show(getApplicationContext(), "加载失败~", Toast.LENGTH_SHORT);
                }

                @Override
                public void onFinish() {
                    adPromptView.hide();
                }

                @Override
                public void onRewardStatus(String placementId, boolean rewarded) {
                    // A rewarded play hands its placement id to the prompt view; an unfinished
                    // play shows a notice with a single confirm button.
                    if (rewarded) {
                        adPromptView.loadPlacement(placementId);
                    } else {
                        adPromptView.show("视频播放完成，才能中奖概率翻倍！", "好的");
                    }
                }
            };
        }
        return rewardCallback;
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses the ad prompt when hideIfCanHide reports that it did, and only
        // otherwise leaves the screen.
        if (!adPromptView.hideIfCanHide()) {
            super.onBackPressed();
        }
    }
}
