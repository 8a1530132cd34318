/*
 * Shows one bank's detail page: a header with bank info, its offer branches and, when the feature
 * is on, its cards, followed by a paged list of newsletters. The bank id comes in through the
 * intent extras written by createIntent. onResume starts the detail request. A successful detail
 * response builds a fresh adapter and requests the first newsletter page, and scroll or retry
 * events from the adapter request the later pages. The two request chains share the fields
 * detailTask, newsletterTask, pageIndex and hasMore. Each callback ignores any task that is not
 * the one currently stored, so responses from replaced requests are dropped.
 */
package com.melmevio.waka.page.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ShopCouponManager;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.card.BankDetailResp;
import com.melmevio.waka.entities.json.newsletter.NewsletterResp;
import com.melmevio.waka.entities.model.card.BankCommonInfo;
import com.melmevio.waka.entities.model.card.BankDetail;
import com.melmevio.waka.entities.model.card.CreditCard;
import com.melmevio.waka.entities.model.newsletter.Newsletter;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.bank.BankDetailTask;
import com.melmevio.waka.netimpl.newsletter.NewsletterListTask;
import com.melmevio.waka.page.branch.BranchAdapter;
import com.melmevio.waka.view.card.BankDetailInfoView;
import com.melmevio.waka.view.card.BranchPagesView;
import com.melmevio.waka.view.card.HeaderCardListTitle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BankDetailActivity extends BasicActivity {

    /**
     * createIntent writes these keys and parseIntent reads them, so both sides must use the same
     * strings.
     */
    private static final String EXTRA_BANK_ID_KEY = "INTENT_EXTRA_NAME_BANK_ID";
    private static final String EXTRA_BANK_NAME_KEY = "INTENT_EXTRA_NAME_BANK_NAME";

    private TextView titleView;
    private View failedLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private BranchAdapter adapter;
    /**
     * Starts as true so the first load-more event is allowed through; after that it is set from
     * each newsletter page's isLastPage flag.
     */
    private boolean hasMore = true;
    /**
     * The 1-based newsletter page to request next. A reset sets it back to 1, and it moves to
     * getNextPageIndex only when a page actually returns items.
     */
    private int pageIndex = 1;

    /**
     * -1 means no bank id was supplied; parseIntent closes the activity when the value is still
     * -1.
     */
    private long bankId = -1;
    /**
     * Stays null until the first successful detail load. Reload, failure display and analytics all
     * treat null as "nothing shown yet".
     */
    private BankDetail bankDetail;

    /**
     * handleClick returns the analytics label for the clicked view; the retry click keeps
     * "AnalyticsIgnore".
     */
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {

        @Override
        public String handleClick(View v, int viewId) {
            String param = "AnalyticsIgnore";
            if (viewId == R.id.activity_bank_detail_back) {
                // 返回
                finish();
                param = "Back";
            } else if (viewId == R.id.activity_bank_detail_hot_service) {
                // 电话
                String phoneNumber = null;
                // The detail may not have loaded yet, so a missing phone number shows a toast that
                // asks the user to refresh.
                if (bankDetail != null) {
                    BankCommonInfo bankCommonInfo = bankDetail.getBcInfo();
                    if (bankCommonInfo != null) {
                        phoneNumber = bankCommonInfo.getPhone();
                    }
                }
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                    startActivity(intent);
                } else {
                    ToastUtils.show(BankDetailActivity.this, "未获取到客服电话，请刷新页面~", 1);
                }
                param = "HotService";
            } else if (viewId == R.id.activity_bank_detail_failed_layout) {
                // 重试
                loadBankDetail();
            }
            return param;
        }

        @Override
        public Object getEventParams(View v, int viewId) {
            // Only the back and hotline clicks carry parameters. Other views, such as the retry
            // layout, get null.
            if (viewId == R.id.activity_bank_detail_back || viewId == R.id.activity_bank_detail_hot_service) {
                HashMap<String, String> analyticsParams = new HashMap<>();
                analyticsParams.put("bankId", String.valueOf(bankId));
                String bankName = null;
                if (bankDetail != null) {
                    BankCommonInfo bankCommonInfo = bankDetail.getBcInfo();
                    if (bankCommonInfo != null) {
                        bankName = bankCommonInfo.getBname();
                    }
                }
                if (!TextUtils.isEmpty(bankName)) {
                    analyticsParams.put("bankName", bankName);
                }
                return analyticsParams;
            }
            return null;
        }
    };

    @Override
    public String getPageName() {
        return "BankDetailAct";
    }

    @Override
    public String getPageTitle() {
        HashMap<String, Object> pageParams = new HashMap<>();
        pageParams.put("bankId", bankId);
        String bankName = null;
        if (bankDetail != null) {
            BankCommonInfo bankCommonInfo = bankDetail.getBcInfo();
            if (bankCommonInfo != null) {
                bankName = bankCommonInfo.getBname();
            }
        }
        if (!TextUtils.isEmpty(bankName)) {
            // Reaching this line means bankName was set, which needs both bankDetail and its info
            // to be non-null, so the chained call has values to read.
            pageParams.put("bankName", bankDetail.getBcInfo().getBname());
        }
        return AnalyticsUtils.buildTitle("办卡_银行详情", pageParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_detail;
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.activity_bank_detail_title);
        failedLayout = findViewById(R.id.activity_bank_detail_failed_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_bank_detail_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.activity_bank_detail_recycler_view);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.activity_bank_detail_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_bank_detail_hot_service).setOnClickListener(clickListener);
        // Tapping the failure layout runs loadBankDetail again through handleClick.
        failedLayout.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the whole detail. On success showBankDetail rebuilds
                // the list from newsletter page 1.
                loadBankDetail();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_BANK_ID_KEY)) {
                // The hasExtra check keeps the -1 default when the id is absent.
                bankId = intent.getLongExtra(EXTRA_BANK_ID_KEY, -1);
            }
            if (intent.hasExtra(EXTRA_BANK_NAME_KEY)) {
                // titleView must already be assigned here, so findViews has to run before
                // parseIntent. This title holds only until showBankDetail sets the name from the
                // server.
                titleView.setText(intent.getStringExtra(EXTRA_BANK_NAME_KEY));
            }
        }
        // For example, an intent with no bank id leaves bankId at -1, which shows a toast and
        // closes the page before any request is made.
        if (bankId == -1) {
            ToastUtils.show(this, "数据异常~", 0);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail is only fetched while nothing has loaded. Coming back to a loaded page keeps
        // its data; later reloads come from a pull-to-refresh or the retry tap.
        if (bankDetail == null) {
            loadBankDetail();
        }
    }

    /**
     * 展示银行详情
     */
    public void showBankDetail(BankDetail bankDetail) {
        refreshLayout.setRefreshing(false);
        this.bankDetail = bankDetail;
        // A new adapter is built on every successful detail load, so a refresh drops the
        // newsletter pages loaded before it.
        adapter = new BranchAdapter(this, getPageName());
        // Every load-more and retry path checks hasMore and then calls loadNewsletters(false).
        // That call is ignored while a newsletter request is still running.
        adapter.setAdapterCallback(true, new NewsletterAdapter.AdapterCallback() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    loadNewsletters(false);
                }
            }

            @Override
            public void onRetry() {
                if (hasMore) {
                    loadNewsletters(false);
                }
            }
        });
        adapter.setListLoadListener(true, new NewsletterAdapter.ListLoadListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    loadNewsletters(false);
                }
            }
        });
        // The headers are added in this order: bank info, offer branches, then the card list
        // title. The cards come next, and the newsletters after them.
        BankCommonInfo bankCommonInfo = bankDetail.getBcInfo();
        if (bankCommonInfo != null) {
            titleView.setText(bankCommonInfo.getBname());
            BankDetailInfoView headView = new BankDetailInfoView(this, getPageName(), "Header").setCommonInfo(bankCommonInfo);
            if (headView != null) {
                adapter.addHeader(headView, false);
            }
        }
        BranchPagesView branchTitle = new BranchPagesView(this, bankId, getPageName(), "Header").setBranches(bankDetail.getOffers());
        if (branchTitle != null) {
            adapter.addHeader(branchTitle, false);
        }

        // 可申请卡片
        ArrayList<CreditCard> cards = null;
        // 显示卡片列表
        if (ShopCouponManager.getInstance(this).isFeatureEnabled(ScreenUtil.getVersionName())) {
            cards = bankDetail.getCards();
        }
        // The card list title is added only when there is at least one card.
        if (cards != null && cards.size() > 0) {
            adapter.addHeader(new HeaderCardListTitle(this, getPageName(), "Header").setBankId(bankId), false);
        }
        adapter.setCards(cards, true);

        recyclerView.setAdapter(adapter);
        // Passing true forces a new first-page request even if an older newsletter task is still
        // stored.
        loadNewsletters(true);
    }

    /**
     * 银行详情接口加载失败
     */
    public void onDetailLoadFailed() {
        refreshLayout.setRefreshing(false);
        // A failure before any data has loaded shows the full-page retry layout. A failed refresh
        // keeps the current content and only shows a toast.
        if (bankDetail == null) {
            failedLayout.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.show(this, "刷新失败，请稍后重试~", 0);
        }
    }

    //***********************************************************************************************
    // 银行Detail数据
    //   1.BankDetailTask：获取银行信息相关数据
    //      1.1. 银行信息
    //      1.2. 银行优惠专区
    //      1.3. 银行列表下的卡片列表
    //***********************************************************************************************

    private BankDetailTask detailTask;
    /**
     * The callback is created once and reused for every detail request; each request is told apart
     * by comparing it with detailTask.
     */
    private NetTask.NetTaskCallback<BankDetailResp> detailCallback;

    private void loadBankDetail() {
        // Every call replaces detailTask. If an earlier request finishes later, its callback no
        // longer equals detailTask, so its result is ignored.
        detailTask = new BankDetailTask(bankId, getDetailCallback());
        detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public NetTask.NetTaskCallback<BankDetailResp> getDetailCallback() {
        if (detailCallback == null) {
            detailCallback = new NetTask.NetTaskCallback<BankDetailResp>() {
                @Override
                public void onStart(NetTask task) {
                    if (task.equals(detailTask)) {
                        refreshLayout.setRefreshing(true);
                        failedLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(NetTask task, BankDetailResp resp) {
                    if (task.equals(detailTask)) {
                        // detailTask must be cleared before showBankDetail runs, because
                        // loadNewsletters refuses to start while detailTask is non-null. Without
                        // this the first newsletter page would never load.
                        detailTask = null;
                        BankDetail bankDetail = resp.getBankDetail();
                        if (bankDetail != null) {
                            showBankDetail(bankDetail);
                        } else {
                            // A successful response that has no bank detail is treated the same as
                            // a failed request.
                            onDetailLoadFailed();
                        }
                    }
                }

                @Override
                public void onFailure(NetTask task, BankDetailResp resp) {
                    if (task.equals(detailTask)) {
                        detailTask = null;
                        onDetailLoadFailed();
                    }
                }

                @Override
                public void onError(NetTask task) {
                    if (task.equals(detailTask)) {
                        detailTask = null;
                        onDetailLoadFailed();
                    }
                }
            };
        }
        return detailCallback;
    }

    //***********************************************************************************************
    // NEWSLETTER_LIST数据
    //   1.NewsletterListTask：获取专栏信息相关数据
    //      1.2. 银行优惠专区下的专栏信息
    //***********************************************************************************************

    private NewsletterListTask newsletterTask = null;
    private NetTask.NetTaskCallback<NewsletterResp> newsletterCallback = null;

    private void loadNewsletters(boolean reset) {
        // A request starts only when it is a reset or no newsletter request is running, and only
        // when no detail request is pending. For example, a load-more event while page 2 is still
        // loading finds newsletterTask set, so it does nothing.
        if ((reset || newsletterTask == null)
                && (detailTask == null)) {
            if (reset) {
                pageIndex = 1;
            }
            newsletterTask = new NewsletterListTask(null, String.valueOf(bankId), pageIndex, getNewsletterCallback());
            // The loadMore action is set for every page, including the first.
            newsletterTask.setAction(LoadDataState.Action.loadMore);
            newsletterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public NetTask.NetTaskCallback<NewsletterResp> getNewsletterCallback() {
        if (newsletterCallback == null) {
            newsletterCallback = new NetTask.NetTaskCallback<NewsletterResp>() {
                @Override
                public void onStart(NetTask task) {
                    if (task.equals(newsletterTask)) {
                        // adapter is never null here, because newsletter loads start only from
                        // showBankDetail or from that adapter's callbacks, after the adapter has
                        // been built.
                        adapter.showLoadMoreLoading();
                    }
                }

                @Override
                public void onSuccess(NetTask task, NewsletterResp resp) {
                    if (task.equals(newsletterTask)) {
                        hasMore = !resp.isLastPage();
                        ArrayList<Newsletter> newsletters = resp.getNewsList();
                        if (newsletters != null && newsletters.size() > 0) {
                            // The section title is added only before the first page's items. An
                            // empty page changes neither pageIndex nor the title. For example,
                            // page 1 returning items adds the title and then moves pageIndex to
                            // the index reported by the server.
                            if (pageIndex == 1) {
                                adapter.addItem(BranchAdapter.createTitleItem(null));
                            }
                            pageIndex = resp.getNextPageIndex();
                        }
                        // This runs even for an empty or null list so the adapter can update its
                        // footer from hasMore.
                        adapter.appendNewsletters(resp.getNewsList(), hasMore);
                        // Clearing the task lets the next load-more event start a request.
                        newsletterTask = null;
                    }
                }

                @Override
                public void onFailure(NetTask task, NewsletterResp resp) {
                    if (task.equals(newsletterTask)) {
                        // pageIndex was not advanced, so a retry from the failed footer asks for
                        // the same page again.
                        adapter.showLoadMoreFailed();
                        newsletterTask = null;
                    }
                }

                @Override
                public void onError(NetTask task) {
                    if (task.equals(newsletterTask)) {
                        adapter.showLoadMoreFailed();
                        newsletterTask = null;
                    }
                }
            };
        }
        return newsletterCallback;
    }

    //***********************************************************************************************

    public static void start(Context context, @NonNull long bankId, @NonNull String bankName) {
        Intent intent = createIntent(context, bankId, bankName);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Builds an intent from a JSON parameter string. It returns null when the JSON is invalid or
     * has no bankId. For example, {"bankId":12} gives an intent with the default title, while {}
     * gives null.
     */
    public static Intent fromParams(Context context, @NonNull String params) {
        Intent intent = null;
        long bankId = -1;
        String bankName = null;
        try {
            JSONObject paramsObj = new JSONObject(params);
            bankId = paramsObj.optLong("bankId", -1);
            bankName = paramsObj.optString("bankName", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (bankId != -1) {
            intent = createIntent(context, bankId, bankName);
        }
        return intent;
    }

    public static Intent createIntent(Context context, @NonNull long bankId, String bankName) {
        Intent intent = new Intent(context, BankDetailActivity.class);
        intent.putExtra(EXTRA_BANK_ID_KEY, bankId);
        // An empty or null name is replaced by a default title, so parseIntent always gets a
        // non-empty title extra.
        intent.putExtra(EXTRA_BANK_NAME_KEY, TextUtils.isEmpty(bankName) ? "银行专区" : bankName);
        return intent;
    }
}
