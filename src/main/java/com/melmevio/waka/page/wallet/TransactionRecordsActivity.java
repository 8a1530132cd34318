/*
 * Lists wallet transactions page by page in a RecyclerView. loadRecords starts a RecordsTask for
 * the current pageIndex. A single cached listener forwards each callback only when it comes from
 * the task stored in loadTask, so a superseded task is ignored. While pageIndex is 0 the page uses
 * the full-screen loading, empty and error views. After that, the adapter's load-more footer shows
 * progress and failure, and both its retry and load-more callbacks request the next page.
 */
package com.melmevio.waka.page.wallet;

import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.entities.json.mine.TransactionRecordsResp;
import com.melmevio.waka.entities.model.wallet.TransactionRecord;
import com.melmevio.waka.netimpl.task.RecordsTask;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionRecordsActivity extends BasicActivity {

	@Override
	public String getPageName() {
		return "TransactionRecordsAct";
	}

	@Override
	public String getPageTitle() {
		return AnalyticsUtils.buildTitle("钱包_交易记录", (HashMap) null);
	}

	private RecyclerView recordsView;
	private View errorView;
	private View emptyView;

	private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
		@Override
		public String handleClick(View v, int id) {
			String btnName = "AnalyticsIgnore";
			if (id == R.id.activity_transaction_records_back) {
				finish();
				btnName = "Back";
			} else if (id == R.id.activity_transaction_records_failed) {
				loadRecords(true);
			}
			return btnName;
		}
	};

	private TransactionRecordsAdapter adapter;
	/**
	 * Number of pages received so far, which is also the index requested next; 0 means the next
	 * response replaces the whole screen.
	 */
	private int pageIndex = 0; // 当前加载的页数
	private RecordsTask loadTask;
	private RecordsTask.RecordsListener loadListener;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_transaction_records;
	}

	@Override
	protected void findViews() {
		recordsView = (RecyclerView) findViewById(R.id.activity_transaction_records_recycler);
		errorView = findViewById(R.id.activity_transaction_records_failed);
		emptyView = findViewById(R.id.activity_transaction_records_empty);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.activity_transaction_records_back).setOnClickListener(clickListener);
		errorView.setOnClickListener(clickListener);
		recordsView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new TransactionRecordsAdapter(this);
		adapter.setLoadMoreEnabled(true, new NewsletterAdapter.AdapterCallback() {
			@Override
			public void onRetry() {
				loadRecords(false);
			}

			@Override
			public void onLoadMore() {
				loadRecords(false);
			}
		});
		recordsView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		// The first load starts 200 ms after initData rather than at once.
		getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadRecords(true);
			}
		}, 200);
	}

	private void onRequestStart() {
		if (pageIndex == 0) {
			errorView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			showLoading(-1, false, false);
		} else {
			adapter.showLoadMoreLoading();
		}
	}

	private void showRecords(ArrayList<TransactionRecord> records) {
		// A page with exactly PAGE_SIZE records means more may follow; a shorter page, or null on
		// a later page, turns load-more off. Example: a page of PAGE_SIZE minus one records ends
		// paging.
		boolean hasMore = true;
		if (pageIndex == 0) {
			hideLoading();
			if (records != null && records.size() > 0) {
				recordsView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				adapter.setData(records, hasMore = records.size() == RecordsTask.PAGE_SIZE);
			} else {
				recordsView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			hasMore = records == null ? false : records.size() == RecordsTask.PAGE_SIZE;
			adapter.appendData(records, hasMore);
		}
		// Incremented for every successful response, including an empty first page, so it stays
		// equal to the number of pages received.
		pageIndex += 1;
	}

	private void showLoadFailed() {
		if (pageIndex == 0) {
			hideLoading();
			errorView.setVisibility(View.VISIBLE);
			recordsView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else {
			adapter.showLoadMoreFailed();
		}
	}

	/**
	 * clearList resets to page 0; the first load and the error view's retry use it, while
	 * load-more keeps the current index.
	 */
	private void loadRecords(boolean clearList) {
		if (clearList) {
			pageIndex = 0;
		}
		// Storing the task before starting it lets the listener recognise its callbacks and drop
		// those of any earlier task still running.
		loadTask = new RecordsTask(pageIndex, getLoadListener());
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	private RecordsTask.RecordsListener getLoadListener() {
		if (loadListener == null) {
			loadListener = new RecordsTask.RecordsListener() {

				@Override
				public void onError(RecordsTask task) {
					if (task.equals(loadTask)) {
						showLoadFailed();
					}
				}

				@Override
				public void onFailure(RecordsTask task, TransactionRecordsResp result) {
					if (task.equals(loadTask)) {
						showLoadFailed();
					}
				}

				@Override
				public void onStart(RecordsTask task) {
					if (task.equals(loadTask)) {
						onRequestStart();
					}
				}

				@Override
				public void onSuccess(RecordsTask task, TransactionRecordsResp result) {
					if (task.equals(loadTask)) {
						showRecords(result.getRecords());
					}
				}
			};
		}
		return loadListener;
	}
}
