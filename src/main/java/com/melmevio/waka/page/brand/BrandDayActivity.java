/*
 * Shows a brand-day promotion screen: a header for one featured shop, with a coupon to claim,
 * above a list of branches. Each load starts two network tasks in parallel on the thread-pool
 * executor, a brand-day request that fills the header and a branch search that fills the list, and
 * each callback ignores results from any task that is no longer the one stored in its field.
 * Header clicks open the shop or claim the coupon. Claiming needs a registered account; otherwise
 * login is started with request code 13 and onActivityResult finishes the claim. The header's
 * bound shop and the dataLoaded flag are the state shared between these paths.
 */
package com.melmevio.waka.page.brand;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.LoadDataState;
import com.melmevio.waka.common.account.AccountManager;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.location.LocationController;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.common.util.ShopCouponManager;
import com.melmevio.waka.common.util.ShopNavigator;
import com.melmevio.waka.common.util.CollectionUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.branch.BranchSearchResp;
import com.melmevio.waka.entities.json.brand.BrandDayResp;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.brand.BrandWeekShop;
import com.melmevio.waka.entities.model.coupon.DiscountCoupon;
import com.melmevio.waka.netimpl.search.BranchSearchTask;
import com.melmevio.waka.netimpl.brand.BrandDayTask;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.page.account.LoginActivity;
import com.melmevio.waka.page.branch.BranchAdapter;
import com.melmevio.waka.page.coupon.DiscountCouponActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class BrandDayActivity extends BasicActivity {

    private View failedView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BranchAdapter adapter;
    private BrandHeader header;

    private BrandDayTask brandDayTask;
    private BranchSearchTask branchTask;
    /**
     * Becomes true on the first successful brand-day response and is never reset. After that, a
     * failed refresh leaves the old header and list on screen instead of showing the full-page
     * failed view.
     */
    private boolean dataLoaded = false;

    @Override
    public String getPageName() {
        return "BrandDayAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("活动_品牌日", (HashMap) null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_brand_day;
    }

    @Override
    protected void initViews() {
        failedView = findViewById(R.id.activity_brand_day_failed_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_brand_day_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.activity_brand_day_recycler_view);
        // Inflated with no parent; initListeners later hands header.root to the adapter, so this
        // must run before initListeners.
        header = new BrandHeader(View.inflate(this, R.layout.header_brand_day, null));
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.activity_brand_day_back).setOnClickListener(clickListener);
        failedView.setOnClickListener(clickListener);
        // Starts hidden; the brand-day callbacks show it only when a request fails before any
        // success.
        failedView.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBrandDay();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BranchAdapter(this, getPageName());
        recyclerView.setAdapter(adapter);
        // Kept invisible until the brand-day response binds the header, so neither the list nor an
        // unbound header appears first.
        recyclerView.setVisibility(View.INVISIBLE);
        adapter.setAdapterCallback(false, (NewsletterAdapter.AdapterCallback) null);
        adapter.setListLoadListener(true, (NewsletterAdapter.ListLoadListener) null);
        // The adapter asks this factory for view types it does not build itself; see createView
        // below.
        adapter.setViewFactory(viewFactory);
        // The header lives inside the adapter, so it scrolls together with the branch rows.
        adapter.addHeader(header.root, true);
    }

    @Override
    protected void initData() {
        loadBrandDay();
    }

    /**
     * Reached from the initial load, swipe-to-refresh and the failed-view retry, so each of them
     * reloads both sections. The new task replaces the field without cancelling the old one, and
     * the callbacks' equals checks make the old task's results a no-op.
     */
    private void loadBrandDay() {
        brandDayTask = new BrandDayTask(getBrandDayCallback());
        brandDayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        loadBranches();
    }

    /**
     * Built during construction as a field initializer, which works because getPageName only
     * returns a constant.
     */
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(getPageName(), null) {
        @Override
        public String handleClick(View v, int viewId) {
            if (viewId == R.id.activity_brand_day_back) {
                finish();
                return "AnalyticsIgnore";
            }
            else if (viewId == R.id.activity_brand_day_failed_view) {
                loadBrandDay();
                return "AnalyticsIgnore";
            }

            return null;
        }
    };

    private NetTask.NetTaskCallback<BrandDayResp> brandDayCallback = null;

    /**
     * Created once and reused for every reload. Each method first compares the reporting task with
     * the current brandDayTask field, so a late reply from a superseded request cannot stop the
     * spinner or toggle views.
     */
    public NetTask.NetTaskCallback getBrandDayCallback() {
        if (brandDayCallback == null) {
            brandDayCallback = new NetTask.NetTaskCallback<BrandDayResp>() {
                @Override
                public void onStart(NetTask task) {
                    if (task.equals(brandDayTask)) {
                        refreshLayout.setRefreshing(true);
                        // A retry clears the failure screen while the new request runs.
                        if (failedView.getVisibility() == View.VISIBLE) {
                            failedView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onSuccess(NetTask task, BrandDayResp resp) {
                    if (task.equals(brandDayTask)) {
                        refreshLayout.setRefreshing(false);
                        dataLoaded = true;
                        // A null shop hides the header root inside bindShop, but the list is still
                        // revealed below.
                        header.bindShop(resp.getBrandWeekShop());
                        // This also reveals the branch list, which may have finished loading
                        // earlier.
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(NetTask task, BrandDayResp resp) {
                    if (task.equals(brandDayTask)) {
                        refreshLayout.setRefreshing(false);
                        // Failure and error are handled the same way: stop the spinner, and cover
                        // the screen only if nothing has been shown yet.
                        if (!dataLoaded) {
                            failedView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(NetTask task) {
                    if (task.equals(brandDayTask)) {
                        refreshLayout.setRefreshing(false);
                        if (!dataLoaded) {
                            failedView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }

        return brandDayCallback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 13 is the request code the coupon button passes to LoginActivity.startForResult. After a
        // successful login, the claim completes here without a second tap, using whatever shop the
        // header currently holds.
        if (requestCode == 13 && resultCode == RESULT_OK) {
            //领优惠券
            BrandWeekShop brandWeekShop = header.brandWeekShop;
            // If the header has never been bound to a shop, a successful login claims nothing.
            if (brandWeekShop != null) {
                DiscountCoupon discountCoupon = new DiscountCoupon(
                        brandWeekShop.getShopId(),
                        brandWeekShop.getShopName(),
                        brandWeekShop.getVoucherName(),
                        brandWeekShop.getVoucherPower(),
                        brandWeekShop.getVoucherImg()
                );
                ShopCouponManager.getInstance(this).addCoupon(discountCoupon);
                header.updateCouponButton();
                ToastUtils.show(this, "领取成功!\n可以在「我的」-「优惠券」查看", 1);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the header views. brandWeekShop keeps the last bound shop (possibly null), and both
     * the click handler and onActivityResult read it to build the coupon.
     */
    private class BrandHeader {

        private View root;
        private ImageView bigBannerBg;
        private ImageView couponLeftIcon;
        private ImageView signatureDishesIcon;
        private ImageView bannerView;
        private View contentBg;
        private BrandWeekShop brandWeekShop;

        public BrandHeader(View root) {
            this.root = root;
            bigBannerBg = (ImageView) root.findViewById(R.id.header_brand_day_big_banner_bg);
            couponLeftIcon = (ImageView) root.findViewById(R.id.header_brand_day_discount_coupon_left);
            signatureDishesIcon = (ImageView) root.findViewById(R.id.header_brand_day_branch_signature_dishes);
            contentBg = root.findViewById(R.id.header_brand_day_content_bg);
            bannerView = (ImageView) root.findViewById(R.id.header_brand_day_banner);

            root.findViewById(R.id.header_brand_day_big_banner_clickable)
                    .setOnClickListener(headerClickListener);
            root.findViewById(R.id.header_brand_day_branch_signature_dishes)
                    .setOnClickListener(headerClickListener);
            root.findViewById(R.id.header_brand_day_discount_coupon_btn)
                    .setOnClickListener(headerClickListener);
            bannerView.setOnClickListener(headerClickListener);
        }

        /**
         * Marks the coupon as claimed. The click handler reads this selected state to choose
         * between opening the coupon list and claiming.
         */
        private void updateCouponButton() {
            root.findViewById(R.id.header_brand_day_discount_coupon_btn).setSelected(true);
        }

        /**
         * The banner and signature-dish clicks dereference brandWeekShop. The header can be seen
         * only after a success, because the list stays invisible until then and bindShop hides the
         * root when the shop is null.
         */
        private AnalyticsClickListener headerClickListener = new AnalyticsClickListener(getPageName(), "Header") {
            @Override
            public String handleClick(View v, int viewId) {
                if (viewId == R.id.header_brand_day_big_banner_clickable) {
                    ShopNavigator.openShop(BrandDayActivity.this, brandWeekShop.getShopId());
                    return "TopBanner";
                }
                else if (viewId == R.id.header_brand_day_branch_signature_dishes) {
                    ShopNavigator.openShop(BrandDayActivity.this, brandWeekShop.getShopId());
                    return "SignatureDishes";
                }
                else if (viewId == R.id.header_brand_day_discount_coupon_btn) {
                    // Registered users either claim the coupon locally or, if the button is
                    // already selected, open the coupon list. Anyone else is sent to login, and
                    // the claim resumes in onActivityResult.
                    if (AccountManager.getAccount(BrandDayActivity.this).isRegister()) {
                        if (v.isSelected()) {
                            startActivity(new Intent(BrandDayActivity.this, DiscountCouponActivity.class));
                        }
                        else {
                            // The claim is stored locally through ShopCouponManager; nothing is
                            // sent over the network here.
                            DiscountCoupon discountCoupon = new DiscountCoupon(
                                    brandWeekShop.getShopId(),
                                    brandWeekShop.getShopName(),
                                    brandWeekShop.getVoucherName(),
                                    brandWeekShop.getVoucherPower(),
                                    brandWeekShop.getVoucherImg()
                            );
                            ShopCouponManager.getInstance(BrandDayActivity.this).addCoupon(discountCoupon);
                            // Calls the outer header field, which holds this same BrandHeader
                            // instance.
                            header.updateCouponButton();
                            ToastUtils.show(BrandDayActivity.this, "领取成功!\n可以在「我的」-「优惠券」查看", 1);
                        }
                    }
                    else {
                        LoginActivity.startForResult(BrandDayActivity.this, 13);
                    }
                    return "DrawDiscountCoupon";
                }
                else if (viewId == R.id.header_brand_day_banner) {
                    ActUtil.launch(BrandDayActivity.this, null, true, false);
                    return "BannerToCoin";
                }

                return null;
            }
        };

        /**
         * Stores the shop first, even when it is null, so later clicks and login results see the
         * latest response.
         */
        private void bindShop(BrandWeekShop shop) {
            brandWeekShop = shop;
            if (shop == null) {
                root.setVisibility(View.GONE);
                return;
            }
            root.setVisibility(View.VISIBLE);

            String imageUrl1 = shop.getImg1Url();
            String imageUrl2 = shop.getImg2Url();
            String imageUrl3 = shop.getImg3Url();
            String colorStr = shop.getBgColor();

            // Used as is if parsing fails; in that case the opacity step below is skipped.
            int contentBgColor = 0xffffff;
            try {
                // Example: "f5a623" parses to 0x00f5a623; its alpha byte is zero, so it becomes
                // 0xfff5a623. A null string, a non-hex string, or eight digits with a leading byte
                // above 7f such as "ff000000" (too large for int) all throw NumberFormatException.
                contentBgColor = Integer.valueOf(colorStr, 16);
                // no alpha given: make the color opaque
                if ((contentBgColor & 0xff000000) == 0) {
                    contentBgColor |= 0xff000000;
                }
            } catch (NumberFormatException e) {
                if (AppConfig.devMode){
                    e.printStackTrace();
                }
            }
            // Both areas get the same color, so the big-banner space matches the content
            // background while its image loads.
            contentBg.setBackgroundColor(contentBgColor);
            bigBannerBg.setBackgroundColor(contentBgColor);

            ImageLoader.load(bigBannerBg, imageUrl1, 0);
            ImageLoader.load(couponLeftIcon, imageUrl2, 0);
            ImageLoader.load(signatureDishesIcon, imageUrl3, 0);
            ImageLoader.load(bannerView, shop.getCoinBanner(), 0);

            // The selected state comes from ShopCouponManager, so a refresh that rebinds the header
            // keeps an already-claimed coupon marked.
            root.findViewById(R.id.header_brand_day_discount_coupon_btn)
                    .setSelected(ShopCouponManager.getInstance(BrandDayActivity.this).hasCoupon(shop.getShopId()));
        }
    }


    /**
     * Requests page 1 with a fixed filter string, the current location and the current account.
     * Replacing branchTask makes results from any earlier search ignored by the callback.
     */
    private void loadBranches() {
        branchTask = new BranchSearchTask(
                LocationController.getInstance(this).getLocation(), AccountManager.getAccount(this), null,
                1, "{\"firstCategoryIds\":[1],\"order\":7}", 0.0, null, LoadDataState.Action.load, getBranchCallback()
        );
        branchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private BranchSearchTask.BranchSearchCallback branchCallback;

    /**
     * Reused across reloads like the brand-day callback, and filtered by identity against
     * branchTask.
     */
    public BranchSearchTask.BranchSearchCallback getBranchCallback() {
        if (branchCallback == null) {
            branchCallback = new BranchSearchTask.BranchSearchCallback() {
                @Override
                public void onSearchStart(BranchSearchTask task) {
                    if (task.equals(branchTask)) {
                        showBranches(LoadDataState.ActionState.doing, null);
                    }
                }

                @Override
                public void onSearchSuccess(BranchSearchTask task, BranchSearchResp resp) {
                    if (task.equals(branchTask)) {
                        showBranches(LoadDataState.ActionState.succeed, resp.getBranchs());
                    }
                }

                @Override
                public void onSearchFailure(BranchSearchTask task, BranchSearchResp resp) {
                    if (task.equals(branchTask)) {
                        showBranches(LoadDataState.ActionState.failed, null);
                    }
                }

                @Override
                public void onSearchCancel(BranchSearchTask task) {
                    // A cancelled search is shown as a failure, so the user still gets the retry
                    // view.
                    if (task.equals(branchTask)) {
                        showBranches(LoadDataState.ActionState.failed, null);
                    }
                }
            };
        }

        return branchCallback;
    }

    /**
     * Maps the state to a view. doing shows the loading state view, succeed binds the rows, and
     * failed or any other state shows the failed state view. On success with a null or empty list,
     * loading is still flagged true before setData is called. A NullPointerException from the
     * adapter calls is printed and swallowed, leaving the list unchanged.
     */
    public void showBranches(LoadDataState.ActionState loading, ArrayList<Branch> branches) {
        try {
            String msgType = loading == LoadDataState.ActionState.doing ? BranchAdapter.LOADING_VIEW :
                    (loading == LoadDataState.ActionState.succeed ? null : BranchAdapter.FAILED_VIEW);
            if (TextUtils.isEmpty(msgType)) {
                adapter.setLoading(CollectionUtil.isEmpty(branches));
                adapter.setData(branches, false);
            }
            else {
                adapter.setLoading(true);
                adapter.setStateView(msgType, false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the two state rows by view type: 7 inflates the search-image layout, and 8 inflates
     * the failed layout with tap-to-retry. Any other type gets a plain TextView naming the type.
     */
    private BranchAdapter.ViewFactory viewFactory = new BranchAdapter.ViewFactory() {
        @Override
        public View createView(int viewType) {
            final Activity mActivity = BrandDayActivity.this;
            View root;
            // If the content height is zero or negative, no minimum height is set and the row
            // wraps its content.
            int ph = ScreenUtil.getContentHeight(mActivity);
            if (viewType == 7) {
                // View.inflate with a non-null root attaches the layout to that new LinearLayout
                // and returns the LinearLayout, so the wrapper becomes the row view.
                root = View.inflate(mActivity, R.layout.item_home_search_img, new LinearLayout(mActivity));
                if (ph > 0) {
                    root.setMinimumHeight(ph > 0 ? ph : 0);
                }
            }
            else if (viewType == 8) {
                root = View.inflate(mActivity, R.layout.item_home_search_failed, new LinearLayout(mActivity));
                if (ph > 0) {
                    root.setMinimumHeight(ph > 0 ? ph : 0);
                }
                // Retrying from this row reloads only the branch list; the header's brand-day data
                // is not requested again.
                root.setOnClickListener(new AnalyticsClickListener(BrandDayActivity.this.getPageName(), "BranchAdapter") {
                    @Override
                    public String handleClick(View v, int viewId) {
                        loadBranches();
                        return "AnalyticsIgnore";
                    }
                });
            }
            else {
                // Any type other than 7 or 8 is shown as visible placeholder text rather than
                // throwing.
                root = new TextView(mActivity);
                ((TextView) root).setText("未实现的viewType:" + viewType);
            }
            return root;
        }
    };
}
