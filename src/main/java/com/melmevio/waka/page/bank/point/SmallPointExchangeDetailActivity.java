/*
 * Loads and shows one bank-point exchange product, identified by an integer id passed in the
 * launching intent. The BasicActivity hooks read the id, bind the views and start the first fetch.
 * Swipe-to-refresh fetches again through the same path. The shared callback then fills the views
 * through showProduct, shows the invalid view, or shows a network-error toast. The productTask
 * field is the shared state that allows only one request at a time, and the exchange button sends
 * the user to the product's source URL when one is present.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.util.UrlJumpUtils;
import com.melmevio.waka.entities.json.bank.point.PointProductResp;
import com.melmevio.waka.entities.model.bank.point.PointProduct;
import com.melmevio.waka.netimpl.bank.point.PointProductTask;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.common.NetTask.NetTaskCallback;
import com.melmevio.waka.view.bank.point.PointPriceFormatter;

import java.util.HashMap;

public class SmallPointExchangeDetailActivity extends BasicActivity {
    /**
     * Key used both by start, to store the id, and by parseIntent, to read it back.
     */
    private static final String EXTRA_DATA_ID = "INTENT_EXTRA_KEY_DATA_ID";

    private TextView btnExchange;
    private ImageView productImage;
    private TextView nameView;
    private TextView pointPriceView;
    private TextView marketPriceView;
    private TextView periodView;
    private TextView detailView;
    private View contentView;
    private View invalidView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The value -1 means "no id": it is the default when the extra is absent, and parseIntent
     * closes the page when it is still -1.
     */
    private int dataId = -1;
    /**
     * Null until the first successful load. It feeds the analytics title and the exchange button's
     * URL.
     */
    private PointProduct product;

    @Override
    public String getPageName() {
        return "SmallPointExchangeDetailAct";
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
        return AnalyticsUtils.buildTitle("银行积分_小积分兑换详情", map);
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
        return R.layout.activity_small_point_detail;
    }

    @Override
    protected void findViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_small_point_detail_refresh);
        btnExchange = (TextView) findViewById(R.id.activity_small_point_detail_btn);
        productImage = (ImageView) findViewById(R.id.activity_small_point_detail_image);
        nameView = (TextView) findViewById(R.id.activity_small_point_detail_name);
        periodView = (TextView) findViewById(R.id.activity_small_point_detail_period);
        pointPriceView = (TextView) findViewById(R.id.activity_small_point_detail_point_price);
        marketPriceView = (TextView) findViewById(R.id.activity_small_point_detail_market_price);
        detailView = (TextView) findViewById(R.id.activity_small_point_detail_detail);
        contentView = findViewById(R.id.activity_small_point_detail_content);
        invalidView = findViewById(R.id.activity_small_point_detail_invalid);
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
        findViewById(R.id.activity_small_point_detail_back).setOnClickListener(clickListener);
        btnExchange.setOnClickListener(clickListener);

        // Draws the market price struck through, as a crossed-out reference price.
        marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Content stays hidden until showProduct has filled it, so no empty fields are ever
        // displayed.
        contentView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        fetchProduct();
    }

    /**
     * A null detail returns early, leaving the fields and the product field as they were.
     */
    private void showProduct(PointProduct detail) {
        if (detail == null) {
            return;
        }
        product = detail;

        ImageLoader.load(productImage, detail.getProductUrl(), -1);
        nameView.setText(detail.getProductName());

        Integer point = detail.getProductPoint();
        Float price = detail.getProductPrice();
        // Point and price are passed as boxed values that may be null, and PointPriceFormatter
        // builds the combined text.
        pointPriceView.setText(PointPriceFormatter.format(getResources(), point, price));

        String beginTime = detail.getBeginTime();
        String endTime = detail.getEndTime();
        // The row is hidden only when both ends are empty. A missing end shows as "--" and a
        // missing start as nothing: begin "A" with no end gives "A至--", and an empty begin with
        // end "B" gives "至B".
        if (TextUtils.isEmpty(beginTime) && TextUtils.isEmpty(endTime)) {
            periodView.setVisibility(View.GONE);
        } else {
            periodView.setVisibility(View.VISIBLE);

            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(beginTime)) {
                builder.append(beginTime);
            }
            builder.append("至");
            if (!TextUtils.isEmpty(endTime)) {
                builder.append(endTime);
            } else {
                builder.append("--");
            }

            periodView.setText(builder.toString());
        }

        Float marketPrice = detail.getMarketPrice();
        // A null or negative market price clears the text. Whole amounts drop the decimal, so 12.0
        // shows as "12元" after the label, while 12.5 stays "12.5元".
        if (marketPrice == null || marketPrice < 0) {
            marketPriceView.setText(null);
        } else {
            if (marketPrice == marketPrice.intValue()) {
                marketPriceView.setText("市场价：" + marketPrice.intValue() + "元");
            } else {
                marketPriceView.setText("市场价：" + marketPrice + "元");
            }
        }

        String detailStr = detail.getDetail();
        if (TextUtils.isEmpty(detailStr)) {
            detailView.setText(null);
        } else {
            // The detail text is HTML and is rendered with its markup through Html.fromHtml.
            detailView.setText(Html.fromHtml(detailStr));
        }
        contentView.setVisibility(View.VISIBLE);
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
            if (id == R.id.activity_small_point_detail_back) {
                finish();
                return "Back";
            } else if (id == R.id.activity_small_point_detail_btn) {
                // Opens the product's source URL when there is one, otherwise shows a toast
                // telling the user to claim the item in the bank's own app.
                String sourceUrl = product.getSourceUrl();
                if (TextUtils.isEmpty(sourceUrl)) {
                    ToastUtils.showToast(getBaseContext(), "请下载该商品银行APP进行领取", 0);
                } else {
                    UrlJumpUtils.openUrl(getBaseContext(), sourceUrl);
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
        Intent intent = new Intent(context, SmallPointExchangeDetailActivity.class);
        intent.putExtra(EXTRA_DATA_ID, id);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
