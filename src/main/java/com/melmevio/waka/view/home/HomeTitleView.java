/*
 * Builds the home page title bar from one inflated layout that holds two alternative headers, a
 * normal one and a float one, and setUIState shows only one of them at a time. Every clickable
 * child in both headers is wired to the single analyticsTracker listener. Its handleClick switches
 * on the view id to open search, city selection, signing, coin exchange, category search or the ad
 * callback, and returns a block name string for each case. Callers push the city label with
 * setLocationCity, page info with setPageInfo, the status bar inset with setStatusBarHeight and
 * the background with setFloatBackground or setNormalBackground.
 */
package com.melmevio.waka.view.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.page.branch.BranchSearchActivity;
import com.melmevio.waka.page.location.CitySelectorActivity;
import com.melmevio.waka.page.branch.BranchViewUtil;
import com.melmevio.waka.page.sign.SignActivity;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class HomeTitleView extends ConstraintLayout {

    /**
     * The two headers from view_home_title; setUIState keeps one VISIBLE and the other GONE.
     */
    private ConstraintLayout floatLayout;
    private ConstraintLayout normalLayout;
    /**
     * Mirrors the header that setUIState last chose. It starts false, so a first call with false
     * changes nothing and the initial visibility comes from the layout.
     */
    private boolean floatState = false;

    /**
     * Forwards page and block names to the tracker, which was built with nulls, and returns this
     * so it can be chained with setAdCallback.
     */
    public HomeTitleView setPageInfo(String pageName, String blockName) {
        analyticsTracker.setPageInfo(pageName, blockName);
        return this;
    }

    /**
     * Every constructor calls initView after super. analyticsTracker is a field initializer, which
     * Java runs before the constructor body, so it is already set when initView attaches it.
     */
    public HomeTitleView(Context context) {
        super(context);
        initView(context);
    }

    public HomeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private TextView locationText;
    private String cityName;
    /**
     * Optional receiver for ad button clicks; while null, ad clicks still return the Ad block name
     * but do nothing else.
     */
    private AdCallback adCallback;

    public HomeTitleView setAdCallback(AdCallback callback) {
        adCallback = callback;
        return this;
    }

    public interface AdCallback {
        void onAdClicked();
    }

    /**
     * Pushes the top view's content down by the status bar height so the title sits below it; the
     * constructors have already inflated the layout this looks up.
     */
    public void setStatusBarHeight(int statusHeight) {
        View topView = findViewById(R.id.view_home_title_top);
        topView.setPadding(1, statusHeight, 1, 0);
    }

    private void initView(Context context) {
        setClickable(true);

        // Inflating with this as root attaches the layout's children directly, so findViewById on
        // this view finds them.
        View view = View.inflate(context, R.layout.view_home_title, this);
        normalLayout = (ConstraintLayout) findViewById(R.id.view_home_title_normal);
        floatLayout = (ConstraintLayout) findViewById(R.id.view_home_title_float);

        // Both headers route to one listener, and handleClick tells the buttons apart by id.
        findViewById(R.id.view_home_title_normal_search).setOnClickListener(analyticsTracker);
        findViewById(R.id.view_home_title_float_search).setOnClickListener(analyticsTracker);
        findViewById(R.id.view_home_title_float_coin_exchange).setOnClickListener(analyticsTracker);
        findViewById(R.id.view_home_title_float_food).setOnClickListener(analyticsTracker);
        findViewById(R.id.view_home_title_float_market).setOnClickListener(analyticsTracker);
        ((TextView) findViewById(R.id.view_home_title_normal_search_text)).setHint(BranchViewUtil.pickKeyword());
        ((TextView) findViewById(R.id.view_home_title_float_search_text)).setHint(BranchViewUtil.pickKeyword());

        // cityName has not been set yet during construction, so the label starts empty until
        // setLocationCity supplies a name.
        locationText = (TextView) view.findViewById(R.id.view_home_title_normal_location);
        locationText.setText(cityName);
        locationText.setOnClickListener(analyticsTracker);
        findViewById(R.id.view_home_title_normal_sign).setOnClickListener(analyticsTracker);
        findViewById(R.id.view_home_title_float_sign).setOnClickListener(analyticsTracker);

        GifImageView gifImageView = (GifImageView) findViewById(R.id.view_home_title_normal_ad_btn);
        gifImageView.setOnClickListener(analyticsTracker);
        // The same asset GIF is decoded separately for each header's ad button. A read failure
        // only logs the stack trace and leaves that button without its animated background.
        try {
            GifDrawable gifFromAssets = new GifDrawable(getContext().getAssets(), "home_page_ad.gif");
            gifImageView.setBackgroundDrawable(gifFromAssets);
        } catch (IOException e) {
            e.printStackTrace();
        }

        gifImageView = (GifImageView) findViewById(R.id.view_home_title_float_ad_btn);
        gifImageView.setOnClickListener(analyticsTracker);
        try {
            GifDrawable gifFromAssets = new GifDrawable(getContext().getAssets(), "home_page_ad.gif");
            gifImageView.setBackgroundDrawable(gifFromAssets);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void setFloatBackground() {
        setBackgroundResource(R.drawable.view_home_title_float_bg);
    }

    public void setNormalBackground() {
        setBackgroundResource(R.drawable.transparent);
    }

    /**
     * Stores the name as well as showing it, and skips the label while it is null.
     */
    public void setLocationCity(String cityName) {
        this.cityName = cityName;
        if (null != locationText) {
            locationText.setText(cityName);
        }
    }

    /**
     * Returns early when the requested state matches the current one. Otherwise it shows exactly
     * one header; for example, true makes float VISIBLE and normal GONE, so the hidden header
     * takes no space.
     */
    public void setUIState(boolean isFloatState) {
        if (this.floatState != isFloatState) {
            this.floatState = isFloatState;
            if (floatState) {
                floatLayout.setVisibility(VISIBLE);
                normalLayout.setVisibility(GONE);
            } else {
                floatLayout.setVisibility(GONE);
                normalLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Shared click handler for every header child. Each case performs its navigation and returns a
     * block name string, and ids without a case return AnalyticsIgnore.
     */
    private AnalyticsClickListener analyticsTracker = new AnalyticsClickListener(null, null) {

        @Override
        public Object handleClick(View view, int id) {
            String blockName;
            switch (id) {
                case R.id.view_home_title_normal_search:
                case R.id.view_home_title_float_search:
                    Context context = HomeTitleView.this.getContext();
                    Intent intent = new Intent(context, BranchSearchActivity.class);
                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // non-Activity context, so the flag is added only in that case.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    blockName = "Search";
                    break;
                case R.id.view_home_title_normal_location:
                    CitySelectorActivity.start(HomeTitleView.this.getContext(), true, null);
                    blockName = "Location";
                    break;
                case R.id.view_home_title_normal_sign:
                case R.id.view_home_title_float_sign:
                    context = HomeTitleView.this.getContext();
                    intent = new Intent(context, SignActivity.class);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    blockName = "Sign";
                    break;
                case R.id.view_home_title_normal_ad_btn:
                case R.id.view_home_title_float_ad_btn:
                    // The ad button has no built-in action; only a registered callback acts on the
                    // click.
                    if (adCallback != null) {
                        adCallback.onAdClicked();
                    }
                    blockName = "Ad";
                    break;
                case R.id.view_home_title_float_coin_exchange:
                    ActUtil.launch(HomeTitleView.this.getContext(), false, true, false);
                    blockName = "CoinExchange";
                    break;
                case R.id.view_home_title_float_market:
                    // Market and food open the same search screen, each with its own fixed JSON
                    // filter string as the second argument.
                    BranchSearchActivity.start(HomeTitleView.this.getContext(),
                            "{\"firstCategoryIds\":[93],\"order\":7}");
                    blockName = "SupperMarket";
                    break;
                case R.id.view_home_title_float_food:
                    BranchSearchActivity.start(HomeTitleView.this.getContext(),
                            "{\"firstCategoryIds\":[1],\"order\":7}");
                    blockName = "Food";
                    break;
                default:
                    blockName = "AnalyticsIgnore";
                    break;
            }
            return blockName;
        }


    };

}
