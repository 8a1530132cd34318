package com.melmevio.waka.page.branch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.entities.model.bank.point.PointMall;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.card.CreditCard;
import com.melmevio.waka.entities.model.market.Market;
import com.melmevio.waka.entities.model.market.RankMarket;
import com.melmevio.waka.entities.model.newsletter.Newsletter;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.view.bank.point.PointMallItemView;
import com.melmevio.waka.view.branch.BranchViewUtil;
import com.melmevio.waka.view.branch.item.BranchItemBinder;
import com.melmevio.waka.view.card.CreditCardItemView;
import com.melmevio.waka.view.market.MarketListItemView;
import com.melmevio.waka.view.market.RankMarketListItemView;
import com.melmevio.waka.view.newsletter.NewsletterView;
import com.melmevio.waka.view.newsletter.NewsletterViewUtil;

import com.melmevio.waka.entities.model.supply.SupplyData;

import java.util.ArrayList;

public class BranchAdapter extends ConvenientRecyclerAdapter {

    private static final String LOG_TAG = "BranchAdapter";

    /**
     * The view types are offsets. A branch maps to 3 + style, so styles 0 to 2 give 3 to 5. A
     * newsletter (a Branch's news or a Newsletter item) maps to 9 + style, so styles 0 to 4 give 9
     * to 13. The state views are 7 and 8, the types a ViewFactory builds. A card is 6, a point mall
     * 14, a title item 15, a market 16 and a ranked market 17. Any other value gets no holder.
     */
    private static final int TYPE_SPECIAL = 1;      // 特色支行 view
    private static final int TYPE_FIXED_VIEW = 2;   // 固定插入的 view
    private static final int TYPE_BRANCH = 3;       // 支行的普通显示 view
    private static final int TYPE_CARD = 6;         // 信用卡 view
    private static final int TYPE_LOADING_VIEW = 7; // 加载中 view
    private static final int TYPE_FAILED_VIEW = 8;  // 加载失败 view
    private static final int TYPE_NEWS = 9;         // 资讯 view
    private static final int TYPE_MALL = 20;        // 积分商城商品 view
    private static final int TYPE_TITLE = 21;       // 标题 view
    private static final int TYPE_MARKET = 22;      // 商场 view
    private static final int TYPE_RANK_MARKET = 23; // 榜单商场 view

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
    private String pageName;
    /**
     * Cards show their rank icon (the top three) when set, as the card lists do.
     */
    protected boolean showCardRank = false;
    /**
     * In a staggered grid, every row but a point mall takes the whole width.
     */
    private boolean gridMode = false;
    /**
     * While the list is empty (setEmpty), the load-more footer stays hidden.
     */
    private boolean empty = false;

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
     * over this one, which calls the footer callbacks set at the time: a tap on the footer (after
     * a failure) is the callback's retry, and reaching the end loads more through the list's
     * listener, or the callback when there is none.
     */
    private final LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public void onLoadMoreClick() {
            if (adapterCallback != null) {
                adapterCallback.onRetry();
            }
        }

        @Override
        public void onReachEnd() {
            if (listLoadListener != null) {
                listLoadListener.onLoadMore();
            } else if (adapterCallback != null) {
                adapterCallback.onLoadMore();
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
        this.pageName = pageName;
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
            } else if (item instanceof CreditCard) {
                ((CreditCardItemView) holder.view).setCard((CreditCard) item, pos);
            } else if (item instanceof PointMall) {
                ((PointMallItemView) holder.view).bindData((PointMall) item);
            } else if (item instanceof Newsletter) {
                ((NewsletterView) holder.view).setNewsletter((Newsletter) item);
            } else if (item instanceof TitleItem) {
                ((TextView) holder.view.findViewById(R.id.item_branch_adapter_title)).setText(((TitleItem) item).title);
            } else if (item instanceof RankMarket) {
                ((RankMarketListItemView) holder.view).bindMarket((RankMarket) item, pos);
            } else if (item instanceof Market) {
                ((MarketListItemView) holder.view).bind((Market) item, pos);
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

    /**
     * The items as shown, the list itself
     */
    public ArrayList<Object> getData() {
        return items;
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

    /**
     * The cards of a bank or a card list replace the items.
     */
    public void setCards(ArrayList<CreditCard> cards, boolean hasMore) {
        setData(cards, hasMore);
    }

    /**
     * A page of point malls replaces the items, and paging, switched off while the page loaded,
     * goes on.
     */
    public void setMalls(ArrayList<PointMall> malls, boolean hasMore) {
        setLoadMoreEnabled(true);
        setData(malls, hasMore);
    }

    public void addMalls(ArrayList<PointMall> malls, boolean hasMore) {
        appendData(malls, hasMore);
    }

    public void appendNewsletters(ArrayList<Newsletter> newsletters, boolean hasMore) {
        appendData(newsletters, hasMore);
    }

    /**
     * Adds one item, such as a title item, after the others.
     */
    public void addItem(Object item) {
        items.add(item);
        refreshAll();
    }

    /**
     * A title row over the items that follow it; a null title shows the default one.
     */
    public static Object createTitleItem(String title) {
        return new TitleItem(title == null ? "相关资讯" : title);
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    /**
     * Shows or hides the load-more footer until the list is refreshed.
     */
    public void setFooterVisible(boolean visible) {
        updateLoadMoreView(visible ? View.VISIBLE : View.INVISIBLE);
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
    public void setListLoadListener(boolean enabled, NewsletterAdapter.ListLoadListener listener) {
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
        if (loading || empty || (footerList != null && footerList.isEmpty())) {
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

    /**
     * showHint's hints: EMPTY shows the FAILED_VIEW (a tap on it reloads), LOADING the LOADING_VIEW.
     */
    public static final String EMPTY = "empty";
    public static final String LOADING = "loading";

    /**
     * 0 until a hint or data is first shown; the home page loads its first page only in state 0.
     */
    private int state = 0;
    private SupplyCallback supplyCallback;

    /**
     * Supply data (a category's branches and news shown before its list) reported by the page.
     */
    public interface SupplyCallback {
        boolean onSupplyLoaded(SupplyData supplyData);
    }

    public void setSupplyConfig(boolean enabled, String param, SupplyCallback callback) {
        supplyCallback = enabled ? callback : null;
    }

    public int getState() {
        return state;
    }

    public void showHint(String hint, boolean hasMore) {
        state = 1;
        setStateView(LOADING.equals(hint) ? LOADING_VIEW : FAILED_VIEW, hasMore);
    }

    /**
     * The supply's branches and news come first, then the data.
     */
    public void setData(ArrayList<Object> data, SupplyData supplyData, boolean hasMore) {
        state = 2;
        items.clear();
        if (supplyData != null) {
            if (supplyData.getBranches() != null) {
                items.addAll(supplyData.getBranches());
            }
            if (supplyData.getNewsletters() != null) {
                items.addAll(supplyData.getNewsletters());
            }
        }
        appendData(data, hasMore);
    }

    public void addData(ArrayList<?> data, boolean hasMore) {
        loading = false;
        appendData(data, hasMore);
    }

    public void showLoadMore() {
        loading = false;
        refreshLoadMoreView();
    }

    public void removeLoadMore() {
        loading = false;
        setFooterVisible(false);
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

        } else if (item instanceof CreditCard) {
            itemType = TYPE_CARD;
        } else if (item instanceof PointMall) {
            itemType = TYPE_MALL;
        } else if (item instanceof Newsletter) {
            itemType = TYPE_NEWS + ((Newsletter) item).getStyle();
        } else if (item instanceof TitleItem) {
            itemType = TYPE_TITLE;
        } else if (item instanceof RankMarket) {
            itemType = TYPE_RANK_MARKET;
        } else if (item instanceof Market) {
            itemType = TYPE_MARKET;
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
        } else if (viewType >= TYPE_NEWS && viewType < TYPE_MALL) {
            v = (View) NewsletterViewUtil.create(context2, viewType - TYPE_NEWS, true);
        } else if (viewType >= TYPE_BRANCH && viewType <= TYPE_BRANCH + 2) {
            v = (View) BranchViewUtil.createFeatureItem(context2, false, viewType - TYPE_BRANCH, viewMode);
        } else if (viewType == TYPE_FIXED_VIEW) {
            // The same fixed View instance is returned for every holder of this type.
            v = fixedView;
        } else if ((viewType == TYPE_LOADING_VIEW || viewType == TYPE_FAILED_VIEW) && viewFactory != null) {
            v = viewFactory.createView(viewType);
        } else if (viewType == TYPE_CARD) {
            v = new CreditCardItemView(context2, showCardRank, pageName, "CardItem");
        } else if (viewType == TYPE_MALL) {
            v = new PointMallItemView(context2).setPageInfo(pageName, "PointMall");
        } else if (viewType == TYPE_TITLE) {
            v = View.inflate(context2, R.layout.item_branch_adapter_title, null);
        } else if (viewType == TYPE_MARKET) {
            v = new MarketListItemView(context2, pageName, "MarketItem");
        } else if (viewType == TYPE_RANK_MARKET) {
            v = new RankMarketListItemView(context2, pageName, "RankMarketItem");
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

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (gridMode && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(!(holder.itemView instanceof PointMallItemView));
        }
    }

    private static class TitleItem {
        final String title;

        TitleItem(String title) {
            this.title = title;
        }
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
