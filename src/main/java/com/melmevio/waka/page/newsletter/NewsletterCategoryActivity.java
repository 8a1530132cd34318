/*
 * Shows a paged, pull-to-refresh list of newsletters for one CategoryEntrance passed in as a
 * serializable extra. loadData picks a page and a load, refresh or loadMore action, and starts a
 * NewsletterTask; the single shared callback ignores any task other than the latest one and pushes
 * doing, succeed or failed states into loadState. loadState's listener calls applyLoadState, which
 * toggles the loading dialog, refresh spinner, error and empty views and the load-more footer. A
 * load or refresh rebuilds the adapter through showNewsletters, while loadMore appends to the
 * current one. onResume replays the current state without the changed flag, and when nothing is
 * loading this starts another load.
 */
package com.melmevio.waka.page.newsletter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.statusbar.StatusBarUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.newsletter.NewsletterEntranceResp;
import com.melmevio.waka.entities.json.newsletter.NewsletterResp;
import com.melmevio.waka.entities.model.newsletter.CategoryEntrance;
import com.melmevio.waka.entities.model.newsletter.Newsletter;
import com.melmevio.waka.netimpl.newsletter.NewsletterTask;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 资讯分类列表页
 */
public class NewsletterCategoryActivity extends BasicActivity implements View.OnClickListener {
	private static final String EXTRA_CATEGORY = "category";

	/**
	 * A null category only shows a toast; a non-Activity context needs FLAG_ACTIVITY_NEW_TASK for
	 * Android to start an activity from it.
	 */
	public static void start(Context context, CategoryEntrance category) {
		Intent intent = new Intent(context, NewsletterCategoryActivity.class);
		if (category != null) {
			intent.putExtra(EXTRA_CATEGORY, category);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} else {
			ToastUtils.showToast(context, "\u5206\u7c7b\u6570\u636e\u6709\u8bef\uff01", Toast.LENGTH_SHORT);
		}
	}

	private CategoryEntrance category;
	private RecyclerView recyclerView = null;
	private View gotoTopView = null;

	/**
	 * 初始为：false，用于控制“返回顶部”按钮的显示/隐藏
	 * true: 显示；
	 * false:隐藏
	 */
	private boolean loadingMore = false;
	private LinearLayoutManager layoutManager;
	//用于显示“返回顶部”的临界值
	private int lastVisibleThreshold = 0;

	private boolean hasMore = true;//后台是否还有更多数据
	private NewsletterAdapter adapter = null;
	/**
	 * Gates the loading dialog and toasts so they appear only while the page is in the foreground.
	 */
	private boolean resumed = false;
	private ArrayList<Newsletter> newsletters;
	private View netFailedView;
	private View emptyView;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Every state change comes through here with stateChanged true, which allows the one-off
	 * update toasts.
	 */
	private LoadDataState loadState = new LoadDataState(new LoadDataState.OnStateChangedListener() {
		@Override
		public void onStateChanged(LoadDataState loadState) {
			applyLoadState(loadState, true);
		}
	});

	/**
	 * stateChanged is true when called from loadState's listener and false when onResume replays
	 * the last state. The replay hides the error and empty views while isLoading() is true, and
	 * otherwise starts loadData(false) for the normal, succeed and failed states.
	 */
	private void applyLoadState(LoadDataState loadState, boolean stateChanged) {

		if (refreshLayout != null) {
			// Pull-to-refresh is enabled only while loadState.isLoading() is true.
			refreshLayout.setEnabled(loadState.isLoading());
		}

		LoadDataState.Action action = loadState.getAction();
		LoadDataState.ActionState state = loadState.getActionState();
		if (!stateChanged) {
			if (loadState.isLoading()) {
				if (netFailedView != null) {
					netFailedView.setVisibility(View.GONE);
				}
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
			} else if (state == LoadDataState.ActionState.failed) {
				loadData(false);
			} else if (state == LoadDataState.ActionState.succeed) {
				loadData(false);
			} else if (state == LoadDataState.ActionState.normal) {
				loadData(false);
			}
		}

		// The view updates then depend on which action is running: load drives the loading dialog
		// and error or empty views, refresh drives the swipe spinner, and loadMore drives the
		// adapter footer.
		if (action == LoadDataState.Action.normal) {
			return;
		} else if (action == LoadDataState.Action.load) {
			if (state == LoadDataState.ActionState.doing) {
				if (netFailedView != null) {
					netFailedView.setVisibility(View.GONE);
				}
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
				if (resumed) {
					showLoadingDialog(-1, false, false);
				}
			} else if (state == LoadDataState.ActionState.failed) {
				if (resumed) {
					dismissLoadingDialog();
				}
				if (netFailedView != null) {
					netFailedView.setVisibility(View.VISIBLE);
				}
			} else if (state == LoadDataState.ActionState.succeed) {
				if (resumed) {
					dismissLoadingDialog();
				}
				if (netFailedView != null) {
					netFailedView.setVisibility(View.GONE);
				}
				if (emptyView != null) {
					if (!loadState.isLoading()) {
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		} else if (action == LoadDataState.Action.refresh) {
			// Refresh uses the swipe spinner, so any loading dialog left from a full load is
			// dismissed first.
			dismissLoadingDialog();
			if (state == LoadDataState.ActionState.doing) {
				if (refreshLayout != null && !refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(true);
				}
			} else if (state == LoadDataState.ActionState.failed) {
				if (refreshLayout != null && refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
				if (stateChanged) {
					if (resumed) {
						ToastUtils.showToast(this, "\u6570\u636e\u66f4\u65b0\u5931\u8d25", Toast.LENGTH_SHORT);
					}
				}
			} else if (state == LoadDataState.ActionState.succeed) {
				if (refreshLayout != null && refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
				// The empty view wins when isLoading() is false; otherwise a success toast is
				// shown, but only for a real change while resumed.
				if (emptyView != null && !loadState.isLoading()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					if (stateChanged) {
						if (resumed) {
							ToastUtils.showToast(this, "\u6570\u636e\u66f4\u65b0\u6210\u529f", Toast.LENGTH_SHORT);
						}
					}
				}
			}
		} else if (action == LoadDataState.Action.loadMore) {
			// Footer states belong to the adapter, so nothing is shown until one exists.
			if (adapter == null) {
				return;
			}
			if (state == LoadDataState.ActionState.doing) {
				adapter.showLoadMoreLoading();
			} else if (state == LoadDataState.ActionState.failed) {
				adapter.showLoadMoreFailed();
			} else if (state == LoadDataState.ActionState.succeed) {

			}
		}

	}

	private NewsletterTask loadTask = null;

	/**
	 * The next page is derived from how many items are shown. For example, if PAGE_SIZE were 20
	 * and 40 items were shown, page = 40/20 + 1 = 3 and the action becomes loadMore; with no items
	 * page is 1 and the action stays load. A refresh always asks for page 1.
	 */
	private void loadData(boolean isRefresh) {
		int page;
		if (isRefresh) {
			page = 1;
		} else {
			page = (adapter.getDataItemCount() / NewsletterTask.PAGE_SIZE) + 1;
		}
		LoadDataState.Action action = LoadDataState.Action.load;
		if (isRefresh) {
			action = LoadDataState.Action.refresh;
		} else {
			if (page > 1) {
				action = LoadDataState.Action.loadMore;
			}
		}
		// loadTask is replaced before the task runs, so callbacks from any earlier task fail the
		// equals check and are dropped.
		loadTask = new NewsletterTask(page, category.getId(), false, action, getLoadCallback());
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private NewsletterTask.NewsletterCallback loadTaskCallback = null;

	/**
	 * One callback instance is created lazily and reused for every task.
	 */
	private NewsletterTask.NewsletterCallback getLoadCallback() {
		if (loadTaskCallback == null) {
			loadTaskCallback = new NewsletterTask.NewsletterCallback() {
				@Override
				public void onStart(NewsletterTask task) {
					// Each handler returns early for superseded tasks, so a slow old response
					// cannot overwrite newer state or data.
					if (!task.equals(loadTask)) {
						return;
					}
					LoadDataState.Action action = task.getLoadAction();
					loadState.setState(action, LoadDataState.ActionState.doing, null);
				}

				@Override
				public void onSuccess(NewsletterTask task, NewsletterResp resp, NewsletterEntranceResp entranceResp) {
					if (!task.equals(loadTask)) {
						return;
					}
					ArrayList<Newsletter> newsletters = resp.getNewsList();
					// A full page means the server may hold more; a short or null page ends
					// paging.
					hasMore = newsletters != null && newsletters.size() == NewsletterTask.PAGE_SIZE;
					LoadDataState.Action action = task.getLoadAction();
					if (action == LoadDataState.Action.load || action == LoadDataState.Action.refresh) {
						loadState.setState(action, LoadDataState.ActionState.succeed, Boolean.valueOf(newsletters != null && newsletters.size() > 0));
						showNewsletters(newsletters);
					} else {
						// The value passed with the succeed state is true if loadState already
						// reports loading, or if this page added items.
						boolean loaded = loadState.isLoading();
						if (!loaded) {
							loaded = newsletters != null && newsletters.size() > 0;
						}
						loadState.setState(action, LoadDataState.ActionState.succeed, Boolean.valueOf(loaded));
						// Appending keeps the existing adapter and position, unlike a load or
						// refresh, which rebuilds it.
						adapter.appendAll(newsletters, hasMore);
					}
				}


				@Override
				public void onFailure(NewsletterTask task) {
					if (!task.equals(loadTask)) {
						return;
					}
					LoadDataState.Action action = task.getLoadAction();
					loadState.setState(action, LoadDataState.ActionState.failed, null);
				}

				@Override
				public void onCancel(NewsletterTask task) {
					if (!task.equals(loadTask)) {
						return;
					}
					LoadDataState.Action action = task.getLoadAction();
					// A cancelled task is reported the same way as a failure.
					loadState.setState(action, LoadDataState.ActionState.failed, null);
				}
			};
		}
		return loadTaskCallback;
	}

	@Override
	protected void beforeInflate() {
		super.beforeInflate();
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra(EXTRA_CATEGORY)) {
			Serializable serializable = intent.getSerializableExtra(EXTRA_CATEGORY);
			if (serializable instanceof CategoryEntrance) {
				category = (CategoryEntrance) serializable;
			}
		}
		// Without a valid category there is nothing to load, so the page shows a toast and closes.
		if (category == null) {
			ToastUtils.showToast(this, "\u5206\u7c7b\u6570\u636e\u6709\u8bef\uff01", Toast.LENGTH_SHORT);
			finish();
		}
	}

	/**
	 * Builds a fresh adapter on every load or refresh, so earlier pages and footer state are
	 * dropped. Load-more is enabled only when this first page has items, and both of its triggers
	 * fetch again only while hasMore is true.
	 */
	public void showNewsletters(ArrayList<Newsletter> newsletters) {
		this.adapter = new NewsletterAdapter(this, category.isBigSpace());
		if (recyclerView != null) {
			recyclerView.removeAllViews();
			recyclerView.setAdapter(this.adapter);
		}
		if (newsletters != null && newsletters.size() > 0) {
			this.adapter.enableLoadMore(true, new ConvenientRecyclerAdapter.LoadMoreListener() {
				@Override
				public void onLoadMoreClick() {
					if (hasMore) {
						loadData(false);
					}
				}

				@Override
				public void onReachEnd() {
					if (hasMore) {
						loadData(false);
					}
				}

			});
			this.newsletters = newsletters;
			hasMore = newsletters != null && newsletters.size() == NewsletterTask.PAGE_SIZE;
			this.adapter.replaceAll(this.newsletters, hasMore);
			// A rebuilt list starts at the top.
			recyclerView.scrollToPosition(0);
		} else {
			// The empty case turns off load-more and headers and passes null, which leaves the
			// adapter with no items.
			this.adapter.enableLoadMore(false, null);
			this.adapter.removeHeaders();
			this.adapter.replaceAll((ArrayList<Newsletter>) null, hasMore);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_newsletter_category;
	}

	@Override
	protected void initView() {
		recyclerView = (RecyclerView) findViewById(R.id.newsletter_category_recycler_view);
		gotoTopView = findViewById(R.id.newsletter_category_goto_top);
		netFailedView = findViewById(R.id.newsletter_category_net_failed);
		emptyView = findViewById(R.id.newsletter_category_empty_content);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.newsletter_category_refresh_layout);
	}

	@Override
	protected void initData() {
		// A placeholder adapter lets the list attach before the first response arrives;
		// showNewsletters later replaces it.
		if (adapter == null) {
			adapter = new NewsletterAdapter(this, category.isBigSpace());
		}
		gotoTopView.setOnClickListener(this);
		netFailedView.setOnClickListener(this);
		emptyView.setOnClickListener(this);

		findViewById(R.id.newsletter_category_title_back).setOnClickListener(this);

		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(scrollListener);
		recyclerView.setAdapter(adapter);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh always requests page 1 through the refresh action.
				loadData(true);
			}
		});
	}

	@Override
	protected void initListener() {
		// Only shows the go-to-top button if scrolling has already set loadingMore.
		if (loadingMore) {
			gotoTopView.setVisibility(View.VISIBLE);
		}
		TextView textView = (TextView) findViewById(R.id.newsletter_category_title_text);
		textView.setText(category.getName());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.newsletter_category_goto_top:
				recyclerView.scrollToPosition(0);
				break;
			case R.id.newsletter_category_empty_content:
			case R.id.newsletter_category_net_failed:
				// Tapping the error or empty view retries, with the page computed from the items
				// already shown.
				loadData(false);
				break;
			case R.id.newsletter_category_title_back:
				finish();
				break;
		}
	}

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {// dy：负值：手指向下滑；正值：手指向上滑
			super.onScrolled(recyclerView, dx, dy);
			//根据layout来获取其显示的最后一个项
			int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			// Once set, the threshold alone decides whether the button shows. Before that, the
			// ratio of the last visible index to the visible span is tested: first 12 and last 16
			// give a span of 4, and 16/4 = 4, so the threshold becomes 16 and the button appears.
			// A span of 0 is skipped to avoid dividing by zero.
			if (lastVisibleThreshold > 0) {
				if (lastVisibleItem >= lastVisibleThreshold && !loadingMore) {
					loadingMore = true;
					gotoTopView.setVisibility(View.VISIBLE);
				} else if (lastVisibleItem < lastVisibleThreshold && loadingMore) {
					loadingMore = false;
					gotoTopView.setVisibility(View.GONE);
				}

			} else {
				//获得最上面的项
				int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
				int difference = lastVisibleItem - firstVisibleItem;
				if (difference > 0 && lastVisibleItem / difference >= 4) {
					lastVisibleThreshold = lastVisibleItem;
					if (!loadingMore) {
						loadingMore = true;
						gotoTopView.setVisibility(View.VISIBLE);
					}
				} else {
					if (loadingMore) {
						loadingMore = false;
						gotoTopView.setVisibility(View.GONE);
					}
				}
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the listener and adapter so the list stops holding views and callbacks; a page
		// that closed in beforeInflate has no list.
		if (recyclerView != null) {
			recyclerView.removeOnScrollListener(scrollListener);
			recyclerView.removeAllViews();
			recyclerView.setAdapter(null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The colour is ARGB, with full alpha and black.
		StatusBarUtil.setStatusBarColor(this, 0xff000000);
		resumed = true;
		// Replays the last state now that dialogs and toasts are allowed again.
		applyLoadState(loadState, false);
	}
}
