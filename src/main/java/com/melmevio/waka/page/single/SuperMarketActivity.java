/*
 * Presents a supermarket promotion page with three time-of-day tabs (lunch, afternoon tea,
 * supper), a shop view, a brand view and a branch list. initData selects a default tab from the
 * current hour and loads the branches once. Each tab click goes through selectTab, which updates
 * the tabs' selected state and rebinds the shop and brand views with tab number 1, 2 or 3. The
 * page title is a fixed string rather than one built by AnalyticsUtils.
 */
package com.melmevio.waka.page.single;

import android.view.View;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.page.branch.BranchSearchActivity;
import com.melmevio.waka.view.signle.CateBranchView;
import com.melmevio.waka.view.signle.CateBrandView;
import com.melmevio.waka.view.signle.CateShopView;

import java.text.SimpleDateFormat;

public class SuperMarketActivity extends BasicActivity {
    private CateShopView shopView;
    private CateBrandView brandView;
    private CateBranchView branchView;

    /**
     * One listener serves all five clickable views and maps each id to an analytics event name.
     * The back button and any id it doesn't recognize report AnalyticsIgnore.
     */
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public String handleClick(View v, int id) {
            String event = "AnalyticsIgnore";
            if (id == R.id.act_cate_back) {
                finish();
            } else if (id == R.id.act_cate_branch_more) {
                // The filter JSON is passed unchanged to branch search.
                BranchSearchActivity.start(SuperMarketActivity.this, "{\"firstCategoryIds\":[1],\"order\":7}");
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
        return "SuperMarketAct";
    }

    @Override
    public String getPageTitle() {
        return "活动_商超";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_supermarket;
    }

    @Override
    protected void initViews() {
        // These fields are assigned here before any selectTab call can reach them, and each view
        // also learns this page's name for analytics.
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
        // hour runs from 0 to 23. Up to 12 stays on lunch, 13 to 17 picks afternoon tea, and 18 to
        // 23 picks supper.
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
     * Only 2 and 3 are used as given; every other value becomes lunch (1) before binding, so the
     * views always receive 1, 2 or 3. tab1 is the afternoon-tea view and tab2 is the lunch view.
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
