/*
 * Shows a daily lucky-draw page: it fetches the page's home data with a network task, binds it
 * into header rows held by a nested holder, and lists nearby branches below those headers through
 * a BranchAdapter. Home loads start on the first resume, on pull-to-refresh, after a login, on an
 * ad-prompt point update, on a tap on the failure view, and five seconds after the countdown runs
 * out. Each load replaces the stored task, and every callback compares its task with that field,
 * so results from older requests are dropped. When ActUtil reports the app in the foreground, draw
 * and ad actions are parked in pendingAction and run on the next resume once the page has loaded.
 */
package com.melmevio.waka.page.wakaday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.account.AccountListener;
import com.melmevio.waka.common.account.AccountManager;
import com.melmevio.waka.common.ad.video.AdVideoLoader;
import com.melmevio.waka.common.ad.video.callback.VideoAdCallback;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.component.ShareDialog;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.location.LocationController;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.util.CollectionUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.branch.BranchSearchResp;
import com.melmevio.waka.entities.json.wakaday.DrawCodeResultResp;
import com.melmevio.waka.entities.json.wakaday.WaKaDayHomeResp;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.share.ShareData;
import com.melmevio.waka.entities.model.wakaday.WaKaDayHome;
import com.melmevio.waka.netimpl.search.BranchSearchTask;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.wakaday.WaKaDayDrawTask;
import com.melmevio.waka.netimpl.wakaday.WaKaDayHomeTask;
import com.melmevio.waka.page.branch.BranchAdapter;
import com.melmevio.waka.page.main.MainActivity;
import com.melmevio.waka.view.ad.ADPromptView;
import com.melmevio.waka.view.ad.DrawCodeCallback;
import com.melmevio.waka.view.component.VerticalRollAnimTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen state is spread over fields declared near the methods that use them: homeTask, drawTask,
 * branchTask, ruleView and the lazily built callbacks. The header views live in a HeaderHolder,
 * which reaches back to this activity only through a weak reference.
 */
public class WaKaDayActivity extends BasicActivity {
    // views
    private View failedView;
    /**
     * Its refreshing flag also marks a home load in flight; it is set in the task's onStart and
     * read by onResume to avoid starting a second first load.
     */
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ShareDialog shareDialog;
    /**
     * Created in initListeners; it holds the five fixed header rows followed by branch rows or a
     * loading or failure state row.
     */
    private BranchAdapter adapter;
    /**
     * Built in initViews, so initListeners, which adds its views to the adapter, must run after
     * it.
     */
    private HeaderHolder header;
    /**
     * Shows loading and result prompts for the reward video and for draw results (through
     * DrawCodeCallback).
     */
    private ADPromptView adPromptView;
    /**
     * Becomes true on the first successful home response and is never reset here. After that,
     * failed reloads keep the old content instead of showing failedView, and onResume may run a
     * parked action.
     */
    private boolean loaded = false;
    // load ad video
    private AdVideoLoader adLoader = null;
    /**
     * Built once by getAdCallback and reused for every reward-video load.
     */
    private VideoAdCallback adCallback = null;
    /**
     * Set by draw or showAd and consumed by the next onResume. It is cleared on every resume even
     * when it was not run.
     */
    private Runnable pendingAction = null;
    /**
     * Kept in a field so that onDestroy can unregister the same instance that was registered.
     */
    private AccountListener accountListener;

    /**
     * The null check means repeated calls register only one listener. A user change with a
     * non-empty token reloads the home data. A change to an empty token, such as a logout, leaves
     * the page as it is.
     */
    private void registerAccountListener() {
        if (accountListener == null) {
            accountListener = new AccountListener() {
                @Override
                public void onUserChanged(AccountInfo newAccount, AccountInfo oldAccount) {
                    if (!TextUtils.isEmpty(newAccount.getToken())) {
                        loadHome();
                    }
                }
            };
            AccountManager.registerListener(this, accountListener);
        }
    }

    @Override
    public String getPageName() {
        // This name tags analytics events, the adapter, the ad prompt and the header click
        // listener.
        return "WaKaDayAct";
    }

    @Override
    public String getPageTitle() {
        // Passes a null map, so the title carries no extra parameters.
        return AnalyticsUtils.buildTitle("活动_WaKa日", (HashMap) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_waka_day;
    }

    @Override
    protected void initViews() {
        failedView = findViewById(R.id.activity_waka_day_failed_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_waka_day_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.activity_waka_day_recycler_view);

        // create header views
        header = new HeaderHolder(this, View.inflate(WaKaDayActivity.this, R.layout.header_waka_day_content, null),
                View.inflate(WaKaDayActivity.this, R.layout.header_waka_day_standings, null),
                View.inflate(WaKaDayActivity.this, R.layout.header_waka_day_ad, null),
                View.inflate(WaKaDayActivity.this, R.layout.header_waka_day_video, null));
        // The four inflated layouts handed to HeaderHolder are detached views. Only the content,
        // standings and ad views are added to the adapter later; the video view is not added.
        adPromptView = (ADPromptView) findViewById(R.id.activity_waka_day_ad_prompt);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.activity_waka_day_back).setOnClickListener(clickListener);
        failedView.setOnClickListener(clickListener);
        // Hidden until a home load fails before any success; a tap on it retries through
        // clickListener.
        failedView.setVisibility(View.GONE);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHome();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is stored while it is attached, because the header and state calls below and
        // showBranches all go through it.
        recyclerView.setAdapter(adapter = new BranchAdapter(this, getPageName()));
        // 防止第一次加载时，显示header里面的内容没滑到第一条而显示到主页的其它内容
        recyclerView.setVisibility(View.INVISIBLE);
        // 防止滑动时，处理不是 header 里面 view，却还是滑动header里面滑动区域
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Finds the row under the finger and looks for a ScrollView in it, either the row
                // itself or its first descendant. If that ScrollView has been measured, the parent
                // is told not to intercept while the touch is inside it, so the inner list scrolls
                // instead of the RecyclerView. The method always returns false, so this listener
                // never takes the gesture itself.
                if (e != null) {
                    View view = rv.findChildViewUnder(e.getX(), e.getY());
                    if (view != null) {
                        RecyclerView.ViewHolder holder = rv.getChildViewHolder(view);
                        View itemView = holder.itemView;
                        ScrollView svMaterialScroll = null;
                        if (itemView instanceof ScrollView) {
                            svMaterialScroll = (ScrollView) itemView;
                        } else if (itemView instanceof ViewGroup) {
                            svMaterialScroll = findScrollView((ViewGroup) itemView);
                        }
                        if (svMaterialScroll != null) {
                            if (svMaterialScroll.getMeasuredHeight() > 0) {
                                // Raw coordinates are used because isInside compares them with
                                // getLocationOnScreen. Example: a ScrollView at screen (0, 400)
                                // measuring 1080×300 gives true for raw y 650, so interception is
                                // blocked. For raw y 750 it gives false, so the RecyclerView may
                                // intercept again.
                                rv.requestDisallowInterceptTouchEvent(isInside(svMaterialScroll, e.getRawX(), e.getRawY()));
                            }
                        }
                    }
                }
                return false;
            }

            // Depth-first search in child order that returns the first ScrollView found, or null.
            // A child that is itself a ScrollView is returned without searching inside it.
            private ScrollView findScrollView(ViewGroup v) {
                ScrollView scrollView = null;
                final int length = v.getChildCount();
                for (int i = 0; i < length; i++) {
                    View child = v.getChildAt(i);
                    if (child instanceof ScrollView) {
                        scrollView = (ScrollView) child;
                        break;
                    }
                    if (child instanceof ViewGroup) {
                        scrollView = findScrollView((ViewGroup) child);
                        if (scrollView != null) {
                            break;
                        }
                    }
                }
                return scrollView;
            }

            // Both edges are inclusive, so a touch exactly on the right or bottom border still
            // counts as inside.
            private boolean isInside(View view, float x, float y) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                if (x >= location[0] && x <= (location[0] + width) && y >= location[1] && y <= (location[1] + height)) {
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        adapter.setListLoadListener(false, null);
        adapter.setAdapterCallback(true, null);
        adapter.setViewFactory(adapterListener);
        // Headers
        adapter.addHeader(View.inflate(this, R.layout.header_waka_day_title, null), true);
        // The order of the addHeader calls fixes the list positions: title, draw content,
        // standings, double-chance ad, then the nearby-branches title.
        adapter.addHeader(header.contentView, false);
        adapter.addHeader(header.standingsView, false);
        adapter.addHeader(header.adView, false);
        adapter.addHeader(View.inflate(this, R.layout.header_waka_day_nearby_title, null), false);

        // Bottom buttons
        findViewById(R.id.activity_waka_day_share).setOnClickListener(clickListener);
        findViewById(R.id.activity_waka_day_goto_home).setOnClickListener(clickListener);

        //初始化ADPromptView
        adPromptView.setBelongInfo(getPageName(), null);
        // Any point update reloads the home data, whether or not it succeeded.
        adPromptView.setPointListener(new ADPromptView.PointUpdateListener() {
            @Override
            public void onPointUpdate(String placementID, boolean success, double updatePoint) {
                loadHome();
            }
        });
        // Kept in a field because showAd and its parked runnable both load through this loader.
        adLoader = new AdVideoLoader();
    }

    @Override
    protected void initData() {
        // Registering here means that a later login while the page is open triggers loadHome.
        registerAccountListener();
    }

    @Override
    protected void onResume() {
        // The first load starts here only when no load is already refreshing, so a swipe that
        // began earlier is not duplicated.
        super.onResume();
        if (!loaded && !refreshLayout.isRefreshing()) {
            loadHome();
        }
        // A parked draw or ad action runs only after home data has loaded. It is posted rather
        // than run directly so that it executes after onResume returns.
        if (loaded && pendingAction != null) {
            getMainHandler().post(pendingAction);
        }
        pendingAction = null;
    }

    @Override
    protected void onDestroy() {
        // The timer and the handler's queued posts are stopped here; otherwise a pending tick or
        // the delayed five-second reload could still reach the views or call loadHome after
        // destruction.
        AccountManager.unregisterListener(this, accountListener);
        if (header.timer != null) {
            header.timer.cancel();
        }
        if (header.handler != null) {
            header.handler.removeCallbacksAndMessages(null);
        }
        header.rollText.stopRolling();
        super.onDestroy();
    }

    /**
     * Built once and shared by every reward-video load. A finished video with a reward passes the
     * placement id to the prompt view. An unrewarded video shows a prompt explaining that the
     * video must finish.
     */
    public VideoAdCallback getAdCallback() {
        if (adCallback == null) {
            adCallback = new VideoAdCallback() {
                @Override
                public void onLoadStart() {
                    adPromptView.show("加载中，请稍候...", null, false);
                }

                @Override
                public void onLoadFail() {
                    adPromptView.hide();
                    ToastUtils.show(getApplicationContext(), "加载失败~", Toast.LENGTH_SHORT);
                }

                @Override
                public void onFinish() {
                    adPromptView.hide();
                }

                @Override
                public void onRewardStatus(String placementId, boolean hasRewarded) {
                    if (hasRewarded) {
                        adPromptView.loadPlacement(placementId);
                    } else {
                        adPromptView.show("视频播放完成，才能中奖概率翻倍！", "好的");
                    }
                }
            };
        }
        return adCallback;
    }

    /**
     * Each call makes a new home task and overwrites homeTask, so callbacks still arriving from
     * earlier tasks fail the equals check and are ignored. Both requests run on the thread pool
     * and may finish in either order.
     */
    private void loadHome() {
        homeTask = new WaKaDayHomeTask(getHomeListener());
        homeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        loadBranches();
    }

    /**
     * A single callback instance serves every home task. Each method acts only for the task
     * currently stored in homeTask.
     */
    public NetTask.NetTaskCallback<WaKaDayHomeResp> getHomeListener() {
        if (homeListener == null) {
            homeListener = new NetTask.NetTaskCallback<WaKaDayHomeResp>() {
                @Override
                public void onStart(NetTask task) {
                    if (task.equals(homeTask)) {
                        refreshLayout.setRefreshing(true);
                        if (failedView.getVisibility() == View.VISIBLE) {
                            failedView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onSuccess(NetTask task, WaKaDayHomeResp resp) {
                    // The list becomes visible only here and jumps to the top, so the first frame
                    // shows the header rather than an old scroll position.
                    if (task.equals(homeTask)) {
                        refreshLayout.setRefreshing(false);
                        loaded = true;
                        header.bindHome(resp.getWakadayHome());
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.scrollToPosition(0);
                    }
                }

                @Override
                public void onFailure(NetTask task, WaKaDayHomeResp resp) {
                    if (task.equals(homeTask)) {
                        refreshLayout.setRefreshing(false);
                        // A failure after an earlier success only stops the spinner and leaves the
                        // previous content on screen.
                        if (!loaded) {
                            failedView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(NetTask task) {
                    if (task.equals(homeTask)) {
                        refreshLayout.setRefreshing(false);
                        if (!loaded) {
                            failedView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }
        return homeListener;
    }

    /**
     * Holds every header view and binds one home response into them. Clicks and timer ticks reach
     * the activity through activityRef and do nothing once it returns null. bindHome is the entry
     * point, and each call rebuilds the dynamic parts.
     */
    private static class HeaderHolder {
        // views
        private View contentView;
        /**
         * Public so that the activity can add these views as adapter headers.
         */
        public View standingsView, adView, videoView;
        /**
         * Maps header view ids to actions and analytics event names; unknown ids report
         * "AnalyticsIgnore". The previous-result detail link and the standings record button open
         * the same record screen under different event names.
         */
        private AnalyticsClickListener clickListener = new AnalyticsClickListener(null, null) {
            @Override
            public Object getEventName(View v, int id) {
                String eventName = "AnalyticsIgnore";
                if (id == R.id.header_waka_day_content_rule) {
                    WaKaDayActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.showRule();
                    }
                    eventName = "Rule";
                } else if (id == R.id.header_waka_day_content_prev_result_detail) {
                    Intent intentDetail = new Intent(v.getContext(), WakaDayRecordActivity.class);
                    ActUtil.startActivity(v.getContext(), intentDetail, true);
                    eventName = "PrevDetail";
                } else if (id == R.id.header_waka_day_ad_clickable) {
                    WaKaDayActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.showAd();
                    }
                    eventName = "DoubleRate";
                } else if (id == R.id.header_waka_day_content_draw_btn) {
                    WaKaDayActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.draw();
                    }
                    eventName = "Draw";
                } else if (id == R.id.header_waka_day_standings_recode_btn) {
                    Intent intentRecode = new Intent(v.getContext(), WakaDayRecordActivity.class);
                    ActUtil.startActivity(v.getContext(), intentRecode, true);
                    eventName = "CodesRecode";
                }
                return eventName;
            }
        };
        private WeakReference<WaKaDayActivity> activityRef;
        // views
        private SimpleDraweeView prizeImage;
        private TextView periodsText, remainTimeText, prevResultText, standingsDescribe, videoDescribe;
        private View drawButton;
        private VerticalRollAnimTextView rollText;
        private LinearLayout codesContainer;
        // 计时器
        private Timer timer = null;
        /**
         * Created lazily on the timer thread but bound to the main looper, so the runnables it
         * posts update views on the UI thread.
         */
        private Handler handler = null;
        /**
         * The server's remaining time, lowered by 1000 on each tick on the main thread; it can
         * drop below zero before the timer stops.
         */
        private long remainMillis = 0;
        // 双倍活动
        private ImageView adImage;
        private VideoView videoPlayer;

        /**
         * Each view is looked up once, and each clickable view gets the shared clickListener,
         * whose page info is set from the activity's page name with a "Header" tag.
         */
        public HeaderHolder(WaKaDayActivity activity, View headerContentView, View headerStandingsView, View headerAdView, View headerVideoView) {
            clickListener.setPageInfo(activity.getPageName(), "Header");
            contentView = headerContentView;
            standingsView = headerStandingsView;
            adView = headerAdView;
            videoView = headerVideoView;
            activityRef = new WeakReference<>(activity);
            // init views
            prizeImage = (SimpleDraweeView) headerContentView.findViewById(R.id.header_waka_day_content_prize);
            periodsText = (TextView) headerContentView.findViewById(R.id.header_waka_day_content_periods_num);
            remainTimeText = (TextView) headerContentView.findViewById(R.id.header_waka_day_content_remain_time);
            prevResultText = (TextView) headerContentView.findViewById(R.id.header_waka_day_content_prev_result);
            headerContentView.findViewById(R.id.header_waka_day_content_prev_result_detail).setOnClickListener(clickListener);
            drawButton = headerContentView.findViewById(R.id.header_waka_day_content_draw_btn);
            drawButton.setOnClickListener(clickListener);
            headerContentView.findViewById(R.id.header_waka_day_content_rule).setOnClickListener(clickListener);
            rollText = (VerticalRollAnimTextView) headerContentView.findViewById(R.id.header_waka_day_content_draw_recode);

            standingsDescribe = (TextView) headerStandingsView.findViewById(R.id.header_waka_day_standings_describe);
            codesContainer = (LinearLayout) headerStandingsView.findViewById(R.id.header_waka_day_standings_codes_container);
            headerStandingsView.findViewById(R.id.header_waka_day_standings_recode_btn).setOnClickListener(clickListener);

            adImage = (ImageView) headerAdView.findViewById(R.id.header_waka_day_ad_clickable);
            adImage.setOnClickListener(clickListener);

            videoPlayer = (VideoView) headerVideoView.findViewById(R.id.header_waka_day_video);
            videoDescribe = (TextView) headerVideoView.findViewById(R.id.header_waka_day_video_describe);
        }

        /**
         * Each tick posts work to the main thread. Example with a left time of 2500: bind shows 02
         * seconds. Tick one sets 1500 and shows 01. Tick two sets 500, which is at or below 1000,
         * so the drawing message appears. Tick three sets -500. Tick four finds the value is no
         * longer positive, cancels the timer and schedules a reload five seconds later.
         */
        private TimerTask createCountdownTask() {
            return new TimerTask() {
                @Override
                public void run() {
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (remainMillis > 0) {
                                remainMillis -= 1000;
                                remainTimeText.setText(formatCountdown(remainMillis));
                            } else {
                                // Cancelling stops further ticks; the reload that follows binds
                                // fresh data and starts a new timer.
                                timer.cancel();
                                remainTimeText.setText(formatCountdown(remainMillis));
                                // 延迟5秒请求数据
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reload is skipped if the activity has already been
                                        // collected.
                                        WaKaDayActivity act = activityRef.get();
                                        if (act != null) {
                                            act.loadHome();
                                        }
                                    }
                                }, 5000L);
                            }
                        }
                    });
                }
            };
        }

        /**
         * Refreshes every header section from one response and can be called again on each reload.
         * The timer is recreated, the codes container is cleared, and the ad animation is stopped
         * and then restarted only when needed.
         */
        public void bindHome(WaKaDayHome wakaDayHome) {
            // header:content
            // 图片
            ImageLoader.load(prizeImage, wakaDayHome.getImageUrl(), R.mipmap.header_waka_day_content_prize_default);
            periodsText.setText("第" + wakaDayHome.getPhase() + "期");
            // 计时器
            remainMillis = wakaDayHome.getLeftTime();
            // The first value is drawn at once, because the first tick comes only one second
            // later.
            remainTimeText.setText(formatCountdown(remainMillis));
            // A java.util.Timer cannot be scheduled again once cancelled, so any earlier timer is
            // cancelled and replaced instead of reused.
            if (timer == null) {
                timer = new Timer();
            } else {
                timer.cancel();
                timer = new Timer();
            }
            // First tick after one second, then one tick every second.
            timer.schedule(createCountdownTask(), 1000L, 1000L);
            // 上一期信息
            if (TextUtils.isEmpty(wakaDayHome.getLotteryCode())) {
                // An empty previous code shows a placeholder greeting. Otherwise the text depends
                // on whether the current user won.
                prevResultText.setText("终于等到你了~");
            } else {
                // For a winner, the span is applied before the code line is appended, so only the
                // congratulation phrase is resized.
                if (wakaDayHome.isSelf()) {
                    SpannableStringBuilder sbResult = new SpannableStringBuilder();
                    sbResult.append("恭喜中奖！");
                    sbResult.setSpan(
                            new AbsoluteSizeSpan(contentView.getResources().getDimensionPixelSize(R.dimen.font_size_standard_1)),
                            0, sbResult.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    sbResult.append("上期中奖秘钥: " + wakaDayHome.getLotteryCode());
                    prevResultText.setText(sbResult);
                } else {
                    prevResultText.setText("未中奖！上期中奖秘钥: " + wakaDayHome.getLotteryCode());
                }
            }
            // 是否领取过幸运秘钥
            drawButton.setEnabled(!wakaDayHome.isDraw());
            // The rolling text gets the recent winner records and starts rolling on every bind;
            // the activity's onDestroy stops it.
            rollText.setTexts(wakaDayHome.getRecentLotteryUserRecords());
            rollText.rollUp();
            // 幸运秘钥
            codesContainer.removeAllViews();
            // The branch is chosen by the reported count, but the rows below are built from the
            // code list, whose size may differ.
            if (wakaDayHome.getLotteryCodeCount() > 0) {
                int vTextSize = codesContainer.getResources().getDimensionPixelSize(R.dimen.font_size_standard_0);
                standingsDescribe.setVisibility(View.VISIBLE);
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append("已经领取");
                // The start and end offsets around each number let only the counts and the
                // percentage take the larger size, while the words around them keep the default
                // size.
                int start = sb.length();
                sb.append("" + wakaDayHome.getLotteryCodeCount());
                int end = sb.length();
                sb.setSpan(new AbsoluteSizeSpan(vTextSize), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append("个秘钥，领先");
                start = sb.length();
                sb.append("" + wakaDayHome.getLotteryPercent());
                end = sb.length();
                sb.setSpan(new AbsoluteSizeSpan(vTextSize), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append("%的用户");
                standingsDescribe.setText(sb);

                LinearLayout.LayoutParams matchParentLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams weightLp = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT);
                weightLp.weight = 1;
                Context context = contentView.getContext();
                ArrayList<String> codes = wakaDayHome.getLotteryCodeList();
                LinearLayout layout = null;
                int len = codes.size();
                // Codes are laid out two per row, and each even index starts a new row. Example:
                // five codes give rows [0, 1], [2, 3] and [4]. The last row stays half empty
                // because its weight sum is 2 and each item has weight 1.
                for (int i = 0; i < len; i++) {
                    if (i % 2 == 0) {
                        layout = new LinearLayout(context);
                        layout.setWeightSum(2);
                        codesContainer.addView(layout, matchParentLp);
                    }
                    View item = View.inflate(context, R.layout.item_waka_day_header_code, null);
                    ((TextView) item.findViewById(R.id.text)).setText(codes.get(i));
                    layout.addView(item, weightLp);
                }
            } else {
                standingsDescribe.setVisibility(View.GONE);
                TextView text = new TextView(contentView.getContext());
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                text.setTextColor(0xffadbcff);
                text.setText("您还没领过幸运秘钥哦~");
                text.setGravity(Gravity.CENTER);
                // Uses the scroll area's current height, which is 0 before that view has been laid
                // out, so the placeholder then gets no minimum height.
                text.setMinHeight(standingsView.findViewById(R.id.header_waka_day_standings_codes_scroll).getHeight());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                codesContainer.addView(text, params);
            }
            // header:ad
            if (adImage.isEnabled()) {
                // The animation of the currently shown state is stopped before the enabled flag
                // changes, so it does not keep running after a state switch. It is restarted below
                // only when ad chances remain.
                Drawable ad = adImage.getDrawable();
                if (ad instanceof StateListDrawable) {
                    Drawable current = ad.getCurrent();
                    if (((AnimationDrawable) current).isRunning()) {
                        ((AnimationDrawable) current).stop();
                    }
                }
            }
            // With remaining chances the image is enabled and its current state's animation is
            // started if it is not already running. With none left it is disabled and, because of
            // the step above, stays still.
            if (wakaDayHome.getAdLotteryRemainTimes() > 0) {
                adImage.setEnabled(true);
                Drawable ad = adImage.getDrawable();
                if (ad instanceof StateListDrawable) {
                    Drawable current = ad.getCurrent();
                    if (!((AnimationDrawable) current).isRunning()) {
                        ((AnimationDrawable) current).start();
                    }
                }
            } else {
                adImage.setEnabled(false);
            }
        }

        /**
         * All four helpers truncate with integer division. Example: 90061000 ms is 90061 s, giving
         * 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute and 90061 % 60 = 1 second.
         */
        private long toDays(long timeMillis) {
            return timeMillis / 1000 / 60 / 60 / 24;
        }

        private long toHours(long timeMillis) {
            return timeMillis / 1000 / 60 / 60 % 24;
        }

        private long toMinutes(long timeMillis) {
            return timeMillis / 1000 / 60 % 60;
        }

        private long toSeconds(long timeMillis) {
            return timeMillis / 1000 % 60;
        }

        /**
         * Adds a leading zero only to values below ten: 7 becomes "07" and 12 stays "12".
         */
        private String pad2(long num) {
            return num >= 10 ? String.valueOf(num) : "0" + num;
        }

        //格式化倒计时时间
        private SpannableStringBuilder formatCountdown(long millis) {
            // At or below 1000 ms the drawing message is shown at three fifths of the countdown
            // size, with integer math, so 50 px becomes 30 px. Otherwise the text reads days (not
            // padded), then hours, minutes and seconds (each two digits). Only the numbers get the
            // large span; the unit labels keep the default size.
            SpannableStringBuilder sb = new SpannableStringBuilder();
            int timeTextSize = contentView.getResources().getDimensionPixelSize(R.dimen.font_size_standard_8);

            if (millis <= 1000) {
                sb.append("正在开奖，请稍等...");
                sb.setSpan(new AbsoluteSizeSpan(timeTextSize * 3 / 5),
                        0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                int start = 0;
                int end = 0;
                sb.append("" + toDays(millis));
                end = sb.length();
                sb.append("天 ");
                // Days start at offset 0. Each later number takes its start from the length before
                // it is appended and its end from the length after, so a span never covers a unit
                // label.
                sb.setSpan(new AbsoluteSizeSpan(timeTextSize), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                start = sb.length();
                sb.append(pad2(toHours(millis)));
                end = sb.length();
                sb.append("小时 ");
                sb.setSpan(new AbsoluteSizeSpan(timeTextSize), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                start = sb.length();
                sb.append(pad2(toMinutes(millis)));
                end = sb.length();
                sb.append("分 ");
                sb.setSpan(new AbsoluteSizeSpan(timeTextSize), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                start = sb.length();
                sb.append(pad2(toSeconds(millis)));
                end = sb.length();
                sb.append("秒");
                sb.setSpan(new AbsoluteSizeSpan(timeTextSize), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return sb;
        }
    }

    //analytics.
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public Object getEventName(View v, int id) {
            // Back and the failure view give no analytics event name. The share dialog is created
            // once and reused, while its share data is rebuilt on every tap with separate items
            // for the default target, a chat session and the timeline.
            String eventName = "AnalyticsIgnore";
            if (id == R.id.activity_waka_day_back) {
                finish();
            } else if (id == R.id.activity_waka_day_failed_view) {
                loadHome();
            } else if (id == R.id.activity_waka_day_goto_home) {
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(intent);
                eventName = "GotoHome";
            } else if (id == R.id.activity_waka_day_share) {
                if (shareDialog == null) {
                    shareDialog = new ShareDialog();
                }
                ShareData shareData = new ShareData()
                        .setDefaultItem(new ShareData.ShareItem(1).setImageUrl(AppConfig.ShareConfig.shareImageUrl)
                                .setThumbUrl(AppConfig.ShareConfig.shareThumbUrl))
                        .setWxSceneSession(new ShareData.ShareItem(2)
                                .setPath("/pages/act/sweepstake/index")
                                .setWebPageUrl("http://www.app.example")
                                .setTitle("“双十一”补贴金 每日派奖")
                                .setDescription("“双十一”补贴金 每日派奖")
                                .setImageUrl(AppConfig.ShareConfig.shareImageUrl))
                        .setWxSceneTimeline(new ShareData.ShareItem(1).setImageUrl(AppConfig.ShareConfig.shareImageUrl)
                                .setThumbUrl(AppConfig.ShareConfig.shareThumbUrl));
                shareDialog.show(getSupportFragmentManager(), shareData);
                eventName = "Share";
            }
            return eventName;
        }
    };

    /**
     * The rule overlay is inflated once and added to rootView on every call; a tap on the overlay
     * removes it again. The inner content consumes its own touches, so taps inside the rules do
     * not reach the overlay's remove listener.
     */
    private void showRule() {
        if (ruleView == null) {
            ruleView = View.inflate(this, R.layout.view_waka_day_rule, null);
            ruleView.setOnClickListener(new AnalyticsClickListener(null, null) {
                @Override
                public Object getEventName(View v, int id) {
                    ((ViewGroup) rootView).removeView(ruleView);
                    return "AnalyticsIgnore";
                }
            });
            ruleView.findViewById(R.id.view_waka_day_rule_content).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 防止点透
                    return true;
                }
            });
        }
        ((ViewGroup) rootView).addView(ruleView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // 双倍活动
    private void showAd() {
        // When ActUtil reports the app in the foreground, loading is parked in pendingAction and
        // runs on the next resume, and only if the user is logged in by then. Otherwise the reward
        // video loads immediately, without a login check.
        if (ActUtil.isAppInForeground(this)) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    if (AccountManager.isLogin(getBaseContext())) {
                        adLoader.loadRewardVideo(WaKaDayActivity.this, "YOUR_AD_CODE_ID", getAdCallback());
                    }
                }
            };
        } else {
            adLoader.loadRewardVideo(this, "YOUR_AD_CODE_ID", getAdCallback());
        }
    }

    // 每日领取抽奖码
    private WaKaDayDrawTask drawTask = null;
    /**
     * Built once by getDrawListener and shared by every draw task.
     */
    private NetTask.NetTaskCallback<DrawCodeResultResp> drawListener = null;

    /**
     * A stored draw task counts as a request in flight: a toast asks the user to wait and the draw
     * is refused.
     */
    private boolean canDraw() {
        boolean result = true;
        if (drawTask != null) {
            ToastUtils.show(this, "正在获取幸运秘钥，请稍后...", Toast.LENGTH_LONG);
            result = false;
        }
        return result;
    }

    /**
     * Uses the same deferral as showAd. The parked runnable checks login first and returns
     * silently for a logged-out user; the direct path checks only canDraw.
     */
    private void draw() {
        if (ActUtil.isAppInForeground(this)) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    if (!AccountManager.isLogin(getBaseContext())) {
                        return;
                    }
                    if (canDraw()) {
                        drawTask = new WaKaDayDrawTask(getDrawListener());
                        drawTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            };
        } else if (canDraw()) {
            drawTask = new WaKaDayDrawTask(getDrawListener());
            drawTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The draw result callback is a DrawCodeCallback that reports through the shared ad prompt
     * view.
     */
    private NetTask.NetTaskCallback<DrawCodeResultResp> getDrawListener() {
        if (drawListener == null) {
            drawListener = new DrawCodeCallback(adPromptView);
        }
        return drawListener;
    }

    // 周边搜索
    private WaKaDayHomeTask homeTask;
    /**
     * homeTask holds the most recently started home request and is the identity compared in every
     * home callback.
     */
    private NetTask.NetTaskCallback<WaKaDayHomeResp> homeListener = null;
    /**
     * Inflated on the first showRule and kept, so the same overlay is added and removed again.
     */
    private View ruleView = null;
    private BranchSearchTask branchTask;
    private BranchSearchTask.BranchSearchCallback branchListener;

    private void loadBranches() {
        // Each search replaces branchTask, so callbacks from an earlier search are ignored. The
        // request combines the current location and account with a fixed filter string and the
        // initial load action.
        branchTask = new BranchSearchTask(LocationController.getInstance(this).getLocation(), /*cityCode*/
                AccountManager.getAccount(this), /*userId*/
                null,
                1,
                "{\"firstCategoryIds\":[1],\"order\":7}",
                0.0,
                null,
                LoadDataState.Action.load,/*action*/
                getBranchListener());
        branchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A cancelled search is shown exactly like a failed one, so the failure row with its retry tap
     * appears.
     */
    public BranchSearchTask.BranchSearchCallback getBranchListener() {
        if (branchListener == null) {
            branchListener = new BranchSearchTask.BranchSearchCallback() {
                @Override
                public void onSearchStart(BranchSearchTask task) {
                    if (task.equals(branchTask)) {
                        showBranches(LoadDataState.ActionState.doing, null);
                    }
                }

                @Override
                public void onSearchSuccess(BranchSearchTask task, BranchSearchResp resp) {
                    if (task.equals(branchTask)) {
                        showBranches(LoadDataState.ActionState.succeed, resp.getBranchs());
                    }
                }

                @Override
                public void onSearchFailure(BranchSearchTask task, BranchSearchResp resp) {
                    if (task.equals(branchTask)) {
                        showBranches(LoadDataState.ActionState.failed, null);
                    }
                }

                @Override
                public void onSearchCancel(BranchSearchTask task) {
                    if (task.equals(branchTask)) {
                        showBranches(LoadDataState.ActionState.failed, null);
                    }
                }
            };
        }
        return branchListener;
    }

    /**
     * A loading state shows the adapter's loading view and anything other than success shows its
     * failure view; a null tag on success selects the data path instead. A NullPointerException
     * anywhere in the block is caught and printed, leaving the adapter as it was.
     */
    public void showBranches(LoadDataState.ActionState actionState, ArrayList<Branch> branches) {
        try {
            String viewTag;
            if (actionState == LoadDataState.ActionState.doing) {
                viewTag = BranchAdapter.LOADING_VIEW;
            } else if (actionState == LoadDataState.ActionState.succeed) {
                viewTag = null;
            } else {
                viewTag = BranchAdapter.FAILED_VIEW;
            }
            if (TextUtils.isEmpty(viewTag)) {
                // The footer list goes through CollectionUtil.toNonNullList, while setData
                // receives the list exactly as the response gave it.
                adapter.setFooterList(CollectionUtil.toNonNullList(branches));
                adapter.setData(branches, false);
            } else {
                adapter.setLoading(true);
                adapter.setStateView(viewTag, false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    // adapter item view factory
    private BranchAdapter.ViewFactory adapterListener = new BranchAdapter.ViewFactory() {
        // Type 7 inflates the search image layout and type 8 the failure layout; tapping the
        // failure layout retries only the branch search. Any other type produces a TextView that
        // names the unhandled type.
        @Override
        public View createView(int viewType) {
            Activity activity = WaKaDayActivity.this;
            View view;
            // The minimum height from ScreenUtil is applied only when it is positive.
            final int minHeight = ScreenUtil.getContentHeight(activity);
            switch (viewType) {
                case 7:
                    // With a non-null root, View.inflate attaches the layout to that new
                    // LinearLayout and returns the LinearLayout, so the minimum height below
                    // applies to that wrapper.
                    view = View.inflate(activity, R.layout.item_home_search_img, new LinearLayout(activity));
                    if (minHeight > 0) {
                        view.setMinimumHeight(minHeight);
                    }
                    break;
                case 8:
                    view = View.inflate(activity, R.layout.item_home_search_failed, new LinearLayout(activity));
                    if (minHeight > 0) {
                        view.setMinimumHeight(minHeight);
                    }
                    //cls标记
                    view.setOnClickListener(new AnalyticsClickListener(getPageName(), "BranchAdapter") {
                        @Override
                        public Object getEventName(View v, int id) {
                            loadBranches();
                            return "AnalyticsIgnore";
                        }
                    });
                    break;
                default:
                    TextView text = new TextView(activity);
                    text.setText("未实现的viewType:" + viewType);
                    view = text;
                    break;
            }
            return view;
        }
    };
}
