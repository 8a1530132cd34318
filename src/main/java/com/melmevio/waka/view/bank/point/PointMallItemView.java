/*
 * Renders one point-mall product card with its image, name, point price, struck-through market
 * price, point value and issuing bank. initView inflates the layout once and caches the child
 * views. bindData then shows or hides each part from a PointMall and keeps that model so a click
 * can open its detail page. Each optional field hides its own view when missing, and a null model
 * hides the whole card.
 */
package com.melmevio.waka.view.bank.point;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.AppUtils;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.bank.point.PointMall;
import com.melmevio.waka.page.bank.point.PointMallDetailActivity;

public class PointMallItemView extends ConstraintLayout {
    private ImageView logoView;
    private TextView nameView;
    private TextView priceView;
    private TextView marketPriceView;
    private TextView pointValueView;
    private View bankLayout;
    private ImageView bankLogoView;
    private TextView bankNameView;
    /**
     * Last model passed to bindData; the click listener reads its id.
     */
    private PointMall pointMall;

    /**
     * The detail page is opened inside the event-name callback, using the pointMall stored by the
     * latest bindData.
     */
    private AnalyticsClickListener clickTracker = new AnalyticsClickListener(null, null) {

        @Override
        public String getEventName(View view, int index) {
            PointMallDetailActivity.start(getContext(), pointMall.getId());
            return "PointMallItemView";
        }
    };

    public PointMallItemView(Context context) {
        super(context);
        initView(context);
    }

    public PointMallItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PointMallItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.item_bank_point_mall_view, this);
        setOnClickListener(clickTracker);

        logoView = (ImageView) findViewById(R.id.item_bank_point_mall_view_logo);
        nameView = (TextView) findViewById(R.id.item_bank_point_mall_view_name);
        priceView = (TextView) findViewById(R.id.item_bank_point_mall_view_price);
        marketPriceView = (TextView) findViewById(R.id.item_bank_point_mall_view_market_price);
        // Applied once here, so every market price bound later is drawn with a line through it.
        marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        pointValueView = (TextView) findViewById(R.id.item_bank_point_mall_view_point_value);
        bankLayout = findViewById(R.id.item_bank_point_mall_view_bank_layout);
        bankLogoView = (ImageView) findViewById(R.id.item_bank_point_mall_view_bank_icon);
        bankNameView = (TextView) findViewById(R.id.item_bank_point_mall_view_bank_name);
    }

    public PointMallItemView setPageInfo(String pageName, String block) {
        clickTracker.setPageInfo(pageName, block);
        return this;
    }

    public void bindData(PointMall pointMall) {
        // The model is stored before the null check, so a null call also clears it.
        this.pointMall = pointMall;
        if (pointMall == null) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // The corner radius is 10dp converted to pixels for the current screen density.
        ImageLoader.loadRounded(logoView, this.pointMall.getListUrl(), -1, DensityUtil.dpToPx(getContext(), 10.0F),
                new boolean[]{});

        nameView.setText(this.pointMall.getProductName());

        Resources resources = getResources();
        Integer point = pointMall.getProductPoint();
        Float price = pointMall.getProductPrice();
        // The formatter builds the styled point-and-price text; a null result means there is
        // nothing to show, so the view is hidden rather than left empty.
        SpannableStringBuilder pointPrice = PointPriceFormatter.format(resources, point, price);
        if (pointPrice == null) {
            priceView.setVisibility(GONE);
        } else {
            priceView.setText(pointPrice);
            priceView.setVisibility(VISIBLE);
        }

        Float marketPrice = this.pointMall.getMarketPrice();
        // A null, zero or negative market price hides the view. Otherwise 12.0 is shown as "12"
        // and 12.5 as "12.5".
        if (marketPrice != null && marketPrice > 0.0F) {
            // whole prices are shown without decimals
            marketPriceView.setText(new StringBuilder()
                    .append(marketPrice.floatValue() == marketPrice.intValue() ? String.valueOf(marketPrice.intValue())
                            : String.valueOf(marketPrice.floatValue())).append("").toString());
            marketPriceView.setVisibility(VISIBLE);
        } else {
            marketPriceView.setVisibility(GONE);
        }

        String pointValue = this.pointMall.getPointValue();
        // A null or empty point value hides its view.
        if (TextUtils.isEmpty(pointValue)) {
            pointValueView.setVisibility(GONE);
        } else {
            pointValueView.setVisibility(VISIBLE);
            pointValueView.setText(pointValue);
        }

        String bankCode = pointMall.getBankCode();
        String bankName = pointMall.getBankName();
        // The bank row needs a bank code because the logo URL is built from it; the bank name is
        // set as given, with no check of its own.
        if (TextUtils.isEmpty(bankCode)) {
            bankLayout.setVisibility(GONE);
        } else {
            bankLayout.setVisibility(VISIBLE);
            ImageLoader.load(bankLogoView, AppUtils.getBankLogoUrl(bankCode), -1);
            bankNameView.setText(bankName);
        }
    }
}
