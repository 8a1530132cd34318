/*
 * Shows a meal-time promotion page with lunch, afternoon tea and supper tabs above a shop view, a
 * brand view and a branch list. initData picks a tab from the current hour and loads the branch
 * list once. selectTab marks one tab view selected and rebinds the shop and brand views to tab
 * number 1, 2 or 3; tab changes leave the branch view alone. One click listener, shared by five
 * views, handles back, the branch-more link and the tabs, and returns the analytics event name for
 * each click.
 */
package com.melmevio.waka.page.single;

import android.view.View;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.page.branch.BranchSearchActivity;
import com.melmevio.waka.view.signle.CateBranchView;
import com.melmevio.waka.view.signle.CateBrandView;
import com.melmevio.waka.view.signle.CateShopView;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class CateActivity extends BasicActivity {
    private CateShopView shopView;
    private CateBrandView brandView;
    private CateBranchView branchView;

    /**
     * This listener is created during field initialization, before any view exists, so it only
     * captures the page name. The string it returns is logged as the event, and back keeps
     * AnalyticsIgnore.
     */
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public String handleClick(View v, int id) {
            String event = "AnalyticsIgnore";
            if (id == R.id.act_cate_back) {
                finish();
            } else if (id == R.id.act_cate_branch_more) {
                BranchSearchActivity.start(CateActivity.this, "{\"firstCategoryIds\":[1],\"order\":7}");
                event = "BranchMore";
            } else if (id == R.id.act_cate_tab_afternoon_tea) {
                selectTab(2);
                event = "TabAfternoonTea";
            } else if (id == R.id.act_cate_tab_lunch) {
                selectTab(1);
                event = "TabLunch";
            } else if (id == R.id.act_cate_tab_supper) {
                selectTab(3);
                event = "TabSupper";
            }
            return event;
        }
    };

    @Override
    public String getPageName() {
        return "CateAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("活动_9.9美食", (HashMap) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cate;
    }

    @Override
    protected void initViews() {
        // Each child view receives the page name for its own analytics. selectTab dereferences
        // these fields, so it can't run before they are assigned here.
        shopView = (CateShopView) findViewById(R.id.act_cate_shop_view);
        shopView.setPageInfo(getPageName(), null);

        brandView = (CateBrandView) findViewById(R.id.act_cate_brand_view);
        brandView.setPageInfo(getPageName(), null);

        branchView = (CateBranchView) findViewById(R.id.act_cate_branch_view);
        branchView.setPageInfo(getPageName(), null);

        findViewById(R.id.act_cate_back).setOnClickListener(clickListener);
        findViewById(R.id.act_cate_branch_more).setOnClickListener(clickListener);
        findViewById(R.id.act_cate_tab_afternoon_tea).setOnClickListener(clickListener);
        findViewById(R.id.act_cate_tab_lunch).setOnClickListener(clickListener);
        findViewById(R.id.act_cate_tab_supper).setOnClickListener(clickListener);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        // default tab by current hour: lunch, afternoon tea from 13, supper from 18
        int what = 1;
        SimpleDateFormat formatter = new SimpleDateFormat("HH");
        // Formats the current time as a two-digit 24-hour value in the default time zone. For
        // example, 09 gives lunch (1), 14 gives afternoon tea (2), and 18 or later gives supper
        // (3).
        int hour = Integer.parseInt(formatter.format(System.currentTimeMillis()));
        if (hour >= 18) {
            what = 3;
        } else if (hour >= 13) {
            what = 2;
        }
        selectTab(what);
        branchView.loadBranches();
    }

    /**
     * Numbers map to views as 1 lunch, 2 afternoon tea and 3 supper. Any other value falls to the
     * else branch and is reset to 1, so the shop and brand views are only ever bound with 1 to 3.
     */
    private void selectTab(int what) {
        View tab1 = findViewById(R.id.act_cate_tab_afternoon_tea);
        View tab2 = findViewById(R.id.act_cate_tab_lunch);
        View tab3 = findViewById(R.id.act_cate_tab_supper);

        if (what == 3) {
            tab3.setSelected(true);
            tab2.setSelected(false);
            tab1.setSelected(false);
        } else if (what == 2) {
            tab3.setSelected(false);
            tab2.setSelected(false);
            tab1.setSelected(true);
        } else {
            what = 1;
            tab3.setSelected(false);
            tab2.setSelected(true);
            tab1.setSelected(false);
        }

        shopView.bind(what);
        brandView.bind(what);
    }
}
