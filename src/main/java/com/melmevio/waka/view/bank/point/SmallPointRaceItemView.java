/*
 * Renders one small point-race product row with its logo, name, category, point count and bank,
 * and opens that product's race detail page when tapped. initView sets the background and vertical
 * padding, inflates the layout and caches the child views. bindData fills them from a PointProduct
 * and keeps that model for the shared click listener. The listener uses the product id for both
 * navigation and analytics.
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
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.bank.point.PointProduct;
import com.melmevio.waka.page.bank.point.SmallPointRaceDetailActivity;

import java.util.HashMap;

public class SmallPointRaceItemView extends ConstraintLayout {
    private TextView nameView;
    private ImageView logoView;
    private TextView categoryView;
    private TextView pointView;
    private View bankLayout;
    private ImageView bankIconView;
    private TextView bankNameView;

    /**
     * Set only when bindData gets a non-null product; the click listener reads its id.
     */
    private PointProduct product;

    /**
     * Attached to the whole row in initView, so a tap anywhere on it lands here.
     */
    private AnalyticsClickListener clickTracker = new AnalyticsClickListener(null, null) {
        @Override
        public String getEventName(View view, int index) {
            // The detail screen is opened inside the event-name callback, using the product stored
            // by bindData; the event name returned is a fixed string.
            SmallPointRaceDetailActivity.start(getContext(), product.getId());
            return "";
        }

        @Override
        public Object getEventParams(View view, int index) {
            // Reports the product id as its only parameter.
            HashMap<String, String> eventPs = new HashMap<>();
            eventPs.put("", String.valueOf(product.getId()));
            return eventPs;
        }
    };

    public SmallPointRaceItemView(Context context) {
        super(context);
        initView(context);
    }

    public SmallPointRaceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmallPointRaceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundResource(R.color.standard_color_0);
        setOnClickListener(clickTracker);
        // 15dp of top and bottom padding, converted to pixels for the device density.
        int paddingV = DensityUtil.dpToPx(getContext(), 15.0F);
        setPadding(0, paddingV, 0, paddingV);
        View.inflate(context, R.layout.item_small_point_race, this);

        nameView = (TextView) findViewById(R.id.item_small_point_race_name);
        logoView = (ImageView) findViewById(R.id.item_small_point_race_logo);
        categoryView = (TextView) findViewById(R.id.item_small_point_race_category);
        pointView = (TextView) findViewById(R.id.item_small_point_race_point);
        bankLayout = findViewById(R.id.item_small_point_race_bank_layout);
        bankIconView = (ImageView) findViewById(R.id.item_small_point_race_bank_icon);
        bankNameView = (TextView) findViewById(R.id.item_small_point_race_bank_name);
    }

    public SmallPointRaceItemView setPageInfo(String pageName, String block) {
        // The class name is appended to the block, so "List" gives "ListSmallPointRaceItemView"; a
        // null block uses the class name alone.
        clickTracker.setPageInfo(pageName, block == null ? "SmallPointRaceItemView" : block + "SmallPointRaceItemView");
        return this;
    }

    public void bindData(PointProduct product) {
        // A null product hides the row and keeps the earlier product.
        if (product == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        this.product = product;
        nameView.setText(product.getProductName());

        ImageLoader.load(logoView, product.getLogoUrl(), -1);
        categoryView.setText(product.getCategoryType());
        Integer point = product.getProductPoint();
        // A missing point count is shown as "0" rather than the text "null" that string
        // concatenation would give.
        if (point == null) {
            point = 0;
        }
        pointView.setText(point + "");

        String bankCode = product.getBankCode();
        String bankName = product.getBankShortName();
        // The bank row is shown only with a bank code, because the logo URL is derived from it;
        // the short name is set as given.
        if (TextUtils.isEmpty(bankCode)) {
            bankLayout.setVisibility(GONE);
        } else {
            bankLayout.setVisibility(VISIBLE);
            ImageLoader.load(bankIconView, AppUtils.getBankLogoUrl(bankCode), -1);
            bankNameView.setText(bankName);
        }
    }
}
