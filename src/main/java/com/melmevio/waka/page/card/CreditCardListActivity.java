/*
 * Shows a paginated, filterable list of credit cards. When the page resumes with no rows loaded,
 * it first fetches the filter conditions once and binds them to the filter view. It then requests
 * page 1 of cards using the filter's current bank, types and level. Later pages come from the
 * adapter's load-more hooks, using the page index returned by the server. The fields listTask and
 * conditionTask hold the only request of each kind whose callbacks take effect, and each finished
 * callback clears its field. Static helpers build the launch intent from a bank id and card types,
 * given directly or parsed from JSON.
 */
package com.melmevio.waka.page.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.common.LoadDataState.Action;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.card.CreditCardConditionResp;
import com.melmevio.waka.entities.json.card.CreditCardListResp;
import com.melmevio.waka.entities.model.card.ConditionData;
import com.melmevio.waka.entities.model.card.CreditCard;
import com.melmevio.waka.netimpl.card.CreditCardConditionTask;
import com.melmevio.waka.netimpl.card.CreditCardListTask;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.common.NetTask.NetTaskCallback;
import com.melmevio.waka.view.card.filter.CreditCardConditionView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardListActivity extends BasicActivity {

    /**
     * The bank id travels as a String and the types as an ArrayList<String>, matching what
     * createIntent writes and parseIntent reads.
     */
    private static final String BANK_ID_EXTRA = "INTENT_EXTRA_BANK_ID";
    private static final String TYPES_EXTRA = "INTENT_EXTRA_TYPES";
    /**
     * Item position that controls the go-to-top button: it shows once the last visible item index
     * reaches 15 and hides below that.
     */
    private static final int GOTO_TOP_THRESHOLD = 15;

    /**
     * Initial selections passed to the filter view in onConditionLoaded; card requests read the
     * filter view's values, not these fields.
     */
    private String bankId;
    private String cardLevel;
    private ArrayList<String> cardTypes;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View failedView;
    private View noResultView;
    private View filterHeaderPlaceholder;
    private CreditCardConditionView filterView;
    private View gotoTopView;
    private LinearLayoutManager layoutManager;

    private CardAdapter adapter;

    /**
     * The most recently started request of each kind; callbacks compare against these so responses
     * from replaced tasks are dropped, and a non-null listTask also blocks loadNextPage.
     */
    private CreditCardListTask listTask;
    private CreditCardConditionTask conditionTask;
    /**
     * Set once conditions arrive; until then every loadCards call fetches conditions instead of
     * cards.
     */
    private boolean conditionLoaded = false;

    /**
     * Page index for the next load-more request, replaced by the server's next page index after
     * each successful response; hasMorePages follows the response's isLastPage flag.
     */
    private int nextPageIndex = 1;
    private boolean hasMorePages = true;

    @Override
    public String getPageName() {
        return "CreditCardListAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("办卡_列表页", (HashMap) null);
    }

    @Override
    protected void parseIntent() {
        super.parseIntent();
        Intent intent = getIntent();
        // Extras are read only if present, so without them bankId and cardTypes stay null and the
        // filter gets no preselection.
        if (intent != null) {
            if (intent.hasExtra(BANK_ID_EXTRA)) {
                bankId = intent.getStringExtra(BANK_ID_EXTRA);
            }
            if (intent.hasExtra(TYPES_EXTRA)) {
                cardTypes = intent.getStringArrayListExtra(TYPES_EXTRA);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_credit_card_list;
    }

    @Override
    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_credit_card_list_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.activity_credit_card_list_recycler);
        failedView = findViewById(R.id.activity_credit_card_list_failed);
        noResultView = findViewById(R.id.activity_credit_card_list_no_result);
        filterHeaderPlaceholder = findViewById(R.id.activity_credit_card_list_filter_header_placeholder);
        filterView = (CreditCardConditionView) findViewById(R.id.activity_credit_card_list_filter);
        filterView.bindTracker(getPageName(), null);

        gotoTopView = findViewById(R.id.activity_credit_card_list_goto_top);
    }

    @Override
    protected void initListeners() {
        gotoTopView.setOnClickListener(clickHandler);
        failedView.setOnClickListener(clickHandler);
        findViewById(R.id.activity_credit_card_list_back).setOnClickListener(clickHandler);

        // Pull-to-refresh reloads page 1 with the refresh action, which keeps current rows until
        // the response replaces them and reports the outcome with a toast.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCards(true);
            }
        });
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Example: when scrolling makes item 15 the last visible, the button shows; back
                // at 14 it hides. The visibility checks avoid setting the same state on every
                // scroll event.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem >= GOTO_TOP_THRESHOLD && gotoTopView.getVisibility() != View.VISIBLE) {
                    gotoTopView.setVisibility(View.VISIBLE);
                } else if (lastVisibleItem < GOTO_TOP_THRESHOLD && gotoTopView.getVisibility() == View.VISIBLE) {
                    gotoTopView.setVisibility(View.GONE);
                }
            }
        });
        adapter = new CardAdapter(this, getPageName());
        // Retry and both load-more hooks all go through loadNextPage, whose guards stop duplicate
        // triggers from starting a second request.
        adapter.setAdapterCallback(true, new NewsletterAdapter.AdapterCallback() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public void onRetry() {
                loadNextPage();
            }
        });
        adapter.setListLoadListener(true, new NewsletterAdapter.ListLoadListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setAdapter(adapter);

        // A filter change reloads page 1 with the normal action, which clears the list first.
        filterView.setCallback(new CreditCardConditionView.OnConditionChangedListener() {
            @Override
            public void onChanged() {
                loadCards(false);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads when the list is empty and no-result is not showing, so an earlier failure is
        // retried on resume, while a load that found nothing or one with rows is not refetched.
        if (adapter.getDataCount() == 0 && noResultView.getVisibility() != View.VISIBLE) {
            loadCards(false);
        }
    }

    /**
     * Binds the fetched options with the intent's preselections, hides the filter bar and its
     * placeholder when there is nothing to choose, then requests the first page as a normal load.
     */
    public void onConditionLoaded(ConditionData conditionData) {
        conditionLoaded = true;
        filterView.bindCondition(conditionData, bankId == null ? null : String.valueOf(bankId), cardTypes, cardLevel);

        if (filterView.hasConditions()) {
            filterHeaderPlaceholder.setVisibility(View.VISIBLE);
            filterView.setVisibility(View.VISIBLE);
        } else {
            filterHeaderPlaceholder.setVisibility(View.GONE);
            filterView.setVisibility(View.GONE);
        }
        requestCards(false);
    }

    public void showCards(ArrayList<CreditCard> cards, boolean refresh) {
        // Clearing isLoading lets loadNextPage run again.
        isLoading = false;
        refreshLayout.setRefreshing(false);
        if (refresh) {
            ToastUtils.show(CreditCardListActivity.this, "刷新成功~", Toast.LENGTH_SHORT);
        }

        // An empty or null result shows the no-result view but is still handed to the adapter with
        // the current hasMorePages.
        if (cards == null || cards.size() == 0) {
            noResultView.setVisibility(View.VISIBLE);
        }

        adapter.setData(cards, hasMorePages);
    }

    public void showLoadError(boolean refresh) {
        isLoading = false;
        refreshLayout.setRefreshing(false);
        // A failed refresh only toasts and keeps the current list; a failed normal load shows the
        // failed view, which reloads when tapped.
        if (refresh) {
            ToastUtils.show(CreditCardListActivity.this, "刷新失败~", Toast.LENGTH_SHORT);
        } else {
            failedView.setVisibility(View.VISIBLE);
        }
    }

    /*--------------------------
                Click Handlers For Analytics
    --------------------------*/
    AnalyticsClickListener clickHandler = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public Object handleClick(View v, int id) {
            // The returned string labels the click for analytics; the failed-view tap reloads but
            // falls through to AnalyticsIgnore.
            if (id == R.id.activity_credit_card_list_back) {
                finish();
                return "Back";
            } else if (id == R.id.activity_credit_card_list_goto_top) {
                recyclerView.scrollToPosition(0);
                return "GotoTop";
            } else if (id == R.id.activity_credit_card_list_failed) {
                loadCards(false);
            }
            return "AnalyticsIgnore";
        }
    };

    /*-----------------------------
                Card Loading
    ------------------------------*/

    private boolean isLoading = false;

    /**
     * isLoading is cleared only by showCards or showLoadError, so while a first page or condition
     * load is pending, loadNextPage does nothing. Before conditions are loaded, the refresh flag
     * is dropped and the first page later runs as a normal load.
     */
    private void loadCards(boolean pullRfresh) {
        isLoading = true;
        if (!conditionLoaded) {
            loadConditions();
        } else {
            requestCards(pullRfresh);
        }
    }

    private void loadConditions() {
        // Each call replaces conditionTask, so only the latest condition request's callbacks take
        // effect.
        conditionTask = new CreditCardConditionTask(conditionCallback);
        conditionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void requestCards(boolean pullRefresh) {
        // Always page 1; the action decides in onStart whether the list is cleared first (normal)
        // or kept (refresh). Replacing listTask here makes any in-flight load-more response be
        // ignored.
        listTask = (CreditCardListTask) new CreditCardListTask(filterView.getBankId(), filterView.getCardTypes(), filterView.getCardLevel(),
                1, listCallback).setAction(pullRefresh ? Action.refresh : Action.normal);
        listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadNextPage() {
        // Example: with isLoading false, hasMorePages true and no pending task, page nextPageIndex
        // is fetched; if any condition fails, the call does nothing.
        if (!isLoading && hasMorePages && listTask == null) {
            listTask = (CreditCardListTask) new CreditCardListTask(filterView.getBankId(), filterView.getCardTypes(), filterView.getCardLevel(),
                    nextPageIndex, listCallback).setAction(Action.loadMore);
            listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    NetTaskCallback<CreditCardListResp> listCallback = new NetTaskCallback<CreditCardListResp>() {
        @Override
        public void onStart(NetTask task) {
            // Only the current listTask may change the UI; stale tasks still report but are
            // ignored.
            if (task.equals(listTask)) {
                if (task.getAction() == Action.loadMore) {
                    adapter.showLoadMoreLoading();
                } else if (task.getAction() == Action.refresh) {
                    refreshLayout.setRefreshing(true);
                    failedView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                } else {
                    // A normal load empties the adapter, passing true for more pages, and hides
                    // both empty-state views before showing the spinner.
                    refreshLayout.setRefreshing(true);
                    adapter.setData(null, true);
                    failedView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onSuccess(NetTask task, CreditCardListResp result) {
            if (task.equals(listTask)) {
                // Clearing listTask before updating paging state lets the next load-more start.
                listTask = null;
                nextPageIndex = result.getNextPageIndex();
                hasMorePages = !result.isLastPage();

                if (task.getAction() == Action.loadMore) {
                    // Appended pages go straight to the adapter; isLoading and the refresh spinner
                    // are not involved on this path.
                    adapter.appendData(result.getCards(), hasMorePages);
                } else {
                    showCards(result.getCards(), task.getAction() == Action.refresh);
                }
            }
        }

        @Override
        public void onFailure(NetTask task, CreditCardListResp result) {
            if (task.equals(listTask)) {
                listTask = null;
                // Load-more failures show the adapter's inline failed state, whose retry calls
                // loadNextPage again; first-page failures go to showLoadError.
                if (task.getAction() == Action.loadMore) {
                    adapter.showLoadMoreFailed();
                } else {
                    showLoadError(task.getAction() == Action.refresh);
                }
            }
        }

        @Override
        public void onError(NetTask task) {
            // Same handling as onFailure; this path has no response object.
            if (task.equals(listTask)) {
                listTask = null;
                if (task.getAction() == Action.loadMore) {
                    adapter.showLoadMoreFailed();
                } else {
                    showLoadError(task.getAction() == Action.refresh);
                }
            }
        }
    };

    NetTaskCallback<CreditCardConditionResp> conditionCallback = new NetTaskCallback<CreditCardConditionResp>() {
        @Override
        public void onStart(NetTask task) {
            if (task.equals(conditionTask)) {
                // The spinner stays on until the card request that follows finishes, or until
                // showLoadError stops it.
                refreshLayout.setRefreshing(true);
            }
        }

        @Override
        public void onSuccess(NetTask task, CreditCardConditionResp result) {
            if (task.equals(conditionTask)) {
                conditionTask = null;
                // Success chains straight into the first card request.
                onConditionLoaded(result.getCondition());
            }
        }

        @Override
        public void onFailure(NetTask task, CreditCardConditionResp result) {
            if (task.equals(conditionTask)) {
                conditionTask = null;
                // Condition failures always count as non-refresh errors, even after a
                // pull-to-refresh, so the failed view appears instead of a toast.
                showLoadError(false);
            }
        }

        @Override
        public void onError(NetTask task) {
            if (task.equals(conditionTask)) {
                conditionTask = null;
                showLoadError(false);
            }
        }
    };

    /*---------------------------------
                Starter
    -----------------------------------*/

    public static void start(Context context, Long bankId, String[] cardTypes) {
        Intent intent = createIntent(context, bankId, cardTypes);
        // A non-Activity context has no task to start the activity in, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static Intent createIntentFromJson(Context context, String bankFilterJson) {
        Long bankId = null;
        String[] cardTypes = null;
        try {
            // A "bankId" key that is not a number gives -1 from optLong. A missing or empty
            // "typeIdsStr" leaves the types null, and "1,2" splits into ["1","2"]. If the JSON
            // cannot be parsed, both stay null and the intent carries no extras.
            JSONObject bankFilter = new JSONObject(bankFilterJson);
            if (bankFilter.has("bankId")) {
                bankId = bankFilter.optLong("bankId", -1);
            }
            if (bankFilter.has("typeIdsStr")) {
                String cardTypesStr = bankFilter.optString("typeIdsStr");
                if (!TextUtils.isEmpty(cardTypesStr)) {
                    cardTypes = cardTypesStr.split(",");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createIntent(context, bankId, cardTypes);
    }

    public static Intent createIntent(Context context, Long bankId, String[] cardTypes) {
        Intent intent = new Intent(context, CreditCardListActivity.class);
        // The bank id is stored as its decimal string, e.g. 42L becomes "42", which parseIntent
        // reads back as a String.
        if (bankId != null) {
            intent.putExtra(BANK_ID_EXTRA, String.valueOf(bankId));
        }
        // A null or empty types array adds no extra, so parseIntent leaves cardTypes null.
        if (cardTypes != null && cardTypes.length > 0) {
            ArrayList<String> cardTypeList = new ArrayList<>();
            for (String type : cardTypes) {
                cardTypeList.add(type);
            }
            intent.putExtra(TYPES_EXTRA, cardTypeList);
        }
        return intent;
    }
}
