/*
 * Runs the credit-card home tab: it loads HomeData with CardDataTask on the thread pool and
 * renders it through a CardAdapter, with header views for categories, hot banks and a list title
 * above the card list. A reload is triggered by pull-to-refresh, by tapping the network-failure
 * view, on resume when there is no data, and by account, city or user-bank filter changes.
 * CardLoadCallback holds the fragment only weakly and applies results only from the latest
 * loadTask, so when loads overlap, only the newest one updates the page. A failure shows the
 * failure view when nothing is loaded yet, and otherwise a toast if the page is resumed.
 */
package com.melmevio.waka.page.main;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicFragment;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.common.account.AccountListener;
import com.melmevio.waka.common.account.AccountManager;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.location.LocationController;
import com.melmevio.waka.common.statusbar.StatusBarUtil;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.CollectionUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.card.HomeResp;
import com.melmevio.waka.entities.json.common.UserConfigResp;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.entities.model.card.Activite;
import com.melmevio.waka.entities.model.card.CreditCard;
import com.melmevio.waka.entities.model.card.HomeData;
import com.melmevio.waka.entities.model.card.HotBank;
import com.melmevio.waka.entities.model.card.HotCategory;
import com.melmevio.waka.netimpl.card.CardDataTask;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.account.AccountCacheManager;
import com.melmevio.waka.page.card.CardAdapter;
import com.melmevio.waka.view.branch.filter.FilterItemUtils;
import com.melmevio.waka.view.card.HeaderCardListTitle;
import com.melmevio.waka.view.card.HeaderCategoriesView;
import com.melmevio.waka.view.card.HeaderHotBanksView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主页-办卡
 */

public class CreditCardFragment extends BasicFragment implements CardPageListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View gotoTopView;
    private View emptyView;
    private View netFailedView;

    private LinearLayoutManager layoutManager;
    private CardAdapter cardAdapter;

    /**
     * Last non-empty data, or null when there is nothing to show. It outlives the view, so a
     * recreated view is rendered from it straight away.
     */
    private HomeData homeData;
    /**
     * Used only to decide whether a failed refresh shows a toast.
     */
    private boolean resumed = false;

    /**
     * Most recent task started; success and failure callbacks from any other task are ignored.
     */
    private CardDataTask loadTask = null;
    /**
     * One callback instance is shared by every task, so results are told apart by comparing the
     * task against loadTask.
     */
    private CardLoadCallback taskCallback = new CardLoadCallback(this);

    private LocationController.LocationChangeListener locationListener;
    private AccountListener accountListener;
    private AccountCacheManager.FilterConfigListener filterListener;

    @Override
    public String getPageName() {
        return "CreditCardPage";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("主页面_办卡", (HashMap)null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_card, container, false);
        initViews(view);

        // Each null check makes registration happen once per fragment instance, even if
        // onCreateView runs again.
        if (accountListener == null) {
            accountListener = new AccountListener() {
                @Override
                public void onUserChanged(AccountInfo newAccount, AccountInfo oldAccount) {
                    // Reloads only when the new account has a token; a change to an account with
                    // an empty token loads nothing.
                    if (!TextUtils.isEmpty(newAccount.getToken())) {
                        loadData();
                    }
                }
            };
            AccountManager.registerListener(getActivity(), accountListener);
        }

        if (locationListener == null) {
            locationListener = new LocationController.LocationChangeListener() {
                @Override
                public void onLocationChanged(LocationController locationController, boolean cityChange, boolean describeChange, boolean selectTypeChange) {
                    // Only a city change reloads; description or select-type changes are ignored.
                    if (cityChange) {
                        loadData();
                    }
                }
            };
            LocationController.getInstance(getContext()).addListener(locationListener);
        }

        if (filterListener == null) {
            filterListener = new AccountCacheManager.FilterConfigListener() {
                // Holds the user banks used for the last reload. A config that FilterItemUtils.isSameList
                // treats as equal causes no reload.
                private ArrayList<FilterItem> lastFilters = new ArrayList<>();
                @Override
                public void onConfigLoaded(UserConfigResp filterConfigResp) {
                    // Any exception from the config chain, such as a missing part of the feature
                    // filter, is printed and causes no reload.
                    try {
                        ArrayList<FilterItem> userFilters = filterConfigResp.getFeatureFilter().getUserBanks().getFilterModels();
                        if (!FilterItemUtils.isSameList(lastFilters, userFilters)) {
                            // The items are copied into this listener's own list, so the baseline
                            // for the next comparison stays as it was at this reload.
                            lastFilters.clear();
                            lastFilters.addAll(userFilters);
                            loadData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigFailed(UserConfigResp config) {

                }
            };
            AccountCacheManager.getInstance().addListener(filterListener);
        }
        return view;
    }

    private void initViews(View layout) {
        Context context = getContext();
        recyclerView = (RecyclerView)layout.findViewById(R.id.fragment_credit_card_recycler_view);
        refreshLayout = (SwipeRefreshLayout)layout.findViewById(R.id.fragment_credit_card_refresh_layout);
        gotoTopView = layout.findViewById(R.id.fragment_credit_card_goto_top);
        emptyView = layout.findViewById(R.id.fragment_credit_card_empty_content);
        netFailedView = layout.findViewById(R.id.fragment_credit_card_net_failed);
        netFailedView.setOnClickListener(new AnalyticsClickListener(getPageName(), null) {
            @Override
            public Object handleClick(View v, int action) {
                loadData();
                return "AnalyticsIgnore";
            }
        });

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Re-renders data from an earlier load when the view is recreated.
        if (homeData != null) {
            renderHome();
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        StatusBarUtil.setStatusBarColor(this.getActivity(), Color.BLACK);
        // Retries on resume only if no data is held and the empty view is hidden. After a load
        // that returned nothing the empty view is visible, so resume does not retry; after a
        // network failure it stays hidden, so it does.
        if (homeData == null && emptyView.getVisibility() != View.VISIBLE) {
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public void onPageUnselected() {

    }

    /**
     * Each call replaces loadTask, and a task already running carries on but its result is then
     * discarded by the callback.
     */
    private void loadData() {
        loadTask = new CardDataTask(taskCallback);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onDataLoaded(HomeData data) {
        Context context = this.getContext();
        // A null context means the fragment is detached, so no views are touched.
        if (context != null) {
            // Data with no content is treated as null, so the empty view shows instead of an empty
            // list.
            if (data != null && !data.hasData()) {
                data = null;
            }
            refreshLayout.setRefreshing(false);
            homeData = data;
            renderHome();
        }
    }

    private void renderHome() {
        Context context = this.getContext();
        if (context != null) {
            if (homeData == null) {
                emptyView.setVisibility(View.VISIBLE);
                // Both the adapter and any leftover child views are removed, so no stale cards
                // remain behind the empty view.
                recyclerView.setAdapter(null);
                recyclerView.removeAllViews();
            } else {
                emptyView.setVisibility(View.GONE);
                // A new adapter is built on every render, so headers are never added twice.
                cardAdapter = new CardAdapter(context, getPageName());
                recyclerView.setAdapter(cardAdapter);

                ArrayList<HotCategory> categories = homeData.getCategories();
                ArrayList<HotBank> banks = homeData.getBanks();
                ArrayList<Activite> activites = homeData.getActivities();
                ArrayList<CreditCard> cards = homeData.getCards();

                cardAdapter.setAdapterCallback(true, (NewsletterAdapter.AdapterCallback) null);

                HeaderCategoriesView hot = new HeaderCategoriesView(context, getPageName(), "Header").setCategories(categories);
                if (hot != null) {
                    cardAdapter.addHeader(hot, false);
                }

                HeaderHotBanksView banksView = new HeaderHotBanksView(context, getPageName(), "Header").bindBanks(banks);
                if (banksView != null) {
                    cardAdapter.addHeader(banksView, false);
                }

                if (!CollectionUtil.isEmpty(activites)) {
                }

                // The list title header is added only when there are cards, but setData is always
                // called with the card list.
                if (!CollectionUtil.isEmpty(cards)) {
                    cardAdapter.addHeader(new HeaderCardListTitle(context, getPageName(), "Header"), false);
                }
                cardAdapter.setData(cards, false);
            }
        }
    }

    private void onLoadFailed() {
        Context context = this.getContext();
        if (context != null) {
            refreshLayout.setRefreshing(false);
            // With nothing loaded, the failure view appears, and tapping it reloads. With data
            // already shown, that content is kept and a toast appears only while the page is
            // resumed.
            if (homeData == null) {
                netFailedView.setVisibility(View.VISIBLE);
            } else {
                if (resumed) {
                    ToastUtils.show(context, "刷新失败，请重试~", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    private static class CardLoadCallback implements NetTask.NetTaskCallback<HomeResp> {
        private WeakReference<CreditCardFragment> fragmentRef;
        public CardLoadCallback(CreditCardFragment fragment){
            fragmentRef = new WeakReference<CreditCardFragment>(fragment);
        }

        @Override
        public void onStart(NetTask netTask) {
            CreditCardFragment fragment = null;
            if (fragmentRef != null) {
                fragment = fragmentRef.get();
            }

            if (fragment != null) {
                // onStart does not check loadTask, so every task started turns the spinner on. A
                // disabled layout is enabled first, and setRefreshing is skipped when the spinner
                // is already running, as it is after a pull-to-refresh.
                if (!fragment.refreshLayout.isEnabled()) {
                    fragment.refreshLayout.setEnabled(true);
                    fragment.refreshLayout.setRefreshing(true);
                } else if (!fragment.refreshLayout.isRefreshing()) {
                    fragment.refreshLayout.setRefreshing(true);
                }
                // The failure view is hidden as soon as a load starts; onLoadFailed shows it again
                // if needed.
                fragment.netFailedView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(NetTask netTask, HomeResp resp) {
            CreditCardFragment fragment = null;
            if (fragmentRef != null) {
                fragment = fragmentRef.get();
            }

            // Drops the result when the fragment has been garbage-collected or when a newer
            // loadTask has replaced this task.
            if (fragment != null && netTask.equals(fragment.loadTask)) {
                HomeData data = resp.getObj();
                fragment.onDataLoaded(data);
            }
        }

        @Override
        public void onFailure(NetTask netTask, HomeResp homeResp) {
            CreditCardFragment fragment = null;
            if (fragmentRef != null) {
                fragment = fragmentRef.get();
            }

            if (fragment != null && netTask.equals(fragment.loadTask)) {
                fragment.onLoadFailed();
            }
        }

        @Override
        public void onError(NetTask netTask) {
            CreditCardFragment fragment = null;
            if (fragmentRef != null) {
                fragment = fragmentRef.get();
            }

            // An error is handled in the same way as a failure response.
            if (fragment != null && netTask.equals(fragment.loadTask)) {
                fragment.onLoadFailed();
            }
        }
    }
}
