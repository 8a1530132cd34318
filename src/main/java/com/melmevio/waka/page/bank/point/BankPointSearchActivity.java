/*
 * Searches the point mall for the keyword in the search box plus the selected filters, and shows
 * the matching items in a two-column grid fetched page by page through MallSearchTask. The search
 * action, pull-to-refresh and filter changes all call search(), which restarts at page 1. The
 * adapter's load-more and retry callbacks call loadMore(), which reuses the stored keyword,
 * filters and next page index. initData reads an optional keyword and category from the intent,
 * marks the category in the filter view and runs the first search. One shared callback serves both
 * kinds of task and acts only on the task currently held in searchTask, so starting a new search
 * makes it drop results from the older one.
 */
package com.melmevio.waka.page.bank.point;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.bank.point.MallSearchResp;
import com.melmevio.waka.entities.model.bank.point.PointMall;
import com.melmevio.waka.entities.model.bank.point.filter.PointFilter;
import com.melmevio.waka.entities.model.bank.point.filter.PointHomeFilter;
import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.netimpl.bank.point.MallSearchTask;
import com.melmevio.waka.netimpl.bank.point.NetworkInitializer;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.page.branch.BranchAdapter;
import com.melmevio.waka.view.bank.filter.BankPointFilterView;
import com.melmevio.waka.view.bank.filter.FilterChangeListener;
import com.melmevio.waka.view.bank.point.PointMallItemView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分搜索结果
 */
public class BankPointSearchActivity extends BasicActivity {
  /**
   * 关键词
   */
  private static final String KEY_KEYWORD = "keyword";
  /**
   * 分类ID
   */
  private static final String KEY_CATEGORY_ID = "categoryId";

  /**
   * 商品列表
   */
  private RecyclerView recyclerView;
  /**
   * 搜索框
   */
  private EditText searchEdit;
  /**
   * 刷新器
   */
  private SwipeRefreshLayout refreshLayout;
  /**
   * 筛选器
   */
  private BankPointFilterView filterView;

  /**
   * 适配器
   */
  private BranchAdapter adapter;

  /**
   * 关键词
   */
  private String keyword;
  /**
   * 页码
   */
  private int pageIndex;
  /**
   * 是否有更多数据
   */
  private boolean hasMore;
  /**
   * 分类ID（筛选）
   */
  private int[] categoryIds = null;
  /**
   * 银行ID（筛选）
   */
  private int[] bankIds = null;
  /**
   * 类型（筛选）
   */
  private FilterItem filterType = null;
  /**
   * 积分筛选
   */
  private PointFilter pointFilter = null;

  /**
   * 统计点击
   */
  private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {

    @Override
    public Object handleClick(View v, int id) {
      return getClickLabel(v, id);
    }

    public String getClickLabel(View v, int id) {
      String label;
      // The back button closes the page and is logged as "Back"; every other id is labelled
      // "AnalyticsIgnore".
      switch (id) {
        case R.id.activity_bank_point_search_back:
          finish();
          label = "Back";
          break;
        default:
          label = "AnalyticsIgnore";
          break;
      }
      return label;
    }
  };

  @Override
  public String getPageName() {
    return "BankPointSearchAct";
  }

  @Override
  public String getPageTitle() {
    return AnalyticsUtils.buildTitle("银行积分_搜索页面", (HashMap) null);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_bank_point_search;
  }

  @Override
  protected int getBackgroundColor() {
    // Opaque ARGB light gray used as the page background.
    return 0XFFF7F7F7;
  }

  @Override
  protected void findViews() {
    recyclerView = (RecyclerView) findViewById(R.id.activity_bank_point_search_recycler);
    searchEdit = (EditText) findViewById(R.id.activity_bank_point_search_search_edit);
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_bank_point_search_refresh);
    filterView =
        (BankPointFilterView) findViewById(R.id.activity_bank_point_search_filter);
  }

  @Override
  protected void initViews() {
    findViewById(R.id.activity_bank_point_search_back).setOnClickListener(clickListener);

    // 搜索
    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;
        // Only the search IME action is consumed and returns true; any other action returns false
        // so the editor keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          // 关闭输入法
          InputMethodManager inputMethodManager =
              (InputMethodManager) getBaseContext()
                  .getSystemService(Context.INPUT_METHOD_SERVICE);
          inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
              InputMethodManager.HIDE_NOT_ALWAYS);

          // 搜索
          search();
          flag = true;
        }
        return flag;
      }
    });

    // 刷新器
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        // A pull-to-refresh reruns the whole search from page 1 with the current text and filters,
        // rather than reloading the pages already shown.
        search();
      }
    });

    // 列表
    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
        StaggeredGridLayoutManager.VERTICAL));
    // 列表间距
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
          @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Only PointMallItemView children get spacing; any other child view keeps zero offsets.
        if (view instanceof PointMallItemView) {
          StaggeredGridLayoutManager.LayoutParams layoutParams =
              (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
          int spanIndex = layoutParams.getSpanIndex();
          int position = layoutParams.getViewAdapterPosition();

          int space4 = DensityUtil.dpToPx(getBaseContext(), 4.0F);
          int space15 = DensityUtil.dpToPx(getBaseContext(), 15.0F);
          // Adapter positions 0 and 1 get 8dp of top space and later items get 4dp, which gives
          // the top of the list extra margin.
          if (position <= 1) {
            outRect.top = space4 * 2;
          } else {
            outRect.top = space4;
          }
          outRect.bottom = space4;
          // The left span gets 15dp on its outer left and 4dp on its inner right, and the right
          // span mirrors this, so two neighbouring columns are 8dp apart.
          if (spanIndex == 0) {
            outRect.left = space15;
            outRect.right = space4;
          } else {
            outRect.right = space15;
            outRect.left = space4;
          }
        }
      }
    });

    // 适配器
    adapter = new BranchAdapter(this, getPageName());
    adapter.setLoadMoreEnabled(true);
    adapter.setAdapterCallback(true, new NewsletterAdapter.AdapterCallback() {

      @Override
      public void onLoadMore() {
        // Load-more and retry only fetch while the last response said more pages exist; loadMore
        // also does nothing while any task is still running.
        if (hasMore) {
          loadMore();
        }
      }

      @Override
      public void onRetry() {
        if (hasMore) {
          loadMore();
        }
      }
    });
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void initData() {
    // 获取数据
    Intent intent = getIntent();
    keyword = null;
    if (intent != null) {
      // A keyword passed by startSearch is put into the box with the cursor at its end, so the
      // first search() reads it back from the text.
      keyword = intent.getStringExtra(KEY_KEYWORD);
      if (keyword != null) {
        searchEdit.setText(keyword);
        searchEdit.setSelection(keyword.length());
      }
      if (intent.hasExtra(KEY_CATEGORY_ID)) {
        // The single category from the intent becomes a one-element array, the same shape the
        // filter view returns.
        categoryIds = new int[]{intent.getIntExtra(KEY_CATEGORY_ID, -1)};
      }
    }

    // 筛选
    PointHomeFilter pointFilter =
        NetworkInitializer.loadPointFilter(filterCallback);
    if (pointFilter != null) {
      // At this point the local filter shadows the pointFilter field, and the field, filterType
      // and bankIds are still null, so only the intent's category can be marked as selected.
      pointFilter.setSelectedData(this.pointFilter, filterType, bankIds, categoryIds);
    }
    // Any change to the settings, category or bank filter starts a new search from page 1.
    filterView.setFilter(pointFilter, new FilterChangeListener() {

      @Override
      public void onSettingFilterChanged(PointHomeFilter pointHomeFilter) {
        search();
      }

      @Override
      public void onCategoryFilterChanged(PointHomeFilter pointHomeFilter) {
        search();
      }

      @Override
      public void onBankFilterChanged(PointHomeFilter pointHomeFilter) {
        search();
      }
    });

    // 搜索
    search();
  }

  public void showResult(MallSearchResp resp) {
    refreshLayout.setRefreshing(false);
    // The next page index comes from the server, so the next loadMore requests exactly the page
    // that follows the one just shown.
    pageIndex = resp.getNextPageIndex();
    hasMore = !resp.isLastPage();
    ArrayList<PointMall> pointMalls = resp.getPointMalls();
    adapter.setMalls(pointMalls, hasMore);
  }

  /*-------------------------------------------------搜索-------------------------------------------------*/
  /**
   * 搜索
   */
  private MallSearchTask searchTask = null;
  private NetTask.NetTaskCallback<MallSearchResp> searchCallback = null;

  /**
   * 搜索
   */
  private void search() {
    // 获取搜索关键词
    Editable editable = searchEdit.getText();
    // Text that is empty or only whitespace gives a null keyword; otherwise the trimmed text is
    // used.
    if (editable != null && !"".equals(editable.toString().trim())) {
      keyword = editable.toString().trim();
    } else {
      keyword = null;
    }

    // 页码
    pageIndex = 1;

    // 筛选
    if (filterView != null && filterView.hasFilter()) {
      // Selections are copied into the fields only when the filter view reports a filter;
      // otherwise earlier values such as the intent's category stay, and loadMore reuses them.
      bankIds = filterView.getSelectedBankIds();
      categoryIds = filterView.getSelectedCategoryIds();
      filterType = filterView.getSelectedType();
      pointFilter = filterView.getSelectedPointFilter();
    }

    // Replacing searchTask without stopping the previous one means the callbacks ignore the older
    // task's results, because they act only when the task equals searchTask.
    searchTask =
        new MallSearchTask(getSearchCallback(), pageIndex, pointFilter, filterType, categoryIds,
            bankIds, keyword);
    searchTask.setAction(LoadDataState.Action.load);
    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * 加载更多
   */
  private void loadMore() {
    // No page is requested while a search or another page is in flight; each callback clears
    // searchTask when the current task ends, which lets this run again.
    if (searchTask == null) {
      searchTask =
          new MallSearchTask(getSearchCallback(), pageIndex, pointFilter, filterType, categoryIds,
              bankIds, keyword);
      searchTask.setAction(LoadDataState.Action.loadMore);
      searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * 搜索结果回调
   */
  private NetTask.NetTaskCallback<MallSearchResp> getSearchCallback() {
    // The callback is created once and shared by search and load-more tasks; each task's action
    // decides whether the result replaces the list or is appended to it.
    if (searchCallback == null) {
      searchCallback = new NetTask.NetTaskCallback<MallSearchResp>() {

        @Override
        public void onStart(NetTask task) {
          try {
            if (task.equals(searchTask)) {
              if (LoadDataState.Action.loadMore == task.getAction()) {
                // A load-more start shows the adapter's footer loading state, while a full search
                // shows the refresh spinner and turns load-more off during the load.
                adapter.showLoadMoreLoading();
              } else {
                refreshLayout.setRefreshing(true);
                adapter.setLoadMoreEnabled(false);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onSuccess(NetTask task, MallSearchResp resp) {
          try {
            if (task.equals(searchTask)) {
              // Clearing searchTask here is what allows the next loadMore to start.
              searchTask = null;

              if (LoadDataState.Action.loadMore == task.getAction()) {
                ArrayList<PointMall> pointMalls = resp.getPointMalls();
                pageIndex = resp.getNextPageIndex();
                hasMore = !resp.isLastPage();
                // New items are appended, and hasMore tells the adapter whether to keep offering
                // more.
                adapter.addMalls(pointMalls, hasMore);
              } else {
                showResult(resp);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(NetTask task, MallSearchResp resp) {
          try {
            if (task.equals(searchTask)) {
              searchTask = null;

              if (LoadDataState.Action.loadMore == task.getAction()) {
                adapter.showLoadMoreFailed();
              } else {
                refreshLayout.setRefreshing(false);

                // For a full search, the network-error toast appears only while the page is active
                // and no response object came back; a failure that carries a response shows no
                // toast.
                if (isPageActive()
                    && resp == null) {
                  ToastUtils.showNetworkError(getBaseContext(), false);
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onError(NetTask task) {
          try {
            if (task.equals(searchTask)) {
              searchTask = null;

              if (LoadDataState.Action.loadMore == task.getAction()) {
                adapter.showLoadMoreFailed();
              } else {
                refreshLayout.setRefreshing(false);

                // Unlike onFailure, onError shows the toast whenever the page is active.
                if (isPageActive()) {
                  ToastUtils.showNetworkError(getBaseContext(), false);
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };
    }
    return searchCallback;
  }

  /**
   * 筛选条件回调
   */
  private NetworkInitializer.PointFilterCallback filterCallback = new NetworkInitializer.PointFilterCallback() {

    @Override
    public boolean isAlive() {
      // Returns true unconditionally, even after the activity has finished.
      return true;
    }

    @Override
    public void onFilterLoaded(PointHomeFilter pointFilter) {
      if (pointFilter != null) {
        // A filter delivered through this callback gets the same current selections marked before
        // it replaces the one shown.
        pointFilter.setSelectedData(BankPointSearchActivity.this.pointFilter, filterType,
            bankIds, categoryIds);
      }
      filterView.setFilter(pointFilter);
    }
  };
  /*-------------------------------------------------搜索-------------------------------------------------*/

  /**
   * 显示搜索结果
   *
   * @param context    上下文
   * @param categoryId 分类ID
   * @param keyword    关键词
   */
  public static void startSearch(Context context, Integer categoryId, String keyword) {
    Intent intent = new Intent(context, BankPointSearchActivity.class);
    // The category extra is added only when it is non-null, which makes initData's hasExtra check
    // meaningful; the keyword is added only when it is non-empty.
    if (categoryId != null) {
      intent.putExtra(KEY_CATEGORY_ID, categoryId);
    }
    if (!TextUtils.isEmpty(keyword)) {
      intent.putExtra(KEY_KEYWORD, keyword);
    }
    // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }
}
