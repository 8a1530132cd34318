/*
 * Drives the home tab: it fetches home data through the shared HomeDataLoader, fills a
 * RecyclerView through a BranchAdapter whose headers hold the banner and feature sections and
 * whose rows are nearby branches, and pages further branches with BranchSearchTask. Every load,
 * refresh and load-more step is written to one LoadDataState, whose listener runs applyLoadState
 * to switch the loading dialog, swipe spinner, failure and empty views, toasts and the adapter
 * footer. A scroll listener sums the list offset to swap the title background and, through a
 * delayed Handler, show or hide a go-to-top button. Account and city listeners registered in
 * onCreate trigger reloads.
 */
package com.melmevio.waka.page.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.R;
import com.melmevio.waka.anim.HomeScreenAnimator;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.basicclass.BasicFragment;
import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter.LoadMoreListener;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.LoadDataState.Action;
import com.melmevio.waka.common.LoadDataState.ActionState;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.account.AccountListener;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.common.statusbar.StatusBarUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.branch.BranchSearchResp;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.common.UserGuide;
import com.melmevio.waka.entities.model.home.HomeData;
import com.melmevio.waka.entities.model.home.HomeFunction;
import com.melmevio.waka.netimpl.home.HomeDataLoader;
import com.melmevio.waka.netimpl.search.BranchSearchTask;
import com.melmevio.waka.newbie.NewbieUtils;
import com.melmevio.waka.page.CitySelectActivity;
import com.melmevio.waka.page.branch.BranchAdapter;
import com.melmevio.waka.page.branch.BranchSearchActivity;
import com.melmevio.waka.page.branch.BranchViewUtil;
import com.melmevio.waka.view.component.robot.RobotView;
import com.melmevio.waka.view.home.HomeBanksView;
import com.melmevio.waka.view.home.HomeBanner;
import com.melmevio.waka.view.home.HomeFeatureShopView;
import com.melmevio.waka.view.home.HomeFunctionView;
import com.melmevio.waka.view.home.HomeNewsletterView;
import com.melmevio.waka.view.home.HomeSceneView;
import com.melmevio.waka.view.home.HomeViewFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Reloadable's onReload only chooses between the function-guide animation and showing the robot;
 * data loading goes through refreshData and loadHomeData.
 */
public class HomeFragment extends BasicFragment implements View.OnClickListener, Reloadable {
	private ViewGroup rootView;
	
	private TextView locationView   = null;
	private TextView searchText     = null;
	private RobotView robotView     = null;
	private View gotoTopView        = null;
	/**
	 * Kept on the fragment rather than the view, so initViews can show the button again after the
	 * view is recreated.
	 */
	private boolean gotoTopShown    = false;
	
	private View netFailedView;
	private View emptyContentView;
	private HomeData homeData;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView  = null;
	private LinearLayoutManager layoutManager;
	
	/**
	 * hasMorePages and nextPageIndex are set from the first page in the two show methods and then
	 * from each load-more response; load-more requests are issued only while hasMorePages is true.
	 */
	private boolean hasMorePages = true;
	private int nextPageIndex    = 1;
	private BranchAdapter branchAdapter = null;
    private UserGuide userGuide;
	
	private AccountListener accountListener = null;
	private CityController.CityListener cityChangeListener = null;
	private TextView nearbyTitleDescribe = null;
	/**
	 * True between onResume and onPause; applyLoadState shows or dismisses the loading dialog and
	 * toasts only while it is true, and setPendingRefresh starts the home tab flow at once only
	 * then.
	 */
	private boolean resumed = false;
	
	private HomeNewsletterView newsletterView = null;
	private HomeFunctionView functionView     = null;
	
	private GotoTopHandler gotoTopHandler = null;
	
	/**
	 * Pixel height of the banner, or 0 when no banner header is shown; the scroll listener swaps
	 * the title background once the list has scrolled a fifth of it.
	 */
	private int bannerHeight            = 0;
	private ImageView titleBgView       = null;
	
	/**
	 * Running sum of vertical scroll deltas since the go-to-top button last reset it; it is not
	 * read back from the layout.
	 */
	private int scrollOffset = 0;
	/**
	 * Set from HomeData.hasData() of the last home load; it enables pull-to-refresh in initViews,
	 * makes onResume start the home tab flow, and makes account and city changes reload as a
	 * refresh instead of a dialog load.
	 */
	private boolean pendingRefresh = false;
	
	/**
	 * Guards loadHomeData so only one HomeDataLoader request runs at a time; set when a request
	 * starts and cleared only when it succeeds or fails.
	 */
	private boolean loading = false;
	private HomeDataLoader.Callback homeDataCallback = null;
	
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		// Lazily set to the screen's long side in pixels, so the go-to-top button appears after
		// about one screen of scrolling. Example: on a 1920-pixel tall screen it shows once
		// scrollOffset reaches 1920.
		private int threshold = 0;
		
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}
		
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			
			if (0 == threshold) {
				FragmentActivity activity = getActivity();
				// getActivity() is null while the fragment is detached, so the application's
				// current activity is used to measure the screen instead.
				int displayHeight = ScreenUtil.getLongSideCompat(null == activity ? MainApplication.getInstance().getCurrentActivity() : activity);
				threshold = displayHeight;
			}
			
			scrollOffset += dy;
			
			// Example: with a 600-pixel banner the covered title image is used from 120 pixels
			// down; with bannerHeight 0 the threshold is 0, so the covered image stays while
			// scrollOffset is not negative.
			if (scrollOffset >= bannerHeight/5) {
				titleBgView.setImageResource(R.drawable.tab_home_banner_cover_move);
			} else {
				titleBgView.setImageResource(R.drawable.tab_home_banner_cover);
			}
			
			// The gotoTopShown flag makes show and hide fire only when the offset crosses the
			// threshold, not on every scroll event.
			if (scrollOffset >= threshold && !gotoTopShown) {
				gotoTopShown = true;
				gotoTopHandler.show();
			} else if (scrollOffset < threshold && gotoTopShown) {
				gotoTopShown = false;
				gotoTopHandler.hide();
			}
		}
	};	
	
	private RecyclerView.OnScrollListener secondScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}
	};
	
	/**
	 * The most recent load-more task; the shared callback ignores events from any other task, and
	 * a successful home load sets it to null so a page request started before the reload is
	 * dropped.
	 */
	private BranchSearchTask loadMoreTask = null;
	
	private BranchSearchTask.BranchSearchListener loadMoreCallback = null;
	
	/**
	 * Single source for the home screen's loading UI: each setState call on it runs applyLoadState
	 * with toasts allowed.
	 */
	private LoadDataState loadState = new LoadDataState(new LoadDataState.OnStateChangedListener() {
		
		@Override
		public void onStateChanged(LoadDataState state) {
			applyLoadState(state, true);
		}
	});
	
	/**
	 * Binds the views of a newly inflated layout and restores view state from fields that outlive
	 * it: the go-to-top flag, pull-to-refresh enablement and the adapter created in onCreate or by
	 * the last show method.
	 */
	private void initViews(View containerView) {
		rootView = (ViewGroup) containerView.findViewById(R.id.root);
		robotView = (RobotView) containerView.findViewById(R.id.fragment_main_robot_view);
		
		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) containerView.findViewById(R.id.fragment_main_title).getLayoutParams();
		// Both title bars are pushed down by the status bar height so they start below it.
		titleParams.topMargin = StatusBarUtil.getStatusBarHeight(getActivity());
		
		titleParams = (RelativeLayout.LayoutParams) containerView.findViewById(R.id.fragment_main_title_copy).getLayoutParams();
        titleParams.topMargin = StatusBarUtil.getStatusBarHeight(getActivity());
		
		titleBgView = (ImageView)containerView.findViewById(R.id.fragment_main_title_bg);
		
		locationView = (TextView) containerView.findViewById(R.id.fragment_main_location);
		locationView.setOnClickListener(this);
		searchText = (TextView) containerView.findViewById(R.id.fragment_main_search_text);
		searchText.setHint(BranchViewUtil.pickKeyword());
		containerView.findViewById(R.id.fragment_main_search).setOnClickListener(this);
		
		recyclerView = (RecyclerView) containerView.findViewById(R.id.fragment_main_recycler_view);
		
		gotoTopView = containerView.findViewById(R.id.fragment_main_goto_top);
		gotoTopView.setOnClickListener(this);
		gotoTopHandler = new GotoTopHandler(gotoTopView);
		if (gotoTopShown) {
			gotoTopHandler.show();
		}
		
		netFailedView = containerView.findViewById(R.id.fragment_main_net_failed);
		netFailedView.setOnClickListener(this);
		emptyContentView = containerView.findViewById(R.id.fragment_main_empty_content);
		emptyContentView.setOnClickListener(this);
		
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(scrollListener);
		recyclerView.addOnScrollListener(secondScrollListener);
		// branchAdapter is non-null here because onCreate creates one before the view is inflated.
		recyclerView.setAdapter(branchAdapter);
		
		refreshLayout = (SwipeRefreshLayout) containerView.findViewById(R.id.fragment_main_refresh_layout);
		// Pull-to-refresh is offered only once a previous load has reported data.
		if (pendingRefresh) {
			refreshLayout.setEnabled(true);
		} else {
            refreshLayout.setEnabled(false);
        }
		
		// 注册刷新回调
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData(true);
			}
		});
		int viewHeight = getResources().getDimensionPixelOffset(R.dimen.nav_title_height);
		int statusHeight = StatusBarUtil.getStatusBarHeight(getActivity());
		// The spinner starts just below the status bar and comes to rest at the bottom of the
		// title bar, so it is not hidden behind the title.
		refreshLayout.setProgressViewOffset(false, statusHeight, viewHeight + statusHeight);
		
		
		CityController cityController = CityController.getInstance(getActivity());
		locationView.setText(cityController.getCurrentCity());
	}

	/**
	 * Maps the current action (load, refresh, loadMore) and its phase (doing, failed, succeed)
	 * onto the UI. allowToast is true when called from the state listener after a real change, and
	 * false when the existing state is reapplied from onResume or from a loadHomeData call that
	 * found a load already running; only the reapplied case can itself start a reload.
	 */
	private void applyLoadState(LoadDataState state, boolean allowToast) {
		
		if (null != refreshLayout) {
			// Pull-to-refresh stays enabled only while isLoading() reports true, the same flag
			// that gates the empty view below.
			refreshLayout.setEnabled(state.isLoading());
		}
		
		Action action = state.getAction();
		ActionState actionState = state.getActionState();
		
		// Reapplied state: if isLoading() is true the failure and empty views are cleared;
		// otherwise, when no home load is running, any settled state (failed, succeed or normal)
		// starts a fresh dialog load, so returning to the tab retries after an error or empty
		// result.
		if (!allowToast) {
			if (state.isLoading()) {
				if (null != netFailedView) {
					netFailedView.setVisibility(View.GONE);
				}
				if (null != emptyContentView) {
					emptyContentView.setVisibility(View.GONE);
				}
			} else if (!loading) {
				if (actionState == ActionState.failed) {
					refreshData(false);
				} else if (actionState == ActionState.succeed) {				
					refreshData(false);
				} else if (actionState == ActionState.normal) {
					refreshData(false);
				}
			}
		}
		
		BasicActivity activity =(BasicActivity)getActivity();
		if (action != Action.normal) {
			// A load, unlike a refresh, shows a blocking dialog while running and reports its
			// result through the failure and empty views rather than toasts.
			if (action == Action.load) {
				if (actionState == ActionState.doing) {
					if (null != netFailedView) {
						netFailedView.setVisibility(View.GONE);
					}
					if (null != emptyContentView) {
						emptyContentView.setVisibility(View.GONE);
					}
					
					// The dialog is shown or dismissed only while resumed, so a load finishing in
					// the background leaves the dialog untouched.
					if (null != activity && resumed) {
						activity.showLoadingDialog(-1, false, false);
					}
				} else if (actionState == ActionState.failed) {
					if (null != activity && resumed) {
						activity.dismissLoadingDialog();
					}
					if (null != netFailedView) {
						netFailedView.setVisibility(View.VISIBLE);
					}
				} else if (actionState == ActionState.succeed) {
					if (null != activity && resumed) {
						activity.dismissLoadingDialog();
					}
					
					if (null != netFailedView) {
						netFailedView.setVisibility(View.GONE);
					}
					// Example: a succeeded load whose state reports isLoading() false shows the
					// empty-content view; clicking it calls refreshData(false) to retry.
					if (null != emptyContentView && !state.isLoading()) {
						emptyContentView.setVisibility(View.VISIBLE);
					}
				}
			} else if (action == Action.refresh) {
				// A refresh shows progress with the swipe spinner, so any dialog left by an
				// earlier load is dismissed here even when not resumed.
				if (null != activity) {
					activity.dismissLoadingDialog();
				}
				
				if (actionState == ActionState.doing) {
					if (null != refreshLayout && !refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(true);
					}
				} else if (actionState == ActionState.failed) {
					if (null != refreshLayout && refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}
					// Toasts appear only for live state changes seen while resumed, never when the
					// state is merely reapplied.
					if (allowToast) {
						if (null != activity && resumed) {
							ToastUtils.showToast(activity, "数据更新失败", Toast.LENGTH_SHORT);
						}
					}
				} else if (actionState == ActionState.succeed) {
					if (null != refreshLayout && refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}		
					
					// On success, isLoading() false shows the empty view in place of the success
					// toast.
					if (null != emptyContentView && !state.isLoading()) {
						emptyContentView.setVisibility(View.VISIBLE);
					} else {
						if (allowToast) {
							if (null != activity && resumed) {
								ToastUtils.showToast(activity, "数据更新成功", Toast.LENGTH_SHORT);
							}
						}
					}
				}
			} else if (action == Action.loadMore) {
				// Load-more progress lives in the adapter footer; success needs nothing here
				// because onSearchSuccess appends the rows through the adapter.
				if (null != branchAdapter) {
					if (actionState == ActionState.doing) {
						branchAdapter.showLoadMoreLoading();
					} else if (actionState == ActionState.failed) {
						branchAdapter.showLoadMoreFailed();
					} else if (actionState == ActionState.succeed) {
						
					}
				}
			}
		}
	}
	
	/**
	 * Stores the flag and, if data arrived while the fragment is visible, starts the home tab flow
	 * at once; otherwise onResume does it later.
	 */
	private void setPendingRefresh(boolean pending) {
		if (pending != pendingRefresh) {
			pendingRefresh = pending;
		}
		if (pending && resumed) {
			selectHomeTab();
		}
	}
	
	/**
	 * Starts a HomeDataLoader request unless one is running. refresh picks the refresh action
	 * (swipe spinner, toasts) over the load action (dialog, failure view); scroll asks
	 * showHomeDataWithScroll to land on the nearby section. A call made during a running load only
	 * reapplies the current state, and with loading still true that cannot start another load.
	 */
	private void loadHomeData(final boolean refresh, final boolean scroll) {
		if (!loading) {
	        loading = true;
	        
			// A new callback is built per request and captures refresh and scroll, so each
			// response is reported under the action of the call that started it.
			homeDataCallback = new HomeDataLoader.Callback() {
				@Override
				public void onLoadStarted() {
					updateState(refresh ? ActionState.doing : ActionState.doing, null);
				}
				
				@Override
				public void onLoadSucceeded(@NonNull HomeData data) {
					// Drops the pending load-more task so its late result cannot append old-page
					// branches to the adapter rebuilt below.
					loadMoreTask = null;
					searchText.setHint(BranchViewUtil.pickKeyword());
					boolean pendingRefresh = data.hasData();
					// Supported cities get the full sectioned layout; otherwise showHomeData shows
					// a spacer header and the nearby branch list only.
					if (data.isSupportCity()) {
					    if (data.getUserGuide() != null) {
                            userGuide = data.getUserGuide();
                        }
                        showHomeDataWithScroll(data, scroll);

						// Order matters: the list is rebuilt and pendingRefresh stored before the
						// succeed state is published, so applyLoadState sees the new views and
						// flag.
						setPendingRefresh(pendingRefresh);

						updateState(ActionState.succeed, pendingRefresh);
					} else {
                        if (data.getUserGuide() != null) {
                            userGuide = data.getUserGuide();
                        }
						showHomeData(data);
						setPendingRefresh(pendingRefresh);
						updateState(ActionState.succeed, pendingRefresh);
					}
				}
				
				@Override
				public void onLoadFailed() {
					updateState(ActionState.failed, null);
				}
				
				private void updateState(ActionState state, Boolean pendingRefresh) {
					// loading is cleared only when the request settles, and before the state is
					// published, so the published state already allows a new loadHomeData call.
					if (state == ActionState.failed || state == ActionState.succeed) {
						loading = false;
					}
					final LoadDataState.Action action = refresh ? LoadDataState.Action.refresh : LoadDataState.Action.load;
					loadState.setState(action, state, pendingRefresh);
				}
			};
			
			HomeDataLoader.getInstance().load(homeDataCallback);
		} else {
			applyLoadState(loadState, false);
		}
	}
	
	/**
	 * Plays the HomeScreenAnimator guide over the function view when there are at least four
	 * functions and NewbieUtils says the guide keyed by this animation id should show; the robot
	 * is hidden during it and shown when it finishes. Returns whether the animation started, so
	 * the caller shows the robot itself otherwise.
	 */
	private boolean showFunctions(boolean hasBanner, ArrayList<HomeFunction> functions, int animation) {
		FragmentActivity activity = getActivity();
		boolean isGuideEnabled = false;
		if (null != activity && null != functions && functions.size() >= 4 && NewbieUtils.shouldShowGuide(activity, NewbieUtils.getHomeAnimKey(animation))) {
			robotView.hide();
			functionView.hideImages();
			new HomeScreenAnimator(activity, rootView, functionView, new HomeScreenAnimator.FinishListener() {
				@Override
				public void onFinished() {
					robotView.show(true);
				}
			}).show(hasBanner, functions);
			isGuideEnabled = true;
		}
		return isGuideEnabled;
	}
	
	/**
	 * true maps to a refresh action (swipe spinner and toasts) and false to a load action with a
	 * loading dialog; both keep the rebuilt list at the top.
	 */
	private void refreshData(boolean showDialog) {
		loadHomeData(showDialog, false);
		return;
	}
	
	private void selectHomeTab() {
		FragmentActivity activity = getActivity();
		if (null != activity && activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;
			// Passes tab index 0 and the user guide from the latest home response, which is still
			// null if no response carried one.
			mainActivity.showStartupFlow(0, this.userGuide);
		}
	}
	
	/**
	 * Requests page nextPageIndex of branches for the current city with the user's token, tagged
	 * loadMore so applyLoadState drives the adapter footer; it runs on the shared thread pool and
	 * replaces loadMoreTask, so callbacks from any earlier task are ignored.
	 */
	private void loadMoreBranches() {
		loadMoreTask = new BranchSearchTask(CityController.getInstance(getContext()).getCurrentCity(), 
				AccountUtil.getToken(getContext()), null, nextPageIndex, null, Action.loadMore, getLoadMoreCallback());
		loadMoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * One listener, created on first use, serves every load-more task; each method first checks
	 * that the reporting task is the current loadMoreTask.
	 */
	private BranchSearchTask.BranchSearchListener getLoadMoreCallback() {
		if (null == loadMoreCallback) {
			loadMoreCallback = new BranchSearchTask.BranchSearchListener() {

				@Override
				public void onSearchStart(BranchSearchTask task) {
					if (task.equals(loadMoreTask)) {
						Action action = task.getAction();
						loadState.setState(action, ActionState.doing, null);
					}
				}

				@Override
				public void onSearchSuccess(BranchSearchTask task, BranchSearchResp resp) {
					if (task.equals(loadMoreTask)) {
						ArrayList<Branch> branchs = resp.getBranchs();
						Action action = loadState.getAction();
						// When loadState.isLoading() is true the third argument is null; otherwise
						// it is whether this page returned any branches, so an empty page passes
						// false.
						boolean vipAvailable = loadState.isLoading();
						loadState.setState(action, ActionState.succeed, vipAvailable ? null : (null != branchs && branchs.size() > 0 ? true : false));
						
						// Paging advances from the server's answer, not from the requested index.
						hasMorePages = !resp.isLastPage();
						nextPageIndex = resp.getNextPageIndex();
						if (null != branchs && branchs.size() > 0) {
							branchAdapter.appendBranches(branchs, hasMorePages);
						} else {
							// An empty page still goes to the adapter so hasMorePages reaches it
							// even when there are no rows to add.
							branchAdapter.appendBranches((ArrayList<Branch>)null, hasMorePages);
						}
					}
				}

				@Override
				public void onSearchCancel(BranchSearchTask task) {
					// Cancellation is reported as a failure, so the footer shows the failed state
					// and the load-more click listener can retry while hasMorePages holds.
					if (task.equals(loadMoreTask)) {
						Action action = task.getAction();
						loadState.setState(action, ActionState.failed, null);
					}
				}

				@Override
				public void onSearchFailure(BranchSearchTask task, BranchSearchResp resp) {
					if (task.equals(loadMoreTask)) {
						Action action = task.getAction();
						loadState.setState(action, ActionState.failed, null);
					}
				}
			};
		}
		return loadMoreCallback;
	}
	
	/**
	 * Plain layout for unsupported cities: a fresh adapter with one blank spacer header, then the
	 * nearby branches with paging. The adapter is replaced on every call, so headers and rows
	 * never pile up across reloads.
	 */
	public void showHomeData(HomeData homeData) {
		this.homeData = homeData;
		final Activity activity = getActivity();
		if (null != activity) {
			try {
				branchAdapter = new BranchAdapter(getActivity(), 1);
				// The old newsletter view leaves with the old adapter; nulling it keeps onPause
				// and onResume from rolling a view no longer shown.
				newsletterView = null;
				recyclerView.removeAllViews();
				recyclerView.setAdapter(branchAdapter);
			} catch (Exception e) {
				if (AppConfig.devMode) {
					e.printStackTrace();
				}
				return;
			}
			
			// This layout has no banner, so the title background threshold in the scroll listener
			// drops to 0.
			bannerHeight = 0;
			final Resources resources = activity.getResources();
			// Example: with a 63-pixel status bar, 144-pixel title bar and 24-pixel block spacing,
			// the spacer gets 231 pixels, so the first branch row starts below the title.
			int headerHeight = StatusBarUtil.getStatusBarHeight(activity)
					+ resources.getDimensionPixelOffset(R.dimen.nav_title_height)
					+ resources.getDimensionPixelOffset(R.dimen.block_spacing);
			LinearLayout header = new LinearLayout(activity);
			// The same value goes to left and top padding; the top padding gives the spacer its
			// height.
			header.setPadding(headerHeight,headerHeight,0,0);
			header.setBackgroundColor(resources.getColor(R.color.standard_color_0));
			branchAdapter.addHeader(header, false);
			// Further pages load when the list reaches its end or the load-more item is clicked,
			// but only while hasMorePages is true.
			branchAdapter.enableLoadMore(true, new LoadMoreListener() {
				@Override
				public void onReachEnd() {
					if (hasMorePages) {
						loadMoreBranches();
					}
				}
				@Override
				public void onLoadMoreClick() {
					if (hasMorePages) {
						loadMoreBranches();
					}
				}
			});
			hasMorePages = !homeData.isLastPage();
			nextPageIndex = homeData.getNextPageIndex();
			branchAdapter.setBranches( homeData.getNearbyBranches(), false, hasMorePages);
			recyclerView.scrollToPosition(0);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * @param branchSearchResp 首页数据
	 * @param scroll 是否滚动到附近门店，否则回到顶部
	 */
	public void showHomeDataWithScroll(HomeData branchSearchResp, boolean scroll) {
	    this.homeData = branchSearchResp;
        final Activity activity = getActivity();
        if (null != activity) {
            try {
                branchAdapter = new BranchAdapter(getActivity(), 3);
                newsletterView = null;
                recyclerView.removeAllViews();
                recyclerView.setAdapter(branchAdapter);
            } catch (Exception e) {
                if (AppConfig.devMode) {
                    e.printStackTrace();
                }
                return;
            }

            final Resources resources = activity.getResources();

            int normalPadding = resources.getDimensionPixelOffset(R.dimen.block_spacing);

            HomeBanner bannerView = HomeViewFactory.createBanner(activity,branchSearchResp.getBanners());
            int headerIndex = 0;
            // Either branch adds one header, so headerIndex is at least 1 afterwards and every
            // later section gets a divider.
            if (bannerView != null) {
                bannerHeight = HomeBanner.getBannerHeight(activity);
                LinearLayout layout = new LinearLayout(activity);
                layout.addView(bannerView);
                branchAdapter.addHeader(layout, false);
                headerIndex ++;
            } else {
                bannerHeight = 0;
                // Without a banner the covered title image is used at once, matching the scroll
                // listener's threshold of 0.
                titleBgView.setImageResource(R.drawable.tab_home_banner_cover_move);

                // Spacer as tall as status bar plus title bar, so content starts below the title.
                int headerHeight = StatusBarUtil.getStatusBarHeight(activity)
                        + getResources().getDimensionPixelOffset(R.dimen.nav_title_height);
                ImageView view = new ImageView(getActivity());
                view.setMinimumHeight(headerHeight);
                LinearLayout layout = new LinearLayout(activity);
                layout.addView(view);
                branchAdapter.addHeader(layout,false);
                headerIndex ++;

            }

            functionView = HomeViewFactory.createFunctionView(activity, branchSearchResp.getFunctions());
            if (functionView != null) {
                branchAdapter.addHeader(functionView, false);
                headerIndex ++;
            }

            newsletterView = HomeViewFactory.createNewsletterView(activity, branchSearchResp.getTopNewsletter());
            if (newsletterView != null) {
                if (headerIndex > 0) {
                    // Dividers are empty image views whose height comes from a top padding of one
                    // block spacing over a background colour.
                    ImageView line = new ImageView(activity);
                    line.setPadding(0, normalPadding, 0, 0);
                    line.setBackgroundResource(R.color.standard_color_6);
                    branchAdapter.addHeader(line, false);
                    headerIndex ++;
                }
                branchAdapter.addHeader(newsletterView, false);
                headerIndex ++;
                // Rolling started here is stopped in onPause and restarted in onResume.
                newsletterView.startRolling();
            }

            HomeFeatureShopView shopView = HomeViewFactory.createFeatureShopView(activity, branchSearchResp.getFeatureShops());
            if (shopView != null) {
                if (headerIndex > 0) {
                    ImageView line = new ImageView(activity);
                    line.setPadding(0, normalPadding, 0, 0);
                    line.setBackgroundResource(R.color.standard_color_6);
                    branchAdapter.addHeader(line, false);
                    headerIndex ++;
                }
                branchAdapter.addHeader(shopView, false);
                headerIndex ++;
            }

            HomeSceneView sceneView = HomeViewFactory.createSceneView(activity, branchSearchResp.getScenes());
            if (sceneView != null) {
                if (headerIndex > 0) {
                    ImageView line = new ImageView(activity);
                    line.setPadding(0, normalPadding, 0, 0);
                    line.setBackgroundResource(R.color.standard_color_6);
                    branchAdapter.addHeader(line, false);
                    headerIndex ++;
                }
                branchAdapter.addHeader(sceneView, false);
                headerIndex ++;
            }

            HomeBanksView banksView = HomeViewFactory.createBanksView(activity, branchSearchResp.getFeatureBanks());
            if (banksView != null) {
                if (headerIndex > 0) {
                    ImageView line = new ImageView(activity);
                    line.setPadding(0, normalPadding, 0, 0);
                    line.setBackgroundResource(R.color.standard_color_6);
                    branchAdapter.addHeader(line, false);
                    headerIndex ++;
                }
                branchAdapter.addHeader(banksView, false);
                headerIndex ++;
            }

            ArrayList<Branch> nearByList = branchSearchResp.getNearbyBranches();
            if (nearByList != null && nearByList.size() > 0) {
                // Example: banner, function view and newsletter fill positions 0 to 3 (banner,
                // function, divider, newsletter); the divider added here takes 4, headerIndex
                // becomes 5, and the nearby title added below takes position 5, the target of the
                // scroll.
                if (headerIndex > 0) {
                    ImageView line = new ImageView(activity);
                    line.setPadding(0, normalPadding, 0, 0);
                    line.setBackgroundResource(R.color.standard_color_6);
                    branchAdapter.addHeader(line, false);
                    headerIndex ++;
                }
                View nearbyHeader = View.inflate(getContext(), R.layout.view_home_nearby_title, new LinearLayout(getContext()));
                nearbyTitleDescribe = (TextView)nearbyHeader.findViewById(R.id.view_home_nearby_title_describe);
                nearbyHeader.findViewById(R.id.view_home_nearby_title_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.trackEvent(getContext(), "YH_01_05_01_01");
                        // Opens branch search with a fixed JSON argument rather than typed text.
                        BranchSearchActivity.start(activity, "{\"shopType\":1,\"order\":1}");
                    }
                });
                nearbyHeader.findViewById(R.id.view_home_nearby_title_refresh).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reloads as a refresh and asks the rebuilt list to land on the nearby
                        // section again.
                        loadHomeData(true, true);
                    }
                });

                CityController cityController = CityController.getInstance(getActivity());
                nearbyTitleDescribe.setText(cityController.getLocatedDescription());
                branchAdapter.addHeader(nearbyHeader, false);
            }

            branchAdapter.enableLoadMore(true, new LoadMoreListener() {
                @Override
                public void onReachEnd() {
                    if (hasMorePages) {
                        loadMoreBranches();
                    }
                }
                @Override
                public void onLoadMoreClick() {
                    if (hasMorePages) {
                        loadMoreBranches();
                    }
                }
            });
            // Paging restarts from this response; a load-more started for the old list was already
            // cleared in onLoadSucceeded.
            hasMorePages = !branchSearchResp.isLastPage();
            nextPageIndex = branchSearchResp.getNextPageIndex();
            branchAdapter.setBranches(nearByList, false, hasMorePages);
            //滚动到附近门店，否则回到顶部
            if (scroll) {
                // The offset places the nearby title just below the status bar, title bar and one
                // block spacing rather than behind the title.
                int headerHeight = StatusBarUtil.getStatusBarHeight(activity)
                        + getResources().getDimensionPixelOffset(R.dimen.nav_title_height)
                        + normalPadding;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // With no nearby branches no title was added, and headerIndex then counts all
                // headers, pointing just past the last one.
                layoutManager.scrollToPositionWithOffset(headerIndex, headerHeight);
            } else {
                recyclerView.scrollToPosition(0);
            }
            recyclerView.setVisibility(View.VISIBLE);
        }

    }
	
	/**
	 * Shows the robot directly unless the home data allows the animation and showFunctions
	 * actually starts it; does nothing before the first home data arrives.
	 */
	@Override
	public void onReload() {
		if (null != homeData) {
			if (!homeData.canShowHomeAnim() || !showFunctions(homeData.getBanners() != null && homeData.getBanners().size() > 0, homeData.getFunctions(), homeData.getAnimation())) {
	    		robotView.show(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.fragment_main_search) {
			Analytics.trackEvent(getContext(), "YH_01_01_02_01");
			startActivity(new Intent(getActivity(), BranchSearchActivity.class));
		} else if (id == R.id.fragment_main_location) {
            Analytics.trackEvent(getContext(), "YH_01_01_01_01");
			CitySelectActivity.start(getActivity(), true);
		} else if (id == R.id.fragment_main_goto_top) {
			recyclerView.scrollToPosition(0);
			// scrollOffset is reset by hand because it is a running sum of deltas, and the title
			// image is restored to match.
			scrollOffset = 0;
			gotoTopHandler.hide();
			titleBgView.setImageResource(R.drawable.tab_home_banner_cover);
		} else if (id == R.id.fragment_main_net_failed || id == R.id.fragment_main_empty_content) {
			// Both retry views reload with the loading dialog.
			refreshData(false);
		}
	}
	
	@Override 
    public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initial banner height before any home data; both show methods overwrite it.
		bannerHeight = HomeBanner.getBannerHeight(getActivity());
		
		// Created here so initViews always has an adapter to attach, even before the first load.
		if (null == branchAdapter) {
			branchAdapter = new BranchAdapter(getActivity(), 1);
		}
		
		if (accountListener == null) {
			accountListener = new AccountListener() {

				@Override
				public void onUserChanged(AccountInfo currentUserInfo, AccountInfo previousUserInfo) {
					// Reload only when the current user has a token.
					if (!TextUtils.isEmpty(currentUserInfo.getToken())) {
						// pendingRefresh true reloads as a refresh with the spinner; false as a
						// dialog load.
						refreshData(pendingRefresh);
					}
				}
			};
			// Registered once per fragment instance.
			AccountUtil.addListener(getActivity(), accountListener);
		}
		if (cityChangeListener == null) {
			cityChangeListener = new CityController.CityListener() {

				@Override
				public void onCityChanged(CityController controller) {
					// Reloads for the new city, then updates the labels; the nearby description
					// label exists only after a full layout was built.
					refreshData(pendingRefresh);
					if (null != locationView) {
						locationView.setText(controller.getCurrentCity());
					}
					if (null != nearbyTitleDescribe) {
						nearbyTitleDescribe.setText(controller.getLocatedDescription());
					}
				}
			};
			CityController.getInstance(getContext()).addListener(cityChangeListener);
		}
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_main, container, false);
		initViews(contentView);
		return contentView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view drops the adapter; branchAdapter stays in the field so a recreated view
		// reattaches it in initViews.
		recyclerView.removeOnScrollListener(scrollListener);
		recyclerView.removeAllViews();
		recyclerView.setAdapter(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onCreate's listeners go with the fragment, so the controllers stop refreshing it.
		AccountUtil.removeListener(getActivity(), accountListener);
		CityController.getInstance(getContext()).removeListener(cityChangeListener);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Voice input is finished and the robot hidden while the tab is not visible; resumed false
		// stops applyLoadState from touching the dialog or toasting.
		robotView.finishVoiceInput();
		robotView.hide();
		resumed = false;
		if (null != newsletterView) {
			newsletterView.stopRolling();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		robotView.stopVoiceInput();
		// A load that reported data while paused starts the home tab flow now.
		if (pendingRefresh) {
			selectHomeTab();
		}
		
		StatusBarUtil.setLightStatusBar(getActivity(), true);
		resumed = true;
		if (null != newsletterView) {
			newsletterView.startRolling();
		}
		// Reapplies the current load state without toasts; when no load is running and isLoading()
		// is false this starts a dialog load.
		applyLoadState(loadState, false);
	}
	
	/**
	 * Posts visibility changes for the go-to-top button on the message queue of the thread that
	 * builds it, initViews on the UI thread, holding the view weakly so a pending message does not
	 * keep a destroyed view alive.
	 */
	private static class GotoTopHandler extends Handler {
		private static final int SHOW_WHAT = 1;
		private static final int HIDE_WHAT = 2;
		private WeakReference<View> viewRef = null; 
		
		public GotoTopHandler(View view) {
			viewRef = new WeakReference<View>(view);
		}
		
		public void show() {
			// Clearing both message kinds first makes the latest call win: show then hide within
			// 370 ms leaves the button hidden.
			removeMessages(SHOW_WHAT);
			removeMessages(HIDE_WHAT);
			// The button appears 370 ms after the threshold is crossed, while hiding is immediate.
			sendEmptyMessageDelayed(SHOW_WHAT, 370);
		}
		
		public void hide() {
			removeMessages(SHOW_WHAT);
			removeMessages(HIDE_WHAT);
			sendEmptyMessage(HIDE_WHAT);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			View view = viewRef.get();
			// The view may already be collected after the fragment's view was destroyed; then the
			// message is ignored.
			if (null != view) {
				if (msg.what == SHOW_WHAT) {
					view.setVisibility(View.VISIBLE);
				} else if (msg.what == HIDE_WHAT) {
					view.setVisibility(View.GONE);
				}
			}
		}
	}
}
