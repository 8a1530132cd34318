/*
 * Lists the user's coin tasks and reloads them from FetchCoinTasksTask on every resume. A loading
 * flag lets only one fetch run at a time. The callback shows a spinner, an empty view or a failure
 * view depending on whether the adapter already holds rows. Tapping the empty or failure view
 * starts the fetch again. refreshView builds the adapter that the callback relies on, so it has to
 * run before any fetch.
 */
package com.melmevio.waka.page.coin;

import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.entities.json.coin.CoinTasksResp;
import com.melmevio.waka.entities.model.coin.CoinTask;
import com.melmevio.waka.netimpl.coin.FetchCoinTasksTask;
import com.melmevio.waka.netimpl.common.NetTask;

import java.util.ArrayList;
import java.util.HashMap;

public class CoinTasksActivity extends BasicActivity {

    private RecyclerView taskList;

    private CoinTaskAdapter taskAdapter;
    private View failedView, emptyView;
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public String handleClick(View v, int id) {
            String action;
            if (id == R.id.activity_coin_tasks_back) {
                finish();
                action = "Back";
            } else if (id == R.id.activity_coin_tasks_failed || id == R.id.activity_coin_tasks_empty) {
                loadTasks();
                action = "AnalyticsIgnore";
            } else {
                action = "AnalyticsIgnore";
            }
            return action;
        }
    };

    @Override
    public String getPageName() {
        return "CoinTasksAct";
    }
    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("咖豆_任务列表", (HashMap) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coin_tasks;
    }

    @Override
    protected void initViews() {
        taskList = (RecyclerView) findViewById(R.id.activity_coin_tasks_recycler_view);
        failedView = findViewById(R.id.activity_coin_tasks_failed);
        emptyView = findViewById(R.id.activity_coin_tasks_empty);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.activity_coin_tasks_back).setOnClickListener(clickListener);
        failedView.setOnClickListener(clickListener);
        emptyView.setOnClickListener(clickListener);
    }

    @Override
    protected void refreshView() {
        failedView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // A new adapter and layout manager are created on each call, so any rows shown before are
        // dropped.
        taskAdapter = new CoinTaskAdapter(this, getPageName());
        taskList.setLayoutManager(new LinearLayoutManager(this));
        taskList.setAdapter(taskAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen refetches, and the loading flag drops a call that overlaps a
        // running fetch.
        loadTasks();
    }

    private boolean loading = false;
    private void loadTasks() {
        if (!loading) {
            loading = true;
            new FetchCoinTasksTask(getTaskCallback()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private NetTask.NetTaskCallback<CoinTasksResp> taskCallback = null;
    public NetTask.NetTaskCallback<CoinTasksResp> getTaskCallback() {
        if (taskCallback == null) {
            taskCallback = new NetTask.NetTaskCallback<CoinTasksResp>() {
                @Override
                public void onStart(NetTask task) {
                    // The spinner covers only an empty list; a refresh over existing rows runs
                    // without it.
                    if (taskAdapter.getDataCount() == 0) {
                        showLoading(-1, false, false);
                    }
                    failedView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(NetTask task, CoinTasksResp coinTasksResp) {
                    loading = false;
                    hideLoading();
                    ArrayList<CoinTask> tasks = coinTasksResp.getTasks();
                    // A null or zero-size list shows the empty view, and tasks is still handed to
                    // the adapter in every case, null included.
                    if (tasks == null || tasks.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    taskAdapter.setData(tasks);
                }

                @Override
                public void onFailure(NetTask task, CoinTasksResp coinTasksResp) {
                    loading = false;
                    hideLoading();
                    // With rows already shown, a failed refresh keeps them and shows no failure
                    // view; only an empty list gets the retry view.
                    if (taskAdapter.getDataCount() == 0) {
                        failedView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(NetTask task) {
                    loading = false;
                    hideLoading();
                    if (taskAdapter.getDataCount() == 0) {
                        failedView.setVisibility(View.VISIBLE);
                    }
                }
            };
        }
        return taskCallback;
    }
}
