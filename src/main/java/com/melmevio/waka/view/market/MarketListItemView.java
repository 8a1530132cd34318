/*
 * Renders one market row (image, name, highlighted shop and offer counts, address, distance, watch
 * count) and handles taps on it. bind fills the views from a Market, and setDetailPage switches
 * between two modes: list mode, where the whole row opens the detail screen and a watched badge
 * shows, and detail mode, where only the navigation area and the watch button respond. A watch tap
 * starts a WatchMarketTask off the main thread, and its shared callback updates the Market, hands
 * it to MarketNotifier and redraws. While attached, a local broadcast receiver applies
 * ACTION_MARKET_UPDATE changes for the same market id.
 */
package com.melmevio.waka.view.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.notify.MarketNotifier;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.ShopNavigator;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.market.MarketWatchResp;
import com.melmevio.waka.entities.model.market.Market;
import com.melmevio.waka.netimpl.market.WatchMarketTask;
import com.melmevio.waka.page.market.MarketDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class MarketListItemView extends ConstraintLayout {

    private SimpleDraweeView marketImage;
    private TextView nameText;
    private TextView shopInfoText;
    private TextView offersInfoText;
    private View watchedBadge;
    private TextView watchButton;
    private TextView addressText;
    private TextView distanceText;
    private TextView watchedCountText;

    /**
     * Currently bound market; null means the row is hidden and the watch and click paths skip or
     * guard against it.
     */
    private Market market;
    private int position;

    private AnalyticsClickListener analytics;

    //关注市场
    private boolean detailPage;
    private OnWatchChangeListener watchListener;
    /**
     * Non-null while a watch request is in flight: requestWatch ignores new calls until a callback
     * clears it, and callbacks compare against it to drop results of any other task.
     */
    private WatchMarketTask watchTask = null;
    private WatchMarketTask.WatchTaskListener watchCallback;

    /**
     * pageId and blockId go to the analytics listener; the XML constructors pass null for both, so
     * setPage has to supply them later.
     */
    public MarketListItemView(Context context, String pageId, String blockId) {
        super(context);
        init(context, pageId, blockId);
    }

    public MarketListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null, null);
    }

    public MarketListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null, null);
    }

    public MarketListItemView setPage(String pageId, String blockId) {
        analytics.setPageInfo(pageId, blockId);
        return this;
    }

    /**
     * init already wired the views for list mode (detailPage false), so listeners and watch
     * visibility are rebuilt here; the address gets two lines in detail mode and one in list mode.
     */
    public void setDetailPage(boolean detailPage, OnWatchChangeListener listener) {
        this.detailPage = detailPage;
        this.watchListener = listener;
        bindClickListeners();
        refreshWatchViews();
        if (detailPage) {
            addressText.setMaxLines(2);
        } else {
            addressText.setMaxLines(1);
        }
    }

    private void init(Context context, String pageId, String blockId) {
        // 10dp of horizontal padding, converted to pixels for the current density.
        int paddingH = DensityUtil.dpToPx(context, 10.0F);
        this.setPadding(paddingH, 0, paddingH, 0);

        // One listener serves every clickable target; handleClick acts on the view id and returns
        // the label for the click event, and getEventParams supplies its parameters.
        analytics = new AnalyticsClickListener(pageId, blockId) {

            @Override
            public Object handleClick(View v, int id) {
                Object itemId;
                if (id == R.id.item_search_market_distance_layout) {
                    itemId = "MarketItemAddress";
                    ShopNavigator.navigate(MarketListItemView.this.getContext(), market.getMarketFullName(), market.getLatitude(), market.getLongitude());
                } else if (id == R.id.item_search_market_watch_btn) {
                    // The wanted state is the opposite of the button's selected state, which
                    // updateWatchState keeps equal to market.isWatch().
                    boolean watch = !watchButton.isSelected();
                    requestWatch(watch);
                    // The button still shows the old state here because requestWatch only starts
                    // an async task, so tapping an unselected button starts a watch and logs
                    // "MarketItemWatch".
                    itemId = watchButton.isSelected() ? "MarketItemUnwatch" : "MarketItemWatch";
                } else {
                    // Any other id, including the whole row in list mode, opens the market's
                    // detail screen.
                    Context context = MarketListItemView.this.getContext();
                    if (context != null) {
                        MarketDetailActivity.start(context, market.getId());
                    }
                    itemId = new String[]{"Item", "MarketItem"};
                }
                return itemId;
            }

            @Override
            public Object getEventParams(View v, int id) {
                // No parameters when no market is bound; otherwise a single marketId entry, e.g.
                // id 42 gives {"marketId": "42"}.
                Map<String, String> params;
                if (market == null) {
                    params = null;
                } else {
                    params = new HashMap<>();
                    params.put("marketId", String.valueOf(market.getId()));
                }
                return params;
            }
        };

        // Inflating into this view attaches the layout's children, so the lookups below find them.
        View.inflate(context, R.layout.item_search_market, this);
        marketImage = findViewById(R.id.item_search_market_image);
        nameText = findViewById(R.id.item_search_market_name);
        shopInfoText = findViewById(R.id.item_search_market_shop_info);
        offersInfoText = findViewById(R.id.item_search_market_offers_info);
        watchedBadge = findViewById(R.id.item_search_market_watched);
        watchButton = findViewById(R.id.item_search_market_watch_btn);
        addressText = findViewById(R.id.item_search_market_address);
        distanceText = findViewById(R.id.item_search_market_distance);
        watchedCountText = findViewById(R.id.item_search_market_watched_count);

        // At this point detailPage is false and no market is bound, so the row starts in list mode
        // with the watch button hidden.
        bindClickListeners();
    }

    private void bindClickListeners() {
        // Detail mode: the row itself is made unclickable so only the distance area and the watch
        // button react.
        if (detailPage) {
            // 列表信息部分
            watchButton.setVisibility(VISIBLE);
            watchedBadge.setVisibility(GONE);

            setOnClickListener(null);
            setClickable(false);

            findViewById(R.id.item_search_market_distance_layout).setOnClickListener(analytics);
            watchButton.setOnClickListener(analytics);
        } else {
            // 列表信息部分
            watchButton.setVisibility(GONE);
            // The badge is set only when a market is bound; bind sets it later through
            // refreshWatchViews.
            if (market != null) {
                watchedBadge.setVisibility(market.isWatch() ? VISIBLE : GONE);
            }

            setOnClickListener(analytics);

            View v = findViewById(R.id.item_search_market_distance_layout);
            // The listener is cleared and clickable is turned off separately, since setting a
            // listener had made the view clickable.
            v.setOnClickListener(null);
            v.setClickable(false);
            watchButton.setOnClickListener(null);
            watchButton.setClickable(false);
        }
    }

    /**
     * A null market hides the row; returns this so calls can be chained.
     */
    public MarketListItemView bind(Market market, int position) {
        this.market = market;
        this.position = position;

        if (market == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);

            String imageUrl = market.getMarketImageUrl();
            // A null URL is replaced by an empty string before Uri.parse.
            marketImage.setImageURI(Uri.parse(imageUrl == null ? "" : imageUrl));
            nameText.setText(market.getMarketFullName());

            int redColor = getContext().getResources().getColor(R.color.standard_color_8);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Shop line: count "12" gives "覆盖12个商家" with "12" in the highlight colour; an empty
            // count gives "覆盖个商家" with no span.
            builder.append("覆盖");

            int start = builder.length();
            String count = market.getShopCount();
            if (!TextUtils.isEmpty(count)) {
                builder.append(market.getShopCount());
                int end = builder.length();
                builder.setSpan(new ForegroundColorSpan(redColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            builder.append("个商家");
            shopInfoText.setText(builder);
            // The builder is emptied and reused for the offers line, so start becomes 0 below.
            builder.clear();

            start = builder.length();
            count = market.getVoucherCount();
            if (!TextUtils.isEmpty(count)) {
                builder.append(market.getVoucherCount());
                int end = builder.length();
                builder.setSpan(new ForegroundColorSpan(redColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append("条信用卡优惠");
            String power = market.getPowerDesc();
            if (!TextUtils.isEmpty(power)) {
                // With voucher count "5" and power "8.5" the line reads "5条信用卡优惠，低至8.5折"; end is
                // taken before "折" is appended, so only "8.5" is coloured.
                builder.append("，低至");
                start = builder.length();
                builder.append(power);
                int end = builder.length();
                builder.append("折");
                builder.setSpan(new ForegroundColorSpan(redColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            offersInfoText.setText(builder);

            // Sets watch visibility for the current mode, then fills the watch count, button and
            // badge.
            refreshWatchViews();

            addressText.setText(market.getAddress());
            distanceText.setText(market.getDistanceDisplay());
        }

        return this;
    }

    /*******************************关注市场 start********************************/
    public void updateWatchState() {
        // Does nothing when no market is bound.
        if (market != null) {
            watchedCountText.setText(market.getWatchCount() + "人关注");
            final boolean isWatch = market.isWatch();
            // The selected flag is what the click handler reads to decide between watching and
            // unwatching.
            watchButton.setSelected(isWatch);
            if (isWatch) {
                // setTextSize(float) uses sp; the longer "已关注" label gets the smaller size.
                watchButton.setTextSize(12.0F); // sp
                watchButton.setText("已关注");
            } else {
                watchButton.setTextSize(15.0F); // sp
                watchButton.setText("关注");
            }
            // The badge is only used in list mode; detail mode keeps it hidden.
            if (!detailPage) {
                watchedBadge.setVisibility(market.isWatch() ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Both branches hide the badge first; in list mode updateWatchState then shows it again when
     * the market is watched.
     */
    public void refreshWatchViews() {
        if (detailPage) {
            watchedBadge.setVisibility(GONE);
            watchButton.setVisibility(View.VISIBLE);
        } else {
            watchedBadge.setVisibility(View.GONE);
            watchButton.setVisibility(View.GONE);
        }
        updateWatchState();
    }

    public void requestWatch(boolean watch) {
        // Ignored while a request is running or when no market is bound.
        if (watchTask == null && market != null) {
            watchTask = new WatchMarketTask(market.getId(), watch, getWatchCallback());
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // queueing behind them.
            watchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public WatchMarketTask.WatchTaskListener getWatchCallback() {
        // Created once and reused, so every task from this view reports to the same callback.
        if (watchCallback == null) {
            watchCallback = new WatchMarketTask.WatchTaskListener() {

                @Override
                public void onPreExecute(WatchMarketTask task) {
                    // Reports the intended state before the request finishes.
                    if (task.equals(watchTask) && watchListener != null) {
                        watchListener.onWatchStateChanged(task.isWatch());
                    }
                }

                @Override
                public void onSuccess(WatchMarketTask task, MarketWatchResp resp) {
                    // Only the current task is handled; watchTask is cleared first so a new
                    // request can start.
                    if (task.equals(watchTask)) {
                        watchTask = null;
                        if (market != null) {
                            // Stores the new state and the server's watch count, then notifies and
                            // redraws so this row and others stay consistent.
                            market.onWatchChange(task.isWatch(), resp.getWatchCount());
                            // 发送市场变化通知
                            MarketNotifier.notifyMarketChanged(market);

                            // 更新市场关注相关页面信息
                            refreshWatchViews();
                        }
                        if (watchListener != null) {
                            watchListener.onWatchFinished(task.isWatch(), true);
                        }
                    }
                }

                @Override
                public void onFailure(WatchMarketTask task, MarketWatchResp resp) {
                    if (task.equals(watchTask)) {
                        watchTask = null;
                        if (watchListener != null) {
                            // A toast appears only when there is no response object and a listener
                            // is set; with a response, only the listener is told.
                            if (resp == null) {
                                showWatchError(task.isWatch());
                            }
                            watchListener.onWatchFinished(task.isWatch(), false);
                        }
                    }
                }

                @Override
                public void onCancelled(WatchMarketTask task) {
                    if (task.equals(watchTask)) {
                        watchTask = null;
                        if (watchListener != null) {
                            // A cancelled request always shows the error toast when a listener is
                            // set.
                            showWatchError(task.isWatch());
                            watchListener.onWatchFinished(task.isWatch(), false);
                        }
                    }
                }

                // The message depends on whether the failed request was a watch or an unwatch.
                public void showWatchError(boolean watch) {
                    String toast;
                    if (watch) {
                        //noinspection HardCodedStringLiteral
                        toast = "关注失败，请重试~";
                    } else {
                        //noinspection HardCodedStringLiteral
                        toast = "取消关注失败，请重试~";
                    }
                    ToastUtils.show(getContext(), toast, Toast.LENGTH_SHORT);
                }
            };
        }
        return watchCallback;
    }
    /*******************************关注市场 end********************************/

    @Override
    protected void onAttachedToWindow() {
        // Registration here is paired with the unregister in onDetachedFromWindow, so updates
        // arrive only while the view is attached.
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MARKET_UPDATE");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(watchReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(watchReceiver);
    }

    /**
     * onWatchStateChanged fires when a request starts, with the intended state; onWatchFinished
     * fires when it ends, with the success flag.
     */
    public interface OnWatchChangeListener {

        void onWatchStateChanged(boolean watch);

        void onWatchFinished(boolean watch, boolean success);
    }

    BroadcastReceiver watchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A MARKET extra that is not a Market throws ClassCastException, which is printed
                // and ignored.
                Market m = (Market) intent.getSerializableExtra("MARKET");
                // Only applies when the id matches the bound market; the watch state and count are
                // copied into it and the views redrawn.
                if (m != null && market != null && m.getId() == market.getId()) {
                    market.onWatchChange(m.isWatch(), m.getWatchCount());
                    refreshWatchViews();
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    };
}
