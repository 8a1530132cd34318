/*
 * Shows a recommended-bank card per pager page, each with the bank logo, name, coupon text and a
 * watch button, plus either up to three branch cells or up to two newsletter cells. bind() builds
 * every page view up front, hands the list to PagesAdapter, and rebuilds the page-indicator dots,
 * which a page-change listener keeps in step with the pager. One shared analytics listener handles
 * every click by view id and by the object stored under view_bind_data_tag. watchBank() runs a
 * network task whose callback shows and hides loading on the current BasicActivity and restyles
 * the tapped button when the request succeeds.
 */
package com.melmevio.waka.view.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.MainApplication;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AppUtils;
import com.melmevio.waka.common.util.ImageUrls;
import com.melmevio.waka.common.util.ResourceUtil;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.home.RecommendBankItem;
import com.melmevio.waka.entities.model.home.RecommendBanks;
import com.melmevio.waka.entities.model.newsletter.Newsletter;
import com.melmevio.waka.netimpl.common.NetTask;
import com.melmevio.waka.netimpl.common.WatchBankTask;
import com.melmevio.waka.netimpl.account.AccountCacheManager;
import com.melmevio.waka.page.bank.BankSelectActivity;
import com.melmevio.waka.page.card.BankDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeRecommendBanksView extends RelativeLayout {

    public HomeRecommendBanksView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HomeRecommendBanksView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Used when building the view in code. Field initializers run right after super(context), so
     * analytics already exists when it receives the page name and block here.
     */
    public HomeRecommendBanksView(@NonNull Context context, String pageName, String block) {
        super(context);

        analytics.setPageInfo(pageName, block);

        initViews();
    }

    private ViewPager viewPager;
    private LinearLayout pointerContainer;
    private ArrayList<View> pointerViews;

    /**
     * Inflates the container layout into this view and caches the pager and dot container. The
     * add/settings text view gets its click listener once here; its wording and colour are set on
     * every bind().
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_home_recommend_bank, this);

        viewPager = (ViewPager) findViewById(R.id.view_home_recommend_bank_view_page);
        pointerContainer = (LinearLayout) findViewById(R.id.view_home_recommend_bank_pointer_container);

        findViewById(R.id.view_home_recommend_bank_add).setOnClickListener(analytics);
    }

    /**
     * A null argument, or one whose hasData() is false, hides the whole view and returns early,
     * leaving any earlier pages in place. Otherwise every call rebuilds all pages and dots from
     * scratch. Returns this for chaining.
     */
    public HomeRecommendBanksView bind(@NonNull RecommendBanks recommendBanks) {

        if (recommendBanks == null || !recommendBanks.hasData()) {
            setVisibility(GONE);
            return this;
        }
        setVisibility(VISIBLE);

        // The top text's selected state, wording and colour depend only on whether the user has
        // already bound a bank.
        TextView addWatchedTv = (TextView) findViewById(R.id.view_home_recommend_bank_add);
        boolean hasWatched = recommendBanks.isUserBindBank();
        addWatchedTv.setSelected(hasWatched);
        if (hasWatched) {
            addWatchedTv.setText("设置关注银行");
            addWatchedTv.setTextColor(getResources().getColor(R.color.standard_color_2));
        } else {
            addWatchedTv.setText("添加关注银行，获得专属优惠");
            addWatchedTv.setTextColor(getResources().getColor(R.color.standard_color_8));
        }

        ArrayList<View> pages = new ArrayList<>();
        ArrayList<RecommendBankItem> items = recommendBanks.getRecommendBanks();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            RecommendBankItem bank = items.get(i);

            String bankCode = bank.getBankCode();
            String bankName = bank.getBankName();
            boolean isWatched = bank.isWatched();

            // A null bank code becomes empty, so getBankLogoUrl receives a string rather than
            // null.
            if (bankCode == null) {
                bankCode = "";
            }

            // Each page is inflated without a parent; PagesAdapter attaches it when the pager asks
            // for it. The whole page carries the bank item as its tag, so a tap outside the inner
            // button and cells reaches the RecommendBankItem case of handleClick and opens bank
            // detail.
            View v = inflate(getContext(), R.layout.item_home_recommend_bank, null);
            pages.add(v);
            v.setTag(R.id.view_bind_data_tag, bank);
            v.setOnClickListener(analytics);

            View contentLayout = v.findViewById(R.id.item_home_recommend_bank_content);
            // Calling equals on the literal keeps a null bank tag from throwing; the content
            // layout is selected only on an exact match.
            contentLayout.setSelected("银行日".equals(bank.getBankTag()));

            TextView bankNameTextView = (TextView) v.findViewById(R.id.item_home_recommend_bank_name);
            bankNameTextView.setText(bankName);

            SimpleDraweeView bankImgSimpleDraweeView = (SimpleDraweeView) v.findViewById(R.id.item_home_recommend_bank_img);
            bankImgSimpleDraweeView.setImageURI(Uri.parse(AppUtils.getBankLogoUrl(bankCode)));

            TextView offerCoutTextView = (TextView) v.findViewById(R.id.item_home_recommend_bank_offer_count);
            String countDesc = bank.getCouponDetail();
            if (TextUtils.isEmpty(countDesc)) {
                offerCoutTextView.setVisibility(GONE);
            } else {
                offerCoutTextView.setVisibility(VISIBLE);
                offerCoutTextView.setText(countDesc);
            }

            // An already watched bank gets the selected, disabled, non-clickable style at 12sp,
            // while an unwatched one stays clickable at 13sp. The bank is stored as the tag so
            // handleClick can pass it to watchBank(); onSuccess later applies the same watched
            // style in place.
            TextView watchedTextView = (TextView) v.findViewById(R.id.item_home_recommend_bank_watch_btn);
            watchedTextView.setSelected(isWatched);
            watchedTextView.setOnClickListener(analytics);
            watchedTextView.setClickable(!isWatched);
            watchedTextView.setText(isWatched ? "已关注" : "关注");
            watchedTextView.setTextSize(isWatched ? 12.0f : 13.0f);
            watchedTextView.setEnabled(!isWatched);
            watchedTextView.setTag(R.id.view_bind_data_tag, bank);


            // Branches take priority: when any exist, the branch panel is shown and the newsletter
            // panel removed. Newsletters are used only when there are no branches. With neither,
            // the branch panel stays INVISIBLE, so it keeps its space, and the newsletter panel is
            // GONE.
            ArrayList<Branch> branches = bank.getHotBankVouchers();
            if (branches != null && branches.size() > 0) {
                v.findViewById(R.id.item_home_recommend_bank_right_branch).setVisibility(VISIBLE);
                v.findViewById(R.id.item_home_recommend_bank_right_branch).setEnabled(true);
                v.findViewById(R.id.item_home_recommend_bank_right_newsletter).setVisibility(GONE);
                // There are three branch cells, looked up by name with suffixes 0 to 2. Positions
                // past the end of the list get null, which bindBranch hides. For example, two
                // branches fill cells 0 and 1 and hide cell 2, and a fourth branch is never shown.
                for (int j = 0; j < 3; j++) {
                    bindBranch(v.findViewById(ResourceUtil.getResIdByName(getContext(), "item_home_recommend_bank_branch_" + j)),
                            j < branches.size() ? branches.get(j) : null);
                }
            } else {
                v.findViewById(R.id.item_home_recommend_bank_right_branch).setVisibility(INVISIBLE);
                v.findViewById(R.id.item_home_recommend_bank_right_branch).setEnabled(false);
                ArrayList<Newsletter> newsletters = bank.getHotNewsVos();
                if (newsletters != null && newsletters.size() > 0) {
                    v.findViewById(R.id.item_home_recommend_bank_right_newsletter).setVisibility(VISIBLE);
                    // Only the first two newsletters are shown; with one newsletter the second
                    // cell receives null and is hidden.
                    bindNewsletter(v.findViewById(R.id.item_home_recommend_bank_newsletter_0), newsletters.get(0));
                    bindNewsletter(v.findViewById(R.id.item_home_recommend_bank_newsletter_1), newsletters.size() > 1 ? newsletters.get(1) : null);
                } else {
                    v.findViewById(R.id.item_home_recommend_bank_right_newsletter).setVisibility(GONE);
                }
            }


        }

        // A new adapter replaces any earlier one, so the pager shows exactly the pages built in
        // this call.
        final PagesAdapter adapter = new PagesAdapter(pages);
        viewPager.setAdapter(adapter);

        pointerViews = null;
        int pageSize = pages.size();

        // Dots are created only when there is more than one page. With a single page the list
        // stays empty and the container is left cleared. The first dot starts selected to match
        // the first page.
        pointerViews = new ArrayList<>();
        pointerContainer.removeAllViews();
        if (pageSize > 1) {
            int pointerPadding = getResources().getDimensionPixelOffset(R.dimen.home_feature_bank_pointer_padding_h);
            for (int i = 0; i < pageSize; i++) {
                ImageView pointerView = new ImageView(getContext());
                pointerView.setImageResource(R.drawable.home_bank_pointer_selector);
                pointerView.setPadding(pointerPadding, 0, pointerPadding, 0);

                if (i == 0) {
                    pointerView.setSelected(true);
                }

                pointerViews.add(pointerView);
                pointerContainer.addView(pointerView);
            }
        }

        // The listener reads the pointerViews field rather than a local copy, so it always updates
        // the dots from the latest bind().
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the dot whose index equals the selected page is marked. When the list is
                // empty, as with a single page, nothing changes.
                if (pointerViews != null && pointerViews.size() > 0) {
                    int size = pointerViews.size();

                    for (int i = 0; i < size; i++) {
                        pointerViews.get(i).setSelected(i == position);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return this;
    }

    /**
     * A null newsletter clears the tag and listener and hides the cell with INVISIBLE. The layout
     * keeps its space, and the stale tag cannot trigger a click.
     */
    private void bindNewsletter(View v, Newsletter newsletter) {
        if (newsletter == null) {
            v.setTag(R.id.view_bind_data_tag, null);
            v.setOnClickListener(null);
            v.setVisibility(INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
            v.setTag(R.id.view_bind_data_tag, newsletter);
            v.setOnClickListener(analytics);

            // The category name is padded with one space on each side, and both colour spans cover
            // the whole padded text. For example, a category of Food gives " Food ", spanned over
            // 0 to 6. SPAN_INCLUSIVE_EXCLUSIVE keeps the space and title appended afterwards
            // outside the spans. A null category name is concatenated as the text null.
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(" " + newsletter.getCategoryName() + " ");
            int start = 0;
            int end = spanBuilder.length();
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(getResources().getColor(R.color.standard_color_3));
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.standard_color_0));
            spanBuilder.setSpan(backgroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            String title = newsletter.getTitle();
            if (!TextUtils.isEmpty(title)) {
                spanBuilder.append(" ").append(title);
            }

            ((TextView) (v.findViewById(R.id.item_home_recommend_bank_newsletter_title))).setText(spanBuilder);
            SimpleDraweeView img = (SimpleDraweeView) v.findViewById(R.id.item_home_recommend_bank_newsletter_image);
            // SimpleDraweeView derives the image height from its width and this width-to-height
            // ratio.
            img.setAspectRatio(2.3857143f);

            String imgUrl = newsletter.getCoverImg1();
            // Uri.parse throws on null, so a missing cover URL becomes an empty string.
            if (imgUrl == null) {
                imgUrl = "";
            }
            img.setImageURI(Uri.parse(imgUrl));
        }
    }

    /**
     * Uses the same null rule as bindNewsletter: clear the tag and listener, then hide with
     * INVISIBLE. A non-empty logo URL is resized to 100 by 100 through ImageUrls; an empty or null
     * one becomes the empty string before Uri.parse.
     */
    private void bindBranch(View v, Branch branch) {
        if (branch == null) {
            v.setTag(R.id.view_bind_data_tag, null);
            v.setOnClickListener(null);
            v.setVisibility(INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
            v.setTag(R.id.view_bind_data_tag, branch);
            v.setOnClickListener(analytics);

            SimpleDraweeView branchImg = (SimpleDraweeView) v.findViewById(R.id.item_home_recommend_bank_branch_img);
            String branchImgUrl = branch.getLogoUrl();
            if (TextUtils.isEmpty(branchImgUrl)) {
                branchImgUrl = "";
            } else {
                branchImgUrl = ImageUrls.getResizedUrl(branchImgUrl, 100, 100);
            }
            branchImg.setImageURI(Uri.parse(branchImgUrl));

            TextView branchNameTextView = (TextView) v.findViewById(R.id.item_home_recommend_bank_branch_name);
            branchNameTextView.setText(branch.getShopName());

            TextView branchDescTextView = (TextView) v.findViewById(R.id.item_home_recommend_bank_branch_desc);
            branchDescTextView.setText(branch.getOfferDesc());
        }
    }

    /**
     * Each call replaces the shared watchCallback field with a new callback. The callback closes
     * over v, the tapped button, which is restyled on success.
     */
    private void watchBank(RecommendBankItem bank, final View v) {
        watchCallback = new NetTask.NetTaskCallback<BaseResp>() {
            // Holds the activity found in onStart weakly, so the callback does not keep it alive.
            // The later callbacks act on it only if it is still reachable.
            private WeakReference<BasicActivity> activityRef;

            @Override
            public void onStart(NetTask task) {
                // Loading is shown only when the current activity is a BasicActivity. Otherwise
                // activityRef stays null, and the later callbacks skip hiding it.
                Activity act = MainApplication.getInstance().getCurrentActivity();
                if (act != null && act instanceof BasicActivity) {
                    activityRef = new WeakReference<BasicActivity>((BasicActivity) act);

                    ((BasicActivity) act).showLoading(-1, false, false);
                }
            }

            @Override
            public void onSuccess(NetTask task, BaseResp resp) {
                BasicActivity basicActivity = null;
                if (activityRef != null) {
                    basicActivity = activityRef.get();
                }

                try {
                    if (basicActivity != null) {
                        basicActivity.hideLoading();
                    }

                    // Applies the same watched style that bind() gives an already watched bank,
                    // without rebuilding the pages. After the toast, the account cache is
                    // refreshed. Any exception in this block is printed and swallowed.
                    v.setSelected(true);
                    v.setEnabled(false);
                    if (v instanceof TextView) {
                        v.setClickable(false);
                        ((TextView) v).setText("已关注");
                        ((TextView) v).setTextSize(12.0f);
                    }

                    ToastUtils.show(basicActivity, "关注成功", Toast.LENGTH_SHORT);
                    AccountCacheManager.getInstance().refresh();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Failure and error behave the same: hide loading and show the failure toast. The
            // button keeps its unwatched, clickable state, and nothing happens when the activity
            // is gone.
            @Override
            public void onFailure(NetTask task, BaseResp resp) {
                BasicActivity basicActivity = null;
                if (activityRef != null) {
                    basicActivity = activityRef.get();
                }
                if (basicActivity != null) {
                    try {
                        basicActivity.hideLoading();
                        ToastUtils.show(basicActivity, "关注失败~", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(NetTask task) {
                BasicActivity basicActivity = null;
                if (activityRef != null) {
                    basicActivity = activityRef.get();
                }
                if (basicActivity != null) {
                    try {
                        basicActivity.hideLoading();
                        ToastUtils.show(basicActivity, "关注失败~", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        WatchBankTask watchBankTask = new WatchBankTask(bank.getBankId(), true, watchCallback);
        // Runs on AsyncTask's shared thread pool rather than the default serial executor, so it
        // does not queue behind other serial tasks.
        watchBankTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds only the callback from the most recent watchBank() call.
     */
    NetTask.NetTaskCallback<BaseResp> watchCallback = null;

    /**
     * One listener serves every clickable view in this class. handleClick returns a three-part
     * path array, or the string AnalyticsIgnore when the click maps to nothing. getEventParams
     * supplies a map of extra parameters, or null.
     */
    private AnalyticsClickListener analytics = new AnalyticsClickListener(null, null) {

        @Override
        public Object handleClick(View view, int id) {
            // block, item and action names reported to analytics
            String[] path = new String[3];
            // The path is block, item and action. The item defaults to the prefix plus the current
            // pager index, e.g. RecommendBanksBankItem2 on the third page. If reading the index
            // throws, the suffix stays -1.
            path[0] = "RecommendBanks";
            Object behavior = path;
            int currentPostion = -1;
            try {
                currentPostion = viewPager.getCurrentItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
            path[1] = "RecommendBanksBankItem" + currentPostion;

            Context context = getContext();

            if (id == R.id.view_home_recommend_bank_add) {
                Intent intent = new Intent(context, BankSelectActivity.class);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                path[1] = "RecommendBanksMore";

            } else if (id == R.id.item_home_recommend_bank_watch_btn) {
                // The watch button's tag is the bank set in bind(). Without it, no request is made
                // and the click is marked AnalyticsIgnore.
                Object tag = view.getTag(R.id.view_bind_data_tag);
                if (tag != null && tag instanceof RecommendBankItem) {
                    watchBank((RecommendBankItem) tag, view);
                    path[2] = "RecommendBanksBankItemWatched";
                } else {
                    behavior = "AnalyticsIgnore";
                }
            } else {
                // Other views are dispatched by the type of their bound-data tag: newsletter and
                // branch cells open their pages, and a bank page opens bank detail. A missing or
                // unknown tag is marked AnalyticsIgnore.
                Object tag = view.getTag(R.id.view_bind_data_tag);
                if (tag != null) {
                    if (tag instanceof Newsletter) {
                        Navigator.openNewsletter(getContext(), ((Newsletter) tag).getId());
                        path[2] = "RecommendBanksBankItemNewsletter";
                    } else if (tag instanceof Branch) {
                        Navigator.openBranch(getContext(), ((Branch) tag).getId());
                        path[2] = "RecommendBanksBankItemBranch";
                    } else if (tag instanceof RecommendBankItem) {

                        BankDetailActivity.start(context, ((RecommendBankItem) tag).getBankId(), ((RecommendBankItem) tag).getBankName());
                        path[2] = "RecommendBanksBankItem";
                    } else {
                        behavior = "AnalyticsIgnore";
                    }
                } else {
                    behavior = "AnalyticsIgnore";
                }
            }

            return behavior;
        }

        @Override
        public Object getEventParams(View view, int id) {
            // For the add button, the type of the bound-data tag picks the extras key. For every
            // other id, the plain tag is read instead, and extras are built only when it is a
            // Long; otherwise the result is null.
            Object tag = view.getTag(R.id.view_bind_data_tag);
            HashMap extras = null;
            if (id == R.id.view_home_recommend_bank_add) {
                if (tag != null) {

                    if (tag instanceof Newsletter) {
                        extras = new HashMap();
                        extras.put("newsletterId", String.valueOf(((Newsletter) tag).getTag()));
                    } else if (tag instanceof Branch) {
                        extras = new HashMap();
                        extras.put("branchId", String.valueOf(((Branch) tag).getId()));
                    } else if (tag instanceof RecommendBankItem) {
                        extras = new HashMap();
                        extras.put("bankId", String.valueOf(((RecommendBankItem) tag).getBankId()));
                    }
                }
            } else {
                tag = view.getTag();
                if (tag != null && tag instanceof Long) {
                    extras = new HashMap();
                    extras.put("bankId", String.valueOf(tag));
                }
            }

            return extras;
        }
    };

    /**
     * Serves a fixed list of pre-built page views. Each view is its own key, which
     * isViewFromObject checks by identity. instantiateItem attaches the view for a position and
     * destroyItem detaches it, so the same views are reattached rather than re-inflated as the
     * pager scrolls.
     */
    public static class PagesAdapter extends PagerAdapter {

        private ArrayList<View> pages;

        public PagesAdapter(ArrayList<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }
}
