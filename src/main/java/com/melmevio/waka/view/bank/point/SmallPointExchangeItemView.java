/*
 * Renders one small point-exchange product tile with its image, name, point price and bank, and
 * opens that product's detail page when tapped. initView inflates the layout and caches the child
 * views. bindData fills them from a PointProduct and keeps that model for the click listener. The
 * listener reads the product id both to start the detail screen and to build the analytics
 * parameters.
 */
package com.melmevio.waka.view.bank.point;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.AppUtils;
import com.melmevio.waka.entities.model.bank.point.PointProduct;
import com.melmevio.waka.page.bank.point.SmallPointExchangeDetailActivity;

import java.util.HashMap;

public class SmallPointExchangeItemView extends ConstraintLayout {
    private ImageView imageView;
    private TextView nameView;
    private TextView pointPriceView;
    private View bankLayout;
    private ImageView bankIconView;
    private TextView bankNameView;

    /**
     * Set only when bindData gets a non-null product; the click listener reads its id.
     */
    private PointProduct product;

    /**
     * Attached to the whole tile in initView, so a tap anywhere on it lands here.
     */
    private AnalyticsClickListener clickTracker = new AnalyticsClickListener(null, null) {
        @Override
        public String getEventName(View view, int index) {
            // The detail screen is started from within the event-name callback.
            SmallPointExchangeDetailActivity.start(getContext(), product.getId());
            return "SmallPointExchangeItemView";
        }

        @Override
        public Object getEventParams(View view, int index) {
            HashMap<String, String> eventPs = new HashMap<>();
            // The single event parameter is the product id as a string.
            eventPs.put("", String.valueOf(product.getId()));
            return eventPs;
        }
    };

    public SmallPointExchangeItemView(Context context) {
        super(context);
        initView(context);
    }

    public SmallPointExchangeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmallPointExchangeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundResource(R.color.standard_color_0);
        setOnClickListener(clickTracker);
        View.inflate(context, R.layout.item_small_point_exchange, this);

        imageView = (ImageView) findViewById(R.id.item_small_point_exchange_image);
        nameView = (TextView) findViewById(R.id.item_small_point_exchange_name);
        pointPriceView = (TextView) findViewById(R.id.item_small_point_exchange_point_price);
        bankLayout = findViewById(R.id.item_small_point_exchange_bank_layout);
        bankIconView = (ImageView) findViewById(R.id.item_small_point_exchange_bank_icon);
        bankNameView = (TextView) findViewById(R.id.item_small_point_exchange_bank_name);
    }

    public SmallPointExchangeItemView setPageInfo(String pageName, String block) {
        clickTracker.setPageInfo(pageName, block);
        return this;
    }

    public void bindData(PointProduct product) {
        // A null product hides the tile and keeps the previously stored product.
        if (product == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        this.product = product;
        nameView.setText(product.getProductName());

        ImageLoader.load(imageView, product.getProductUrl(), -1);
        // The formatter output is set directly, so unlike PointMallItemView this view stays
        // visible even when the formatter returns null.
        pointPriceView.setText(PointPriceFormatter.format(getResources(), product.getProductPoint(), product.getProductPrice()));

        String bankCode = product.getBankCode();
        String bankName = product.getBankShortName();
        // Without a bank code the whole bank row is hidden, because the logo URL is built from the
        // code.
        if (TextUtils.isEmpty(bankCode)) {
            bankLayout.setVisibility(GONE);
        } else {
            bankLayout.setVisibility(VISIBLE);
            ImageLoader.load(bankIconView, AppUtils.getBankLogoUrl(bankCode), -1);
            bankNameView.setText(bankName);
        }
    }
}
