/*
 * Shows one limited-quantity ("race") bank-point product fetched by an integer id from the intent,
 * with a buy button that counts down to the sale start. The BasicActivity hooks read the id, bind
 * the views and start the first fetch, and swipe-to-refresh fetches again. The shared callback
 * renders the product through showProduct, shows the invalid view, or shows a network-error toast.
 * productTask allows one request at a time. showProduct starts a Timer whose task decrements
 * remainTime every second on the UI thread until the button is enabled, and onDestroy cancels that
 * Timer.
 */
package com.melmevio.waka.page.bank.point;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.TimeUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.util.UrlJumpUtils;
import com.melmevio.waka.entities.json.bank.point.PointProductResp;
import com.melmevio.waka.entities.model.bank.point.PointProduct;
import com.melmevio.waka.netimpl.bank.point.PointProductTask;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.common.NetTask.NetTaskCallback;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SmallPointRaceDetailActivity extends BasicActivity {
    /**
     * Key used both by start, to store the id, and by parseIntent, to read it back.
     */
    private static final String EXTRA_DATA_ID = "INTENT_EXTRA_KEY_DATA_ID";

    private TextView buyButton;
    private ImageView logoView;
    private TextView nameView;
    private TextView pointView;
    private TextView priceView;
    private TextView detailView;
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private View invalidView;

    /**
     * The value -1 means "no id": it is the default when the extra is absent, and parseIntent
     * closes the page when it is still -1.
     */
    private int dataId = -1;
    /**
     * Null until the first successful load. The buy button checks it before reading the source
     * URL.
     */
    private PointProduct product;
    /**
     * Milliseconds left before the sale opens. It is set by showProduct and lowered by 1000 on
     * each countdown tick.
     */
    private long remainTime;
    /**
     * The Timer currently driving the countdown, if any. It is replaced on each load and cancelled
     * when the countdown ends or the page is destroyed.
     */
    private Timer countdownTimer = null;

    @Override
    public String getPageName() {
        return "SmallPointRaceDetailAct";
    }

    @Override
    public String getPageTitle() {
        // The product name is only added once a product has loaded, so a title built earlier
        // carries just the id.
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", dataId);
        if (product != null) {
            map.put("productName", product.getProductName());
        }
        return AnalyticsUtils.buildTitle("银行积分_小积分抢兑详情", map);
    }

    @Override
    protected void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            dataId = intent.getIntExtra(EXTRA_DATA_ID, -1);
        }
        // A missing extra, or a missing intent, leaves -1, and the page then closes with an error
        // toast instead of staying open without an id.
        if (dataId == -1) {
            ToastUtils.showToast(this, "数据信息错误，请刷新重试~", 0);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_point_race_detail;
    }

    @Override
    protected void findViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_point_race_detail_refresh);
        buyButton = (TextView) findViewById(R.id.activity_point_race_detail_btn);
        logoView = (ImageView) findViewById(R.id.activity_point_race_detail_logo);
        nameView = (TextView) findViewById(R.id.activity_point_race_detail_name);
        pointView = (TextView) findViewById(R.id.activity_point_race_detail_point);
        priceView = (TextView) findViewById(R.id.activity_point_race_detail_price);
        detailView = (TextView) findViewById(R.id.activity_point_race_detail_detail);
        contentView = findViewById(R.id.activity_point_race_detail_content);
        invalidView = findViewById(R.id.activity_point_race_detail_invalid);
    }

    @Override
    protected void initViews() {
        // Pull-to-refresh reuses fetchProduct, so a pull made while a request is still running
        // starts nothing new.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchProduct();
            }
        });
        findViewById(R.id.activity_point_race_detail_back).setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);

        // Draws the market price struck through, as a crossed-out reference price.
        priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Content stays hidden until showProduct has filled it, so no empty fields are ever
        // displayed.
        contentView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        fetchProduct();
    }

    /**
     * A null detail returns early, leaving the fields, the product and any running countdown
     * untouched.
     */
    private void showProduct(PointProduct detail) {
        if (detail == null) {
            return;
        }
        product = detail;

        ImageLoader.load(logoView, detail.getLogoUrl(), -1);
        nameView.setText(detail.getProductName());

        SpannableStringBuilder builder = new SpannableStringBuilder();
        Integer point = detail.getProductPoint();
        // Only a positive point count is shown. For 500, the digits "500" get the larger font size
        // and "积分" follows at normal size.
        if (point != null && point > 0) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_size_standard_1));
            builder.append(String.valueOf(point));
            // SPAN_INCLUSIVE_EXCLUSIVE keeps the span from growing over text appended at its end,
            // so the unit after the number stays unsized.
            builder.setSpan(sizeSpan, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append("积分");
        }
        // With null or non-positive points the builder is still empty, and the whole point row is
        // hidden.
        if (builder.length() > 0) {
            pointView.setVisibility(View.VISIBLE);
            pointView.setText(builder);
        } else {
            pointView.setVisibility(View.GONE);
        }

        Float marketPrice = detail.getMarketPrice();
        // A null or negative market price clears the text. Whole amounts drop the decimal, so 12.0
        // shows as "12元", while 12.5 stays "12.5元".
        if (marketPrice == null || marketPrice < 0) {
            priceView.setText(null);
        } else {
            if (marketPrice == marketPrice.intValue()) {
                priceView.setText(marketPrice.intValue() + "元");
            } else {
                priceView.setText(marketPrice + "元");
            }
        }

        String detailStr = detail.getDetail();
        if (TextUtils.isEmpty(detailStr)) {
            detailView.setText(null);
        } else {
            // The detail text is HTML and is rendered with its markup through Html.fromHtml.
            detailView.setText(Html.fromHtml(detailStr));
        }

        // Before the sale starts the button is disabled and counts down each second
        remainTime = detail.getRemainTime();
        if (remainTime > 0) {
            buyButton.setEnabled(false);
            buyButton.setText("即将开售:" + TimeUtils.formatCountdown(remainTime));
            // Each load cancels the previous Timer first, so a refresh during the countdown does
            // not leave two timers ticking.
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            countdownTimer = new Timer();
            countdownTask = createCountdownTask();
            // First tick after one second, then every second. For remainTime 3000 the ticks show
            // 2000, 1000 and then 0, and the fourth tick enables the button.
            countdownTimer.schedule(countdownTask, 1000L, 1000L);
        } else {
            buyButton.setText("立即抢购");
            buyButton.setEnabled(true);
        }
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Built when the page object is constructed. showProduct replaces it with a fresh task each
     * time it starts a Timer, because a TimerTask can only be scheduled once.
     */
    TimerTask countdownTask = createCountdownTask();

    private TimerTask createCountdownTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so remainTime and the button are only touched
                // inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remainTime > 0) {
                            remainTime -= 1000L;
                            buyButton.setText("即将开售:" + TimeUtils.formatCountdown(remainTime));
                        } else {
                            // Once remainTime is no longer positive the Timer stops itself and the
                            // button switches to its enabled buy state.
                            countdownTimer.cancel();
                            buyButton.setText("立即抢购");
                            buyButton.setEnabled(true);
                        }
                    }
                });
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, so no ticks try to update the button after the page is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The invalid view stays visible until the next request's onStart hides it.
     */
    public void showInvalid() {
        invalidView.setVisibility(View.VISIBLE);
    }

    /**
     * Non-null exactly while a request is in flight. Every terminal callback (success, failure,
     * error) sets it back to null.
     */
    private PointProductTask productTask = null;
    private NetTaskCallback<PointProductResp> productCallback = null;

    // Only one request runs at a time
    private void fetchProduct() {
        if (productTask == null) {
            productTask = new PointProductTask(createCallback(), dataId);
            productTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds the callback once and reuses that same instance for every PointProductTask this page
     * starts.
     */
    private NetTaskCallback<PointProductResp> createCallback() {
        if (productCallback == null) {
            productCallback = new NetTaskCallback<PointProductResp>() {
                @Override
                public void onStart(NetTask job) {
                    // Comparing against productTask makes the callback ignore events from any task
                    // that is no longer the current one.
                    if (job.equals(productTask)) {
                        try {
                            refreshLayout.setRefreshing(true);
                            invalidView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSuccess(NetTask job, PointProductResp resp) {
                    if (job.equals(productTask)) {
                        // Cleared before showProduct runs, so a later refresh can still start even
                        // if rendering throws.
                        productTask = null;
                        refreshLayout.setRefreshing(false);
                        try {
                            showProduct(resp.getPointProductDetail());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(NetTask job, PointProductResp resp) {
                    if (job.equals(productTask)) {
                        productTask = null;
                        refreshLayout.setRefreshing(false);
                        // A null response means no server answer and gives a network-error toast.
                        // A response flagged invalid shows the invalid view; any other failure
                        // only stops the spinner.
                        if (resp == null) {
                            try {
                                ToastUtils.showNetworkError(getBaseContext(), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (resp.isInvalid()) {
                                    showInvalid();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onError(NetTask job) {
                    if (job.equals(productTask)) {
                        productTask = null;
                        refreshLayout.setRefreshing(false);
                        try {
                            ToastUtils.showNetworkError(getBaseContext(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        return productCallback;
    }

    /**
     * The string that handleClick returns becomes the event name passed to AnalyticsClickListener.
     * Ids this page does not handle return "AnalyticsIgnore".
     */
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public Object getEventName(View view, int id) {
            return handleClick(view, id);
        }

        public String handleClick(View view, int id) {
            if (id == R.id.activity_point_race_detail_back) {
                finish();
                return "Back";
            } else if (id == R.id.activity_point_race_detail_btn) {
                // Before any product has loaded, the button only asks the user to pull to refresh.
                // Otherwise it opens the source URL, or tells the user to claim the item in the
                // bank's app when there is none.
                if (product == null) {
                    ToastUtils.showToast(getBaseContext(), "数据获取失败，请下啦刷新页面", 0);
                } else {
                    String sourceUrl = product.getSourceUrl();
                    if (TextUtils.isEmpty(sourceUrl)) {
                        ToastUtils.showToast(getBaseContext(), "请下载该商品银行APP进行领取", 0);
                    } else {
                        UrlJumpUtils.openUrl(getBaseContext(), sourceUrl);
                    }
                }
                return "RaceBuy";
            } else {
                return "AnalyticsIgnore";
            }
        }
    };

    public static void start(@NonNull Context context, Integer id) {
        // Rejects a null context, a null id and any id of 0 or less, so the page is never launched
        // without a usable id.
        if (context == null || id == null || id <= 0) {
            return;
        }
        Intent intent = new Intent(context, SmallPointRaceDetailActivity.class);
        intent.putExtra(EXTRA_DATA_ID, id);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
