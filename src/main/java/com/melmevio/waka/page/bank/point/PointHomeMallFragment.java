/*
 * Shows a two-column staggered grid of point-mall items for one bank, seeded from the fragment
 * arguments and paged in further through a mall search task. onCreate copies the seeded items and
 * wires the adapter's load-more and retry hooks to loadNextPage. onResume starts the first page
 * when the adapter is still empty. Each task reports through one shared callback that ignores any
 * task other than currentTask, and the loading flag and currentTask together gate new requests. A
 * first-page load swaps a loading or failed header into the adapter, while load-more results are
 * appended to what is already shown.
 */
package com.melmevio.waka.page.bank.point;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scrollablelayout.ScrollableHelper;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicFragment;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.json.bank.point.MallSearchResp;
import com.melmevio.waka.entities.model.bank.point.PointMall;
import com.melmevio.waka.entities.model.bank.point.filter.NavBank;
import com.melmevio.waka.netimpl.bank.point.MallSearchTask;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.page.branch.BranchAdapter;
import com.melmevio.waka.view.bank.point.PointMallItemView;

import java.util.ArrayList;

public class PointHomeMallFragment extends BasicFragment implements ScrollableHelper.ScrollableContainer {
	private static final String KEY_NAV_BANK = "navBank";
	private static final String KEY_POINT_MALLS = "pointMalls";

	private RecyclerView recyclerView;

	private BranchAdapter adapter;
	private NavBank navBank;
	private ArrayList<PointMall> malls;
	/**
	 * Set from the last successful response's last-page flag; the load-more and retry hooks do
	 * nothing while it is false.
	 */
	private boolean hasMore = false;
	/**
	 * Page number to request next: reset to 1 for a first load and replaced by the next page index
	 * from each successful response.
	 */
	private int nextPageIndex = 1;
	/**
	 * Bank filter passed to every search; stays null when no nav bank was given or its id is
	 * Integer.MIN_VALUE.
	 */
	private int[] bankIds = null;
	/**
	 * Turned off for a nav bank whose id is Integer.MIN_VALUE, which stops loadFirstPage and
	 * loadNextPage from starting any search.
	 */
	private boolean loadEnabled = true;
	/**
	 * The only task whose callbacks are acted on; results from any other task are dropped by the
	 * shared callback.
	 */
	private MallSearchTask currentTask = null;
	/**
	 * True while a first-page load runs; loadNextPage also refuses to start while it is set.
	 */
	private boolean loading = false;
	private NetTask.NetTaskCallback<MallSearchResp> loadCallback = null;

	/**
	 * Both values travel as Serializable arguments so they come back with the fragment;
	 * recommendData may be null or empty.
	 */
	public static PointHomeMallFragment newInstance(NavBank navBank, ArrayList<PointMall> recommendData) {
		PointHomeMallFragment fragment = new PointHomeMallFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_NAV_BANK, navBank);
		bundle.putSerializable(KEY_POINT_MALLS, recommendData);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		malls = new ArrayList<>();
		if (getArguments() != null) {
			navBank = (NavBank) getArguments().getSerializable(KEY_NAV_BANK);
			// The recommended items are copied into the fragment's own list, so later clears and
			// appends change that list and not the argument list.
			ArrayList<PointMall> intentData = (ArrayList<PointMall>) getArguments().getSerializable(KEY_POINT_MALLS);
			if (intentData != null && intentData.size() > 0) {
				for (PointMall mall: intentData) {
					malls.add(mall);
				}
			}
			if (navBank != null) {
				// Integer.MIN_VALUE marks a bank with no searchable id: no request is ever made,
				// and onResume shows the seeded list as if it had loaded.
				if (navBank.getBankId() == Integer.MIN_VALUE) {
					loadEnabled = false;
				} else {
					bankIds = new int[] {navBank.getBankId()};
				}
			}
		}
		adapter = new BranchAdapter(getContext(), getPageName());
		adapter.setGridMode(true);
		// Both the list-load listener and the adapter callback route to loadNextPage, and only
		// while the last response said more pages exist; retry also re-requests the next page
		// rather than the first.
		adapter.setListLoadListener(true, new NewsletterAdapter.ListLoadListener() {

			@Override
			public void onLoadMore() {
				if (hasMore) {
					loadNextPage();
				}
			}
		});
		adapter.setAdapterCallback(true, new NewsletterAdapter.AdapterCallback() {

			@Override
			public void onLoadMore() {
				if (hasMore) {
					loadNextPage();
				}
			}

			@Override
			public void onRetry() {
				if (hasMore) {
					loadNextPage();
				}
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View root =  inflater.inflate(R.layout.fragment_point_home_mall, container, false);
		recyclerView = root.findViewById(R.id.fragment_point_home_mall_recycler);

		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				// Only mall item views get spacing; any other view keeps the default offsets from
				// super.
				if (view instanceof PointMallItemView) {
					final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
					final int spanIndex = layoutParams.getSpanIndex();
					final int space = DensityUtil.dpToPx(getContext(), 4.0F);
					final int bitSpace = DensityUtil.dpToPx(getContext(), 15.0F);
					// The first two adapter positions form the top row of the two columns, so they
					// get double top space (8dp instead of 4dp).
					if (layoutParams.getViewAdapterPosition() <= 1) {
						outRect.top = (2 * space);
					} else {
						outRect.top = space;
					}
					outRect.bottom = space;
					// Span 0 is the left column, with 15dp on the outer left and 4dp toward the
					// middle; span 1 mirrors it, so the gap between columns is 8dp.
					if (spanIndex == 0) {
						outRect.left = bitSpace;
						outRect.right = space;
					} else {
						outRect.right = bitSpace;
						outRect.left = space;
					}
				}
			}
		});
		recyclerView.setAdapter(adapter);

		return root;
	}
	@Override
	public void onResume() {
		super.onResume();
		// For a bank without a searchable id the seeded items are shown as loaded; otherwise a
		// first page is fetched only while the adapter is empty, so coming back to the fragment
		// does not refetch.
		if (navBank.getBankId() == Integer.MIN_VALUE) {
			updateLoadState(LoadDataState.ActionState.succeed);
		} else if (adapter.getDataCount() == 0) {
			loadFirstPage();
		}
	}

	@Override
	public void onDestroyView() {
		// The adapter is created once in onCreate, so it is detached here and attached again by
		// the next onCreateView.
		recyclerView.removeAllViews();
		recyclerView.setAdapter(null);
		super.onDestroyView();
	}

	@Override
	public String getPageName() {
		return "BankPointHomeAct";
	}

	@Override
	public String getPageTitle() {
		return AnalyticsUtils.buildTitle("BankPointHomeAct", null);
	}

	/**
	 * Hands the recycler view to the outer scrollable layout, which this fragment serves as a
	 * scrollable container.
	 */
	@Override
	public View getScrollableView() {
		return recyclerView;
	}

	/**
	 * Called from the task's onStart. A load-more shows the adapter's footer spinner; a first load
	 * sets loading and puts up the full-height loading header.
	 */
	private void startLoading(boolean isLoadMore) {
		if(isLoadMore) {
			adapter.showLoadMoreLoading();
		} else {
			loading = true;
			updateLoadState(LoadDataState.ActionState.doing);
		}
	}

	/**
	 * Clearing currentTask lets loadNextPage start again. A failed load-more shows the adapter's
	 * footer failure; a failed first load shows the tap-to-retry header.
	 */
	private void onLoadFailed(boolean isLoadMore) {
		loading = false;
		currentTask = null;
		if(isLoadMore) {
			adapter.showLoadMoreFailed();
		} else {
			updateLoadState(LoadDataState.ActionState.failed);
		}
	}

	/**
	 * Stores the paging state from the response, then either appends the page to the adapter and
	 * to malls, or replaces malls and rebuilds the adapter through updateLoadState. Example: a
	 * first page with moreAvailable true sets hasMore, so reaching the end of the list calls
	 * loadNextPage with the returned page index.
	 */
	public void onLoadSucceeded(boolean isLoadMore, ArrayList<PointMall> pointMalls, int pageIndex, boolean moreAvailable) {
		currentTask = null;
		loading = false;
		this.hasMore = moreAvailable;
		this.nextPageIndex = pageIndex;
		if(isLoadMore) {
			adapter.appendData(pointMalls, moreAvailable);
			if (pointMalls != null) {
				if (malls == null) {
					malls = new ArrayList<>();
				}
				malls.addAll(pointMalls);
			}
		} else {
			if (malls == null) {
				malls = new ArrayList<>();
			} else {
				malls.clear();
			}
			if (pointMalls != null) {
				malls.addAll(pointMalls);
			}
			updateLoadState(LoadDataState.ActionState.succeed);
		}
	}

	/**
	 * Doing and failed both mark the adapter empty, add one header sized to the recycler's current
	 * height and clear the data; any other state removes the headers and shows malls with the
	 * hasMore flag. A NullPointerException raised inside is caught and printed instead of thrown.
	 */
	private void updateLoadState(LoadDataState.ActionState actionState) {
		try {
			if (actionState == LoadDataState.ActionState.doing) {
				final int minHeight = recyclerView.getHeight();
				final View view = View.inflate(getContext(), R.layout.item_home_search_img, new LinearLayout(getContext()));
				// The height is 0 before the first layout, and then the header keeps its own
				// height.
				if (minHeight > 0) {
					view.setMinimumHeight(minHeight);
				}
				adapter.setEmpty(true);
				adapter.addHeader(view, true);
				refreshHeader(false);
			} else if (actionState == LoadDataState.ActionState.failed) {

				final int minHeight = recyclerView.getHeight();
				final View view = View.inflate(getContext(), R.layout.item_home_search_failed, new LinearLayout(getContext()));
				if (minHeight > 0) {
					view.setMinimumHeight(minHeight);
				}
				view.setOnClickListener(new AnalyticsClickListener(getPageName(), "BranchAdapter") {
					@Override
					public Object handleClick(View v, int clickId) {
						return getClickTag(v, clickId);
					}

					// Tapping the failed header starts the first page again; the returned tag
					// tells the analytics listener to skip this click.
					public String getClickTag(View v, int clickId) {
						loadFirstPage();
						return "AnalyticsIgnore";
					}
				});
				adapter.setEmpty(true);
				adapter.addHeader(view, true);
				refreshHeader(false);
			} else {
				adapter.setEmpty(malls == null || malls.size() == 0);
				adapter.removeHeaders();
				setAdapterData(malls, hasMore);
			}
			recyclerView.scrollToPosition(0);
			recyclerView.setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter data is not changed while the recycler computes layout; the call is posted again
	 * every 200 ms until layout has finished.
	 */
	private void setAdapterData(final ArrayList<? extends Object> data, final boolean moreAvailable) {
		if (recyclerView.isComputingLayout()) {
			recyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					setAdapterData(data, moreAvailable);
				}
			}, 200);
		} else {
			adapter.setData(data, moreAvailable);
		}
	}

	/**
	 * Same 200 ms deferral as setAdapterData, so the adapter's data is cleared outside a layout
	 * pass while the headers are kept.
	 */
	private void refreshHeader(final boolean clearHeader) {
		if (recyclerView.isComputingLayout()) {
			recyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshHeader(clearHeader);
				}
			}, 200);
		} else {
			adapter.clearData(clearHeader);
		}
	}

	/**
	 * Restarts paging at page 1. It does not check currentTask: the new task replaces it, so
	 * callbacks from an older task are ignored.
	 */
	private void loadFirstPage() {
		if (!loading && loadEnabled) {
			loading = true;
			nextPageIndex = 1;
			currentTask = new MallSearchTask(getLoadCallback(), nextPageIndex, null, null, null, bankIds, null);
			currentTask.setAction(LoadDataState.Action.load);
			currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Requests nextPageIndex as given by the last response. It does not set loading, so while a
	 * load-more runs only a non-null currentTask stops a second one.
	 */
	private void loadNextPage() {
		if (!loading && loadEnabled && currentTask == null) {
			currentTask = new MallSearchTask(getLoadCallback(), nextPageIndex, null, null, null, bankIds, null);
			currentTask.setAction(LoadDataState.Action.loadMore);
			currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Built once and shared by every task. Each handler first compares the task with currentTask,
	 * and the task's action decides between first-load and load-more handling.
	 */
	public NetTask.NetTaskCallback<MallSearchResp> getLoadCallback() {
		if (loadCallback == null) {
			loadCallback = new NetTask.NetTaskCallback<MallSearchResp>() {
				@Override
				public void onStart(NetTask task) {
					if (task.equals(currentTask)) {
						startLoading(task.getAction() == LoadDataState.Action.loadMore);
					}
				}

				@Override
				public void onSuccess(NetTask task, MallSearchResp resp) {
					if (task.equals(currentTask)) {
						boolean isLoadMore = task.getAction() == LoadDataState.Action.loadMore;
						// The next page index comes from the response, and more pages exist unless
						// the response reports the last page.
						onLoadSucceeded(isLoadMore, resp.getPointMalls(), resp.getNextPageIndex(), !resp.isLastPage());
					}
				}

				@Override
				public void onFailure(NetTask task, MallSearchResp resp) {
					if (task.equals(currentTask)) {
						onLoadFailed(task.getAction() == LoadDataState.Action.loadMore);
					}
				}

				@Override
				public void onError(NetTask task) {
					if (task.equals(currentTask)) {
						onLoadFailed(task.getAction() == LoadDataState.Action.loadMore);
					}
				}
			};
		}
		return loadCallback;
	}
}
