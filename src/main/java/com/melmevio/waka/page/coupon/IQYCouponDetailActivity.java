/*
 * Shows one prize's exchange details and lets the user spend coins on it. initData reads prizeId
 * and drawId from the intent and starts NewerEnvelopeInfoTask; on success the callback stores
 * exchangeInfo, and renderDetail fills the views and decides whether the exchange button is
 * enabled. Tapping the button posts both ids through DrawExchangeTask. On a successful status the
 * page marks the prize as exchanged, redraws, reloads the details and opens the exchange result
 * web page. Each task is held in a field that blocks a second request of the same kind until its
 * callback clears it.
 */
package com.melmevio.waka.page.coupon;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.HostConfig;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.StatusResp;
import com.melmevio.waka.entities.json.coupon.NewerEnvelopeInfoResp;
import com.melmevio.waka.entities.model.coupon.NewerEnvelopeInfo;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.coupon.NewerEnvelopeInfoTask;
import com.melmevio.waka.webview.WebViewActivity;

import java.util.HashMap;

public class IQYCouponDetailActivity extends BasicActivity {
    /**
     * Int intent extras that default to 0 when absent; both are sent unchanged in the detail and
     * exchange requests.
     */
    public static final String EXTRA_PRIZE_ID = "EXTRA_PRIZE_ID";
    public static final String EXTRA_DRAW_ID = "EXTRA_DRAW_ID";

    private SwipeRefreshLayout refreshLayout;
    private View contentView;
    private TextView nameView;
    private TextView exchangeCoinView;
    private ImageView iconView;
    private TextView describeView;
    private TextView directionView;
    private TextView currentCoinView;
    private TextView exchangeButton;
    /**
     * Null until a detail load succeeds with data; renderDetail hides the content while it is
     * null.
     */
    private NewerEnvelopeInfo exchangeInfo;

    private int prizeId;
    private int drawId;

    @Override
    public String getPageName() {
        return "IQYCouponDetailAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("优惠券_爱奇艺优惠兑换", (HashMap) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_iqy_coupon_detail;
    }

    @Override
    protected void findViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_iqy_coupon_detail_refresh);

        contentView = findViewById(R.id.activity_iqy_coupon_detail_content);

        nameView = (TextView) findViewById(R.id.activity_iqy_coupon_name);
        exchangeCoinView = (TextView) findViewById(R.id.exchange_coin);
        iconView = (ImageView) findViewById(R.id.icon);
        describeView = (TextView) findViewById(R.id.describe);
        directionView = (TextView) findViewById(R.id.direction);
        currentCoinView = (TextView) findViewById(R.id.current_coin);
        exchangeButton = (TextView) findViewById(R.id.exchange_btn);
    }

    /**
     * The returned tag is "ToCoinTask" for the task button and "Exchange" for the exchange button.
     * Any other click, including back, returns "AnalyticsIgnore".
     */
    private AnalyticsClickListener analyticsListener = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public Object handleClick(View v, int id) {
            String ret = "AnalyticsIgnore";

            if (id == R.id.to_task_btn) {
                ActUtil.launch(IQYCouponDetailActivity.this, null, false, true);
                ret = "ToCoinTask";
            } else if (id == R.id.back) {
                finish();
            } else if (id == R.id.exchange_btn) {
                exchangePrize();
                ret = "Exchange";
            }
            return ret;
        }
    };
    @Override
    protected void initListeners() {
        exchangeButton.setOnClickListener(analyticsListener);

        findViewById(R.id.to_task_btn).setOnClickListener(analyticsListener);
        findViewById(R.id.back).setOnClickListener(analyticsListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetail();
            }
        });
    }

    @Override
    protected void initData() {
        prizeId = getIntent().getIntExtra(EXTRA_PRIZE_ID, 0);
        drawId = getIntent().getIntExtra(EXTRA_DRAW_ID, 0);

        loadDetail();
    }

    private void renderDetail() {
        // Also reached when a successful response carries no exchange info, since onSuccess stores
        // whatever the response holds.
        if (exchangeInfo == null) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);

            nameView.setText(exchangeInfo.getPrizeName());
            exchangeCoinView.setText(exchangeInfo.getExchangeAmount());
            ImageLoader.load(iconView, exchangeInfo.getPrizeImage(), -1);
            describeView.setText("预计5天可兑换");
            String direction = exchangeInfo.getPrizeDetail();
            // Strips opening paragraph tags and turns each closing tag into a newline, so
            // "<p>A</p><p>B</p>" shows as "A\nB\n".
            directionView.setText(direction == null ? "" : direction.replace("<p>", "").replace("</p>", "\n"));

            currentCoinView.setText(exchangeInfo.getTotalCoin());

            // isDraw true means the prize was already exchanged. canExchange then stays false, the
            // coin check is skipped and the button is disabled.
            boolean canExchange = !exchangeInfo.isDraw();
            if (canExchange) {
                exchangeButton.setText("咖豆兑换");
            } else {
                exchangeButton.setText("已兑换");
            }

            // The button is enabled only when the total coin count is at least the exchange
            // amount, e.g. 120 against 100. If either value can't be parsed, canExchange keeps the
            // value set from isDraw, so a prize not yet exchanged keeps an enabled button.
            try {
                if (canExchange) {
                    double coin = Double.parseDouble(exchangeInfo.getTotalCoin());
                    double needCoin = Double.parseDouble(exchangeInfo.getExchangeAmount());
                    canExchange = coin >= needCoin;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            exchangeButton.setEnabled(canExchange);
        }
    }

    private void loadDetail() {
        // Pull-to-refresh and the post-exchange reload are ignored while a detail request is still
        // running.
        if (detailTask == null) {
            detailTask = new NewerEnvelopeInfoTask(detailCallback, prizeId, drawId);
            detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private void exchangePrize() {
        // Repeated taps while an exchange request runs do nothing, so the same prize is not
        // submitted twice.
        if (exchangeTask == null) {
            exchangeTask = new DrawExchangeTask(prizeId, drawId, getExchangeCallback());
            exchangeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private NewerEnvelopeInfoTask detailTask = null;
    private NetTask.NetTaskCallback<NewerEnvelopeInfoResp> detailCallback = new NetTask.NetTaskCallback<NewerEnvelopeInfoResp>() {
        @Override
        public void onStart(NetTask task) {
            if (task.equals(detailTask)) {
                refreshLayout.setRefreshing(true);
            }
        }

        @Override
        public void onSuccess(NetTask task, NewerEnvelopeInfoResp result) {
            if (task.equals(detailTask)) {
                detailTask = null;
                refreshLayout.setRefreshing(false);
                // Replaces the previous info even with null, which hides the content in
                // renderDetail.
                exchangeInfo = result.getExchangeInfo();

                renderDetail();
            }
        }

        @Override
        public void onFailure(NetTask task, NewerEnvelopeInfoResp result) {
            if (task.equals(detailTask)) {
                detailTask = null;
                refreshLayout.setRefreshing(false);
                // The toast shows only when no response came back; a failure with a response just
                // stops the spinner and leaves the current content.
                if (isPageActive() && result == null) {
                    ToastUtils.show(IQYCouponDetailActivity.this, "数据获取失败，请下拉刷新重试~", Toast.LENGTH_SHORT);
                }

            }
        }

        @Override
        public void onError(NetTask task) {
            if (task.equals(detailTask)) {
                detailTask = null;
                refreshLayout.setRefreshing(false);
                if (isPageActive()) {
                    ToastUtils.show(IQYCouponDetailActivity.this, "数据获取失败，请下拉刷新重试~", Toast.LENGTH_SHORT);
                }
            }
        }
    };

    private NetTask<StatusResp> exchangeTask;
    private NetTask.NetTaskCallback<StatusResp> exchangeCallback;
    /**
     * Created on first use, after which the same instance is passed to every DrawExchangeTask.
     */
    public NetTask.NetTaskCallback<StatusResp> getExchangeCallback() {
        if (exchangeCallback == null) {
            exchangeCallback = new NetTask.NetTaskCallback<StatusResp>() {
                @Override
                public void onStart(NetTask task) {
                    // Shows the loading indicator; each completion branch below hides it again for
                    // the current exchange task.
                    showLoading(-1, false, false);
                }

                @Override
                public void onSuccess(NetTask task, StatusResp result) {
                    if (task.equals(exchangeTask)) {
                        exchangeTask = null;
                        hideLoading();

                        if (result.isSuccess()) {
                            // The local info is marked as exchanged and redrawn first, so the
                            // button turns disabled at once, before loadDetail brings fresh data
                            // from the server.
                            exchangeInfo.setDraw(true);
                            renderDetail();

                            // This reload is skipped if a detail request is already running.
                            loadDetail();
                            WebViewActivity.start((Context) IQYCouponDetailActivity.this, HostConfig.EXCHANGE_RESULT_URL, (String) null);
                        } else {
                            ToastUtils.show(getBaseContext(), "领取失败,请稍后重试~", Toast.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void onFailure(NetTask task, StatusResp result) {
                    if (task.equals(exchangeTask)) {
                        exchangeTask = null;
                        hideLoading();

                        // As with the detail load, a failure that carries a response closes the
                        // loading state without a toast.
                        if (isPageActive() && result == null) {
                            ToastUtils.show(getBaseContext(), "领取失败,请稍后重试~", Toast.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void onError(NetTask task) {
                    if (task.equals(exchangeTask)) {
                        exchangeTask = null;
                        hideLoading();

                        if (isPageActive()) {
                            ToastUtils.show(getBaseContext(), "领取失败,请稍后重试~", Toast.LENGTH_SHORT);
                        }
                    }
                }
            };
        }
        return exchangeCallback;
    }

    /**
     * Posts prizeId and drawId as JSON to the exchange endpoint and parses the reply as
     * StatusResp. Being static, it holds no implicit reference to the activity and reaches the
     * page only through its callback.
     */
    private static class DrawExchangeTask extends NetTask<StatusResp> {

        private int prizeId;
        private int drawId;

        public DrawExchangeTask(int prizeId, int drawId, NetTask.NetTaskCallback<StatusResp> commonCallback) {
            super(commonCallback, true, "api/act/new/envelope/exchange", AppRequest.HttpMethod.post);

            this.prizeId = prizeId;
            this.drawId = drawId;
        }

        @Override
        protected boolean fillParams() {
            // Ids are sent as strings, so prizeId 12 goes out as "12".
            request.putJsonParam("prizeId", String.valueOf(prizeId));
            request.putJsonParam("drawId", String.valueOf(drawId));
            return true;
        }

        @Override
        protected Class<StatusResp> getResultClass() {
            return StatusResp.class;
        }
    }
}
