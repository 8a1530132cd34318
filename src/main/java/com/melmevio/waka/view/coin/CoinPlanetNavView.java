/*
 * Renders a three-entry navigation bar: exchange and task are toggling tabs whose selected state
 * and text colour are swapped together, while lottery opens a web page. selectTab updates the
 * visuals and notifies TabCallback only when isUser is true, so code can sync the selection
 * without echoing a callback. The bar starts with exchange selected.
 */
package com.melmevio.waka.view.coin;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.HostConfig;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.webview.WebViewActivity;

public class CoinPlanetNavView extends ConstraintLayout {
    /**
     * Only these two values change the selection; selectTab ignores any other index.
     */
    public static final int TAB_EXCHANGE = 1;
    public static final int TAB_TASK = 2;

    private TextView exchangeText;
    private TextView taskText;
    private View exchangeLayout;
    private View   taskLayout;

    private TabCallback tabCallback;

    private AnalyticsClickListener clickListener;

    public CoinPlanetNavView(final Context context, String pageName, String block) {
        super(context);
        // Analytics block is "CoinPlanetNavView" for a null block, otherwise block plus that
        // suffix.
        clickListener = new AnalyticsClickListener(pageName, block == null ? "CoinPlanetNavView" : block + "CoinPlanetNavView") {
            @Override
            public Object handleClick(View v, int id) {
                String analyticsTag = "AnalyticsIgnore";
                switch (id) {
                    case R.id.nav_coin_planet_exchange_layout:
                        analyticsTag = "Exchange";
                        selectTab(TAB_EXCHANGE, true);
                        break;
                    case R.id.nav_coin_planet_task_layout:
                        analyticsTag = "CoinTask";
                        selectTab(TAB_TASK, true);
                        break;
                    // Lottery opens a page without changing the selected tab.
                    case R.id.nav_coin_planet_lottery_layout:
                        analyticsTag = "Lottery";
                        WebViewActivity.start(context, HostConfig.LOTTERY_URL, (String) null);
                        break;
                }
                return analyticsTag;
            }
        };
        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.nav_coin_planet, this);
        exchangeText = findViewById(R.id.nav_coin_planet_exchange_text);
        exchangeLayout = findViewById(R.id.nav_coin_planet_exchange_layout);
        exchangeLayout.setOnClickListener(clickListener);
        taskText = findViewById(R.id.nav_coin_planet_task_text);
        taskLayout = findViewById(R.id.nav_coin_planet_task_layout);
        taskLayout.setOnClickListener(clickListener);

        findViewById(R.id.nav_coin_planet_lottery_layout).setOnClickListener(clickListener);

        // Initial state matches selectTab(TAB_EXCHANGE, false) without going through it.
        setTabTextColor(exchangeText, true);
        setTabTextColor(taskText, false);
        exchangeLayout.setSelected(true);
        taskLayout.setSelected(false);
    }

    public CoinPlanetNavView selectTab(int tabIndex, boolean isUser) {
        if (tabIndex == TAB_EXCHANGE) {
            setTabTextColor(exchangeText, true);
            setTabTextColor(taskText, false);
            exchangeLayout.setSelected(true);
            taskLayout.setSelected(false);
        } else if (tabIndex == TAB_TASK) {
            exchangeLayout.setSelected(false);
            taskLayout.setSelected(true);
            setTabTextColor(exchangeText, false);
            setTabTextColor(taskText, true);
        } else {
            // Unknown indexes change nothing and fire no callback but still return this for
            // chaining.
            return this;
        }

        // Taps pass isUser true; callers setting the tab from code pass false to avoid a callback
        // loop.
        if (isUser && tabCallback != null) {
            tabCallback.onTabSelected(tabIndex);
        }

        return this;
    }

    private void setTabTextColor(TextView tabText, boolean selected) {
        int colorId;
        if (selected) {
            // Selected text uses standard_color_1 and unselected standard_color_5, resolved from
            // the text view's own context.
            colorId = tabText.getContext().getResources().getColor(R.color.standard_color_1);
        } else {
            colorId = tabText.getContext().getResources().getColor(R.color.standard_color_5);
        }

        tabText.setTextColor(colorId);
    }

    public CoinPlanetNavView setTabCallback(TabCallback tabCallback) {
        this.tabCallback = tabCallback;
        return this;
    }

    public interface TabCallback {
        void onTabSelected(int tabIndex);
    }
}
