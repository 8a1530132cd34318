/*
 * Loads the whole small-point product list in one request and shows it in a single-column list. It
 * has two groups, the small-point products and the brand-point products. The first load and every
 * pull-to-refresh call loadList(), and a shared callback handles only the task currently stored in
 * the task field. showResult then shows the empty state, adds a countdown header when small-point
 * products exist, or shows the plain list. The countdown view is kept in a field so it can be
 * stopped when it is replaced and in onDestroy.
 */
package com.melmevio.waka.page.bank.point;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.bank.point.SmallPointListResp;
import com.melmevio.waka.entities.model.bank.point.PointProduct;
import com.melmevio.waka.netimpl.bank.point.SmallPointListTask;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.view.bank.point.SmallListCountDownView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 小积分列表
 */
public class BankSmallPointListActivity extends BasicActivity {

  /**
   * 刷新器
   */
  private SwipeRefreshLayout refreshLayout;
  /**
   * 适配器
   */
  private SmallPointListAdapter adapter;
  /**
   * 列表控件
   */
  private RecyclerView recyclerView;
  /**
   * 空数据
   */
  private View emptyView;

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
      switch (id) {
        // The back button closes the page and is logged as "Back"; every other id is labelled
        // "AnalyticsIgnore".
        case R.id.activity_bank_small_point_list_back:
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
    return "BankSmallPointListAct";
  }

  @Override
  public String getPageTitle() {
    return AnalyticsUtils.buildTitle("银行积分_小积分列表", (HashMap) null);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_bank_small_point_list;
  }

  @Override
  protected int getBackgroundColor() {
    return 0XFFF7F7F7;
  }

  @Override
  protected void findViews() {
    recyclerView = (RecyclerView) findViewById(R.id.activity_bank_small_point_list_recycler);
    refreshLayout =
        (SwipeRefreshLayout) findViewById(R.id.activity_bank_small_point_list_refresh);
    emptyView = findViewById(R.id.activity_bank_small_point_list_empty);
  }

  @Override
  protected void initViews() {
    findViewById(R.id.activity_bank_small_point_list_back).setOnClickListener(clickListener);

    // 修改空数据提示
    ((TextView) emptyView.findViewById(R.id.text_view)).setText("暂时没有数据，请浏览其他内容~");

    // 刷新器
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        // A refresh reloads the whole list; this page has no paging.
        loadList();
      }
    });

    // 列表
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    // 适配器
    adapter = new SmallPointListAdapter(this, getPageName());
    // No callback is given, so the adapter has no load-more or retry hooks here.
    adapter.setAdapterCallback(true, (NewsletterAdapter.AdapterCallback) null);
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void initData() {
    loadList();
  }

  @Override
  protected void onDestroy() {
    // Stops the countdown of the current header view, if one was created, before the activity is
    // destroyed.
    if (raceView != null) {
      raceView.stopCountDown();
    }
    super.onDestroy();
  }

  public void showResult(SmallPointListResp resp) {
    refreshLayout.setRefreshing(false);

    final ArrayList<PointProduct> raceProducts = resp.getSmallPointProductList();
    final ArrayList<PointProduct> exchangePuoducts = resp.getBrandPointProductList();
    // The page counts as empty only when both lists are null or empty; the lists are still passed
    // to setProducts so the adapter receives them.
    if ((raceProducts == null
        || raceProducts.size() == 0)
        && (exchangePuoducts == null
        || exchangePuoducts.size() == 0)) {
      // 空数据
      emptyView.setVisibility(View.VISIBLE);
      adapter.removeHeaders();
      adapter.setProducts(raceProducts, exchangePuoducts);
    } else {
      // 秒杀数据
      if (raceProducts != null
          && raceProducts.size() > 0) {
        // Any earlier countdown is stopped before a new header view is built from the response's
        // remaining time, so each successful load with small-point products creates a fresh view.
        if (raceView != null) {
          raceView.stopCountDown();
        }
        raceView =
            new SmallListCountDownView(this).startCountDown(resp.getRemainTime());
        adapter.addHeader(raceView, true);
      } else {
        // Without small-point products there is no countdown header.
        adapter.removeHeaders();
      }
      adapter.setProducts(raceProducts, exchangePuoducts);
    }
  }

  /*-------------------------------------------------列表-------------------------------------------------*/
  /**
   * 积分商品列表
   */
  private SmallPointListTask task = null;
  private SmallListCountDownView raceView = null;
  private NetTask.NetTaskCallback<SmallPointListResp> listCallback = null;

  /**
   * 加载列表
   */
  private void loadList() {
    // Each call replaces task, so the callbacks ignore results from a task started earlier.
    task = new SmallPointListTask(getListCallback());
    task.setAction(LoadDataState.Action.load);
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * 列表回调
   */
  private NetTask.NetTaskCallback<SmallPointListResp> getListCallback() {
    if (listCallback == null) {
      listCallback = new NetTask.NetTaskCallback<SmallPointListResp>() {

        @Override
        public void onStart(NetTask task) {
          try {
            if (task.equals(BankSmallPointListActivity.this.task)) {
              refreshLayout.setRefreshing(true);
              // Every load hides the empty view when it starts, and showResult shows it again if
              // both lists come back empty.
              emptyView.setVisibility(View.GONE);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onSuccess(NetTask task, SmallPointListResp resp) {
          try {
            if (task.equals(BankSmallPointListActivity.this.task)) {
              // Clearing the field marks that no load is in progress.
              BankSmallPointListActivity.this.task = null;
              showResult(resp);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(NetTask task, SmallPointListResp resp) {
          try {
            if (task.equals(BankSmallPointListActivity.this.task)) {
              BankSmallPointListActivity.this.task = null;
              refreshLayout.setRefreshing(false);
              // The network-error toast appears only while the page is active and no response
              // object came back; onError below shows it whenever the page is active.
              if (isPageActive()
                  && resp == null) {
                ToastUtils.showNetworkError(getBaseContext(), false);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onError(NetTask task) {
          try {
            if (task.equals(BankSmallPointListActivity.this.task)) {
              BankSmallPointListActivity.this.task = null;
              refreshLayout.setRefreshing(false);
              if (isPageActive()) {
                ToastUtils.showNetworkError(getBaseContext(), false);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };
    }
    return listCallback;
  }


  /*-------------------------------------------------列表-------------------------------------------------*/

  /**
   * 打开积分列表页面
   *
   * @param context 上下文
   */
  public static void startList(Context context) {
    Intent intent = new Intent(context, BankSmallPointListActivity.class);
    // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

}
