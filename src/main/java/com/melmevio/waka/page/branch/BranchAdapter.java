package com.melmevio.waka.page.branch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.view.branch.BranchViewUtil;
import com.melmevio.waka.view.branch.item.BranchItemBinder;
import com.melmevio.waka.view.newsletter.NewsletterView;
import com.melmevio.waka.view.newsletter.NewsletterViewUtil;

import java.util.ArrayList;

public class BranchAdapter extends ConvenientRecyclerAdapter {

    private static final String LOG_TAG = "BranchAdapter";

    /**
     * The view types are offsets. A branch maps to 3 + style, so styles 0 to 2 give 3 to 5. A
     * newsletter maps to 9 + style, so styles 0 to 4 give 9 to 13. The state views are 7 and 8, the
     * types a ViewFactory builds. Any other value gets no holder.
     */
    private static final int TYPE_SPECIAL = 1;      // 特色支行 view
    private static final int TYPE_FIXED_VIEW = 2;   // 固定插入的 view
    private static final int TYPE_BRANCH = 3;       // 支行的普通显示 view
    private static final int TYPE_LOADING_VIEW = 7; // 加载中 view
    private static final int TYPE_FAILED_VIEW = 8;  // 加载失败 view
    private static final int TYPE_NEWS = 9;         // 资讯 view

    /**
     * setStateView's states, each shown as the only item, by the view the ViewFactory builds.
     */
    public static final String LOADING_VIEW = "loadingView";
    public static final String FAILED_VIEW = "failedView";

    /**
     * Placeholder item for the fixed view. It is matched with equals, so it must stay distinct
     * from every Branch.
     */
    private static String bankListMarker = "banksView";

    private boolean specialFirst;

    private View fixedView;
    private int fixedViewPosition;
    private Context context2;
    private ArrayList<Object> items;

    private int viewMode;

    private ViewFactory viewFactory;
    private NewsletterAdapter.AdapterCallback adapterCallback;
    private NewsletterAdapter.ListLoadListener listLoadListener;
    /**
     * While a state view shows (setLoading(true)), the load-more footer is hidden; the list the
     * footer follows (setFooterList) ends that, and an empty one keeps the footer hidden.
     */
    private boolean loading;
    private ArrayList<?> footerList;

    /**
     * The load-more footer keeps the listener of the first enableLoadMore, so every switch hands
     * over this one, which calls the footer callbacks set at the time.
     */
    private final LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public void onLoadMoreClick() {
            if (adapterCallback != null) {
                adapterCallback.onLoadMore();
            }
        }

        @Override
        public void onReachEnd() {
            if (listLoadListener != null) {
                listLoadListener.onLoadMore();
            }
        }
    };

    public BranchAdapter(Context ctx, int viewMode) {
        super(ctx);
        context2 = ctx;
        this.viewMode = viewMode;
        items = new ArrayList<>();
    }

    /**
     * For the later pages, which name themselves; their rows are not counted by source.
     */
    public BranchAdapter(Context ctx, String pageName) {
        this(ctx, 0);
    }

    @Override
    public ConvenientRecyclerAdapter.BaseViewHolder createViewHolderForView(View v) {
        return createHolder(v);
    }

    public BranchAdapter setFixedView(View view, int position) {
        fixedView = view;
        fixedViewPosition = position;
        return this;
    }

    /**
     * Non-Branch items such as the marker bind nothing, because the fixed view is already
     * complete.
     */
    public void bindHolder(BranchViewHolder holder, int pos) {
        if (pos >= 0 && pos < getDataItemCount()) {
            Object item = items.get(pos);
            if (item instanceof Branch) {
                holder.bindBranch((Branch) item, pos);
            }
        } else {
            Logger.error(LOG_TAG, "onBindDataViewHolder>> Index Out Of Bounds");
        }

    }

    /**
     * The marker is considered only while the list held fewer items than fixedViewPosition before
     * this append. Example: position 5 with 3 items, then 4 appended, gives 7 items and the marker
     * goes in at index 5, for 8 in total. If 5 are reached exactly, it goes at the end; below 5 it
     * waits for a later append.
     */
    public void appendBranches(ArrayList<Branch> branches, boolean refresh) {
        int itemsSize = items.size();
        if (branches != null && branches.size() > 0) {
            items.addAll(branches);
        }

        if (fixedView != null && itemsSize < fixedViewPosition) {
            if (items.size() == fixedViewPosition) {
                items.add(bankListMarker);
            } else if (items.size() > fixedViewPosition) {
                items.add(fixedViewPosition, bankListMarker);
            }
        }

        refreshData(refresh);
    }

    public void setBranches(ArrayList<Branch> branches, boolean specialFirst, boolean refresh) {
        items.clear();

        this.specialFirst = specialFirst;

        if (branches != null && branches.size() > 0) {
            items.addAll(branches);
        }

        // Same placement as in appendBranches. If the list is shorter than the position, there is
        // no marker until an append reaches it.
        if (fixedView != null && fixedViewPosition >= 0) {
            if (items.size() == fixedViewPosition) {
                items.add(bankListMarker);
            } else if (items.size() > fixedViewPosition) {
                items.add(fixedViewPosition, bankListMarker);
            }
        }

        refreshData(refresh);
    }

    /**
     * Replaces the items with data, which may hold other models than Branch. Null clears them.
     */
    public void setData(ArrayList<?> data, boolean hasMore) {
        items.clear();
        appendData(data, hasMore);
    }

    public void appendData(ArrayList<?> data, boolean hasMore) {
        if (data != null) {
            items.addAll(data);
        }
        refreshData(hasMore);
    }

    /**
     * Empties the list, and drops the headers too when clearHeader is set.
     */
    public void clearData(boolean clearHeader) {
        items.clear();
        if (clearHeader) {
            removeHeaders();
        }
        refreshAll();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        enableLoadMore(enabled, loadMoreListener);
    }

    /**
     * The load-more footer, its clicks going to the callback
     */
    public void setAdapterCallback(boolean enabled, NewsletterAdapter.AdapterCallback callback) {
        adapterCallback = callback;
        setLoadMoreEnabled(enabled);
    }

    /**
     * Whether reaching the end of the list asks the listener for more
     */
    public void setLoadListener(boolean enabled, NewsletterAdapter.ListLoadListener listener) {
        listLoadListener = enabled ? listener : null;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setFooterList(ArrayList<?> list) {
        loading = false;
        footerList = list;
    }

    @Override
    public void refreshLoadMoreView() {
        if (loading || (footerList != null && footerList.isEmpty())) {
            updateLoadMoreView(View.INVISIBLE);
        } else {
            super.refreshLoadMoreView();
        }
    }

    public void setViewFactory(ViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }

    /**
     * Shows only the state's view (LOADING_VIEW or FAILED_VIEW) in place of the items.
     */
    public void setStateView(String state, boolean hasMore) {
        items.clear();
        items.add(state);
        refreshData(hasMore);
    }

    @Override
    public int getDataItemType(int pos) {
        int itemType = 0;

        Object item = items.get(pos);

        if (item instanceof Branch) {
            Branch branch = (Branch) item;

            // Only the first item gets the special layout, and only when specialFirst is false and
            // the style is 1.
            if (branch.isSpecial() && pos == 0 && !specialFirst && branch.getStyle() == 1) {  // 特色支行
                itemType = TYPE_SPECIAL;

            } else {
                if (branch.isNews() && branch.getNewsVo() != null) {
                    itemType = TYPE_NEWS + branch.getNewsVo().getStyle();
                } else {
                    itemType = TYPE_BRANCH + branch.getStyle();
                }
            }

        } else {
            if (item.equals(bankListMarker)) {
                itemType = TYPE_FIXED_VIEW;
            } else if (item.equals(LOADING_VIEW)) {
                itemType = TYPE_LOADING_VIEW;
            } else if (item.equals(FAILED_VIEW)) {
                itemType = TYPE_FAILED_VIEW;
            }
        }

        // An item that is neither a Branch nor the marker keeps type 0, for which createItemHolder
        // returns null.
        return itemType;
    }

    @Override
    public ConvenientRecyclerAdapter.BaseViewHolder createDataViewHolder(ViewGroup vg, int viewType) {
        return createItemHolder(vg, viewType);
    }

    public BranchViewHolder createHolder(View v) {
        return new BranchViewHolder(v);
    }

    @Override
    public void bindDataViewHolder(ConvenientRecyclerAdapter.BaseViewHolder holder, int pos) {
        bindHolder((BranchViewHolder) holder, pos);
    }

    public BranchViewHolder createItemHolder(ViewGroup vg, int viewType) {
        View v = null;
        if (viewType == TYPE_SPECIAL) {
            v = (View) BranchViewUtil.createFeatureItem(context2, true, viewType - TYPE_BRANCH, viewMode);
        } else if (viewType >= TYPE_NEWS && viewType <= TYPE_NEWS + 4) {
            v = (View) NewsletterViewUtil.create(context2, viewType - TYPE_NEWS, true);
        } else if (viewType >= TYPE_BRANCH && viewType <= TYPE_BRANCH + 2) {
            v = (View) BranchViewUtil.createFeatureItem(context2, false, viewType - TYPE_BRANCH, viewMode);
        } else if (viewType == TYPE_FIXED_VIEW) {
            // The same fixed View instance is returned for every holder of this type.
            v = fixedView;
        } else if ((viewType == TYPE_LOADING_VIEW || viewType == TYPE_FAILED_VIEW) && viewFactory != null) {
            v = viewFactory.createView(viewType);
        }

        if (v != null) {
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BranchViewHolder(v);
        }
        return null;
    }

    @Override
    public int getDataItemCount() {
        return items.size();
    }

    /**
     * 由页面生成某些 viewType 的 item view（例如加载中、加载失败）
     */
    public interface ViewFactory {
        View createView(int viewType);
    }

    public static class BranchViewHolder extends ConvenientRecyclerAdapter.BaseViewHolder {
        View view;

        public BranchViewHolder(View v) {
            super(v);
            view = v;
        }

        public void bindBranch(Branch branch, int pos) {
            if (view instanceof BranchItemBinder) {
                ((BranchItemBinder) view).bind(branch, pos);
            } else if (view instanceof NewsletterView) {
                ((NewsletterView) view).setNewsletter(branch.getNewsVo());
            }
        }
    }

}
