/*
 * Shows a mixed list of Envelope, Exchange and CoinTask objects below headers added by the page,
 * and picks each row type from the item's class. setData replaces the items, and setMyCoin then
 * parses the coin balance and redraws everything, so the list and the balance take effect
 * together. bindExchange compares that balance with each prize's cost to choose between a done
 * button, an exchange button and a go-earn button. The Callback carries task and video events back
 * to the page.
 */
package com.melmevio.waka.page.coin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.entities.model.coin.CoinTask;
import com.melmevio.waka.entities.model.coin.Envelope;
import com.melmevio.waka.entities.model.coin.Exchange;
import com.melmevio.waka.page.coupon.IQYCouponDetailActivity;
import com.melmevio.waka.view.coin.EnvelopeItemView;
import com.melmevio.waka.view.sign.CoinTaskView;

import java.util.ArrayList;

/**
 * 咖豆星球的列表：“兑好礼”是咖豆红包和可兑换的奖品，“做任务”是咖豆任务。头部由页面加入
 */
public class CoinPlanetAdapter extends ConvenientRecyclerAdapter<ConvenientRecyclerAdapter.BaseViewHolder> {
    /**
     * Any item that is neither Envelope nor Exchange gets TYPE_TASK.
     */
    private static final int TYPE_ENVELOPE = 0;
    private static final int TYPE_EXCHANGE = 1;
    private static final int TYPE_TASK = 2;

    public interface Callback {
        /**
         * 咖豆不够兑换时去做任务
         */
        void onGotoTasks();

        /**
         * 看视频的任务
         */
        void onWatchVideo();
    }

    private Activity activity;
    private String pageName;
    private Callback callback;
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Coin balance as parsed by setMyCoin; it is 0 when the string cannot be parsed.
     */
    private double myCoin;

    public CoinPlanetAdapter(Activity activity, String pageName) {
        super(activity);
        this.activity = activity;
        this.pageName = pageName;
    }

    public CoinPlanetAdapter setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void addHeaderView(View view, boolean reset) {
        addHeader(view, reset);
    }

    public void setShowFooter(boolean show) {
        // Turns the base class's load-more footer on or off, with no load-more listener.
        enableLoadMore(show, null);
    }

    /**
     * items: Envelope, Exchange or CoinTask rows; myCoin decides which prizes can be exchanged.
     */
    public void setData(ArrayList<?> items, String myCoin) {
        // The list is cleared even when items is null, so null leaves an empty list.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // Parsing the balance also triggers the redraw, so no separate notify is needed here.
        setMyCoin(myCoin);
    }

    public void setMyCoin(String myCoin) {
        // Any parse failure, including a null or empty string, falls back to 0; for example "12.5"
        // gives 12.5, while "abc" gives 0 and leaves only prizes costing 0 or less exchangeable.
        try {
            this.myCoin = Double.parseDouble(myCoin);
        } catch (Exception e) {
            this.myCoin = 0;
        }
        refreshItems();
    }

    public void refreshItems() {
        // Redraws every row, so each exchange button follows the latest balance.
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        // Counts only the data items; views added through addHeaderView are not in items.
        return items.size();
    }

    @Override
    public int getDataItemCount() {
        return items.size();
    }

    @Override
    public int getDataItemType(int dataPosition) {
        Object item = items.get(dataPosition);
        if (item instanceof Envelope) {
            return TYPE_ENVELOPE;
        } else if (item instanceof Exchange) {
            return TYPE_EXCHANGE;
        }
        return TYPE_TASK;
    }

    @Override
    public BaseViewHolder createViewHolderForView(View view) {
        // Empty anonymous subclass; createDataViewHolder wraps every data row through here.
        return new BaseViewHolder(view) {
        };
    }

    @Override
    public BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ENVELOPE) {
            view = new EnvelopeItemView(activity, pageName, "Envelope");
        } else if (viewType == TYPE_EXCHANGE) {
            // Inflated with no parent, so the root's layout_ attributes are dropped and the params
            // set below apply.
            view = View.inflate(activity, R.layout.item_coin_exchange, null);
        } else {
            // The ad reward reaches the page only when a Callback has been set.
            view = new CoinTaskView(activity).setAnalyticsPage(pageName, "Task")
                    .setAdRewardListener(new CoinTaskView.AdRewardListener() {
                        @Override
                        public void onAdReward() {
                            if (callback != null) {
                                callback.onWatchVideo();
                            }
                        }
                    });
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return createViewHolderForView(view);
    }

    @Override
    public void bindDataViewHolder(BaseViewHolder holder, int position) {
        Object item = items.get(position);
        // Dispatches on the item's class; an item that is none of the three gets no bind call.
        if (item instanceof Envelope) {
            ((EnvelopeItemView) holder.itemView).bindEnvelope((Envelope) item);
        } else if (item instanceof Exchange) {
            bindExchange(holder.itemView, (Exchange) item);
        } else if (item instanceof CoinTask) {
            ((CoinTaskView) holder.itemView).bindTask((CoinTask) item);
        }
    }

    /**
     * An exchanged prize is done; one the coins are enough for opens its exchange, and
     * otherwise the row leads to the tasks.
     */
    private void bindExchange(View view, final Exchange exchange) {
        ImageLoader.load((ImageView) view.findViewById(R.id.item_coin_exchange_icon), exchange.getPrizeImage(), -1);
        ((TextView) view.findViewById(R.id.item_coin_exchange_name)).setText(exchange.getPrizeName());
        ((TextView) view.findViewById(R.id.item_coin_exchange_amount)).setText(exchange.getAmount() + "咖豆");
        TextView button = (TextView) view.findViewById(R.id.item_coin_exchange_btn);
        // Order matters: an exchanged prize shows as done even when the balance would cover it.
        // Example: with a balance of 100, a prize costing 80 opens the coupon detail, and one
        // costing 120 leads to the tasks.
        if (exchange.isDraw()) {
            button.setText("已兑换");
            button.setEnabled(false);
            // Clears any listener left by an earlier binding of this reused row.
            button.setOnClickListener(null);
        } else if (myCoin >= exchange.getAmountNum()) {
            button.setText("兑换");
            button.setEnabled(true);
            button.setOnClickListener(new AnalyticsClickListener(pageName, "Exchange") {
                @Override
                public Object handleClick(View v, int id) {
                    Intent intent = new Intent(activity, IQYCouponDetailActivity.class);
                    // The prize id is passed as an int parsed from the exchange's id string, with
                    // a draw id of 0.
                    intent.putExtra(IQYCouponDetailActivity.EXTRA_PRIZE_ID, Integer.parseInt(exchange.getId()));
                    intent.putExtra(IQYCouponDetailActivity.EXTRA_DRAW_ID, 0);
                    activity.startActivity(intent);
                    return "Exchange";
                }
            });
        } else {
            button.setText("去赚咖豆");
            button.setEnabled(true);
            // Uses the same listener event name as the exchange branch but returns "GotoTasks"
            // instead of "Exchange".
            button.setOnClickListener(new AnalyticsClickListener(pageName, "Exchange") {
                @Override
                public Object handleClick(View v, int id) {
                    if (callback != null) {
                        callback.onGotoTasks();
                    }
                    return "GotoTasks";
                }
            });
        }
    }
}
