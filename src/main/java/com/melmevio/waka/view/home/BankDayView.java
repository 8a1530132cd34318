/*
 * Renders a home-screen block from a BankDayVo and a list of popular shops in one of two layouts,
 * chosen by isBankDay: a bank-day layout with a coloured rounded background, a banner, five
 * operation images and a shop row, or another layout with four operation images and a shop row.
 * bind stores the data and fills the active layout. One click listener serves every clickable
 * child: it builds analytics tags and event parameters from the child's resource id and bound
 * data, then navigates. The shop row widths come from the view's measured width and are computed
 * after layout; until then bindShops adds nothing, and the measuring step rebinds the row once the
 * widths are known.
 */
package com.melmevio.waka.view.home;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.DrawableUtil;
import com.melmevio.waka.common.util.ShopNavigator;
import com.melmevio.waka.entities.model.home.BankDayOperation;
import com.melmevio.waka.entities.model.home.BankDayVo;
import com.melmevio.waka.entities.model.home.PopularShop;
import com.melmevio.waka.page.card.BankDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class BankDayView extends ConstraintLayout {

    /**
     * The last value passed to bind, which may be null (the view is then GONE); read by the click
     * listener and by the measuring step in init.
     */
    private BankDayVo bankDayData;
    private ArrayList<PopularShop> popularShops;
    /**
     * Four image slots for the layout used when it is not a bank day; index i matches the
     * view_index tag set in init.
     */
    private SimpleDraweeView[] falseOperationViews;
    /**
     * Five image slots for the bank-day layout.
     */
    private SimpleDraweeView[] trueOperationViews;
    private SimpleDraweeView bannerView;
    private LinearLayout falseShopContainer;
    private LinearLayout trueShopContainer;

    /**
     * Shared by the operation slots, the banner and every shop item, which it tells apart by
     * resource id and by the object stored under view_bind_data_tag.
     */
    private AnalyticsClickListener clickTracker = new AnalyticsClickListener(null, null) {
        @Override
        public Object handleClick(View view, int resId) {
            // Example: a click on false operation slot 2 yields BankDayView, BankDayViewOperation,
            // BankDayViewFalseOperation and BankDayViewFalseOperation2.
            ArrayList<String> extraTags = new ArrayList<>();
            extraTags.add("BankDayView");
            Object data = view.getTag(R.id.view_bind_data_tag);
            if (resId == R.id.view_home_bank_day_false_operation_0
                    || resId == R.id.view_home_bank_day_false_operation_1
                    || resId == R.id.view_home_bank_day_false_operation_2
                    || resId == R.id.view_home_bank_day_false_operation_3) {
                extraTags.add("BankDayViewOperation");
                extraTags.add("BankDayViewFalseOperation");
                extraTags.add("BankDayViewFalseOperation" + view.getTag(R.id.view_index));
            } else if (resId == R.id.view_home_bank_day_true_operation_0
                    || resId == R.id.view_home_bank_day_true_operation_1
                    || resId == R.id.view_home_bank_day_true_operation_2
                    || resId == R.id.view_home_bank_day_true_operation_3
                    || resId == R.id.view_home_bank_day_true_operation_4) {
                extraTags.add("BankDayViewOperation");
                extraTags.add("BankDayViewTrueOperation");
                extraTags.add("BankDayViewTrueOperation" + view.getTag(R.id.view_index));
            } else {
                if (resId == R.id.view_home_bank_day_true_banner) {
                    extraTags.add("BankDayViewBanner");
                    BankDetailActivity.start(BankDayView.this.getContext(), bankDayData.getBankId(), bankDayData.getBankName());
                } else if (data instanceof PopularShop) {
                    extraTags.add("BankDayViewShop");
                    extraTags.add("BankDayViewShop" + view.getTag(R.id.view_index));
                    if (bankDayData.isBankDay()) {
                        extraTags.add("BankDayViewTrueShop");
                        extraTags.add("BankDayViewTrueShop" + view.getTag(R.id.view_index));
                    } else {
                        extraTags.add("BankDayViewFalseShop");
                        extraTags.add("BankDayViewFalseShop" + view.getTag(R.id.view_index));
                    }
                } else {
                    // Any other click returns this marker string instead of tags and skips the
                    // navigation below.
                    return "AnalyticsIgnore";
                }
            }
            // Navigation follows the bound data: a shop opens by its shop id and an operation goes
            // through ActUtil, while the banner was already handled above.
            if (data instanceof PopularShop) {
                ShopNavigator.openShop(BankDayView.this.getContext(), ((PopularShop) data).getShopId());
            } else if (data instanceof BankDayOperation) {
                ActUtil.openAction(BankDayView.this.getContext(), (BankDayOperation) data);
            }
            return extraTags.toArray(new String[0]);
        }

        @Override
        public Object getEventParams(View view, int resId) {
            HashMap<String, String> params = new HashMap<>();
            Object data = view.getTag(R.id.view_bind_data_tag);
            // These three entries are added for every click and read bankDayData, which has to be
            // non-null here; a null bind leaves the view GONE.
            params.put("isBankDay", String.valueOf(bankDayData.isBankDay()));
            params.put("bindBankId", String.valueOf(bankDayData.getBankId()));
            params.put("bindBankName", bankDayData.getBankName());
            if (resId == R.id.view_home_bank_day_false_operation_0
                    || resId == R.id.view_home_bank_day_false_operation_1
                    || resId == R.id.view_home_bank_day_false_operation_2
                    || resId == R.id.view_home_bank_day_false_operation_3) {
                params.put("dataType", "operation");
                params.put("secondType", "falseOperation");
            } else if (resId == R.id.view_home_bank_day_true_operation_0
                    || resId == R.id.view_home_bank_day_true_operation_1
                    || resId == R.id.view_home_bank_day_true_operation_2
                    || resId == R.id.view_home_bank_day_true_operation_3
                    || resId == R.id.view_home_bank_day_true_operation_4) {
                params.put("dataType", "operation");
                params.put("secondType", "trueOperation");
            } else {
                if (resId == R.id.view_home_bank_day_true_banner) {
                    params.put("dataType", "banner");
                    // Banner clicks carry the bank id under bankId as well as under bindBankId.
                    params.put("bankId", String.valueOf(bankDayData.getBankId()));
                } else if (data instanceof PopularShop) {
                    params.put("dataType", "shop");
                    params.put("secondType", bankDayData.isBankDay() ? "trueShop" : "falseShop");
                }
            }
            if (data instanceof PopularShop) {
                params.put("shopId", String.valueOf(((PopularShop) data).getShopId()));
            } else if (data instanceof BankDayOperation) {
                params.put("operationId", String.valueOf(((BankDayOperation) data).getId()));
            }
            return params;
        }
    };

    public BankDayView(Context context) {
        super(context);
        init(context);
    }

    public BankDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BankDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returns this so the call can be chained with bind.
     */
    public BankDayView setAnalyticsPage(String activityName, String fragmentName) {
        clickTracker.setPageInfo(activityName, fragmentName);
        return this;
    }

    /**
     * Shows the layout that matches isBankDay and hides the other; a null bankDayVo hides the
     * whole view, but the shop list is still stored.
     */
    public BankDayView bind(BankDayVo bankDayVo, ArrayList<PopularShop> shops) {
        bankDayData = bankDayVo;
        popularShops = shops;
        if (bankDayVo == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            ArrayList<BankDayOperation> operations = bankDayVo.getBankDayOperationVos();
            if (bankDayVo.isBankDay()) {                                                        // 银行日
                // Rounded background in the colour from the data, with a 10 dp corner radius
                // converted to pixels.
                findViewById(R.id.view_home_bank_day_true_content).setBackgroundDrawable(
                        DrawableUtil.createRoundRect(bankDayVo.getBgColorInt(),
                                DensityUtil.dpToPx(getContext(), 10.0F)));
                findViewById(R.id.view_home_bank_day_false_content).setVisibility(GONE);
                findViewById(R.id.view_home_bank_day_true_content).setVisibility(VISIBLE);
                bannerView.setVisibility(VISIBLE);
                ImageLoader.load(bannerView, bankDayVo.getImgUrl(), -1);
                bindOperations(trueOperationViews, operations);
                // On a bind before the widths are measured this adds nothing; the measuring
                // runnable in init rebinds the row later.
                bindShops(trueShopContainer, popularShops);
            } else {                                                                            // 非银行日
                findViewById(R.id.view_home_bank_day_false_content).setVisibility(VISIBLE);
                findViewById(R.id.view_home_bank_day_true_content).setVisibility(GONE);
                bannerView.setVisibility(GONE);
                bindOperations(falseOperationViews, operations);
                bindShops(falseShopContainer, popularShops);
            }
        }
        return this;
    }

    private void bindOperations(
            SimpleDraweeView[] driteeViews,
            ArrayList<BankDayOperation> operations) {
        // Slot i gets operations[i] if there is one, and operations beyond the slot count are
        // ignored. Example: three operations in the five bank-day slots fill slots 0 to 2, while
        // slots 3 and 4 become INVISIBLE (keeping their space) and lose their listener, so empty
        // slots cannot be clicked.
        int dataSize = operations == null ? 0 : operations.size();
        int viewCount = driteeViews.length;
        for (int i = 0; i < viewCount; i++) {
            BankDayOperation data = i < dataSize ? operations.get(i) : null;
            // The tag is set to null for empty slots too, so no stale operation stays bound from
            // an earlier bind.
            driteeViews[i].setTag(R.id.view_bind_data_tag, data);
            if (data == null) {
                driteeViews[i].setVisibility(INVISIBLE);
                driteeViews[i].setOnClickListener(null);
                continue;
            }
            driteeViews[i].setVisibility(VISIBLE);
            driteeViews[i].setOnClickListener(clickTracker);
            // Bank-day slots 0 to 2 and slots 3 to 4 get different placeholder images; the other
            // layout uses one placeholder for all slots.
            ImageLoader.load(driteeViews[i],
                    data.getImgUrl(),
                    bankDayData.isBankDay()
                            ? (i < 3
                            ? R.mipmap.default_home_bank_day_true_operation
                            : R.mipmap.default_home_bank_day_true_operation_h)
                            : R.mipmap.default_home_bank_day_false_operation);
        }
    }

    /**
     * Pixel widths of one shop item and of the gap between items, set by the measuring runnable in
     * init; both stay 0 until then.
     */
    private int itemWidth = 0;
    private int spaceWidth = 0;

    private void bindShops(LinearLayout container, ArrayList<PopularShop> shops) {
        // Clearing first means a rebind, from bind or from the measuring step, never duplicates
        // items; with unmeasured widths or an empty list the row is left empty.
        container.removeAllViews();
        if (spaceWidth == 0 || shops == null || shops.size() == 0) {
            return;
        }
        Context context = getContext();
        LinearLayout.LayoutParams spaceParam =
                new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams itemParam =
                new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        int dataSize = shops == null ? 0 : shops.size();
        // Null entries are skipped but i still advances, so view_index keeps the position in the
        // list; a spacer goes before each non-null item except the one at index 0.
        for (int i = 0; i < dataSize; i++) {
            PopularShop data = shops.get(i);
            if (data != null) {
                if (i > 0) {
                    container.addView(new View(context), spaceParam);
                }
                // Inflated with no parent and then added with itemParam, so its width is the
                // computed itemWidth.
                View itemView = inflate(context, R.layout.view_home_bank_day_shop, null);
                itemView.setOnClickListener(clickTracker);
                itemView.setTag(R.id.view_bind_data_tag, data);
                itemView.setTag(R.id.view_index, i);
                container.addView(itemView, itemParam);
                ImageLoader.load(itemView.findViewById(R.id.view_home_bank_day_shop_img),
                        data.getLogoUrl(), -1);
                ((TextView) itemView.findViewById(R.id.view_home_bank_day_shop_text)).setText(data.getShopName());
            }
        }
    }

    private void init(Context context) {
        inflate(context, R.layout.view_home_bank_day, this);

        falseOperationViews = new SimpleDraweeView[]{
                (SimpleDraweeView) findViewById(R.id.view_home_bank_day_false_operation_0),
                (SimpleDraweeView) findViewById(R.id.view_home_bank_day_false_operation_1),
                (SimpleDraweeView) findViewById(R.id.view_home_bank_day_false_operation_2),
                (SimpleDraweeView) findViewById(R.id.view_home_bank_day_false_operation_3)
        };
        int index = 0;
        // Indexes 0 to 3 become the view_index tags used in the analytics tags; bindOperations
        // later keeps or removes the listeners set here.
        for (View view : falseOperationViews) {
            view.setTag(R.id.view_index, index++);
            view.setOnClickListener(clickTracker);
        }

        trueOperationViews = new SimpleDraweeView[]{
                (SimpleDraweeView) findViewById(R.id.view_home_bank_day_true_operation_0),
                (SimpleDraweeView) findViewById(R.id.view_home_bank_day_true_operation_1),
                (SimpleDraweeView) findViewById(R.id.view_home_bank_day_true_operation_2),
                (SimpleDraweeView) findViewById(R.id.view_home_bank_day_true_operation_3),
                (SimpleDraweeView) findViewById(R.id.view_home_bank_day_true_operation_4)
        };
        index = 0;
        for (View view : trueOperationViews) {
            view.setTag(R.id.view_index, index++);
            view.setOnClickListener(clickTracker);
        }

        bannerView = (SimpleDraweeView) findViewById(R.id.view_home_bank_day_true_banner);
        bannerView.setOnClickListener(clickTracker);

        falseShopContainer = (LinearLayout) findViewById(R.id.view_home_bank_day_false_shop_container);
        trueShopContainer = (LinearLayout) findViewById(R.id.view_home_bank_day_true_shop_container);

        // Deferred with post so that the width can be read after layout; it may still be zero when
        // this runs, which the check below handles.
        post(new Runnable() {
            @Override
            public void run() {
                // Hidden (bound to null) at the first layout, the view has no width yet: the
                // widths are worked out after the first layout that gives it one.
                if (getWidth() == 0) {
                    final Runnable measure = this;
                    addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Removed straight away so it fires only once; the same measuring
                            // runnable is posted again rather than run inside the layout callback.
                            removeOnLayoutChangeListener(this);
                            post(measure);
                        }
                    });
                    return;
                }
                // 根据控件宽度计算商户项宽度及间距
                itemWidth = (int) ((getWidth() - DensityUtil.dpToPx(getContext(), 20.0F))
                        * 0.757 / 5.691304683685303);
                spaceWidth = itemWidth * 32 / 92;
                // A bind that ran before the widths were known left its shop row empty, so the row
                // is rebuilt here for whichever layout is active.
                if (bankDayData == null || popularShops == null) {
                    return;
                }
                if (bankDayData.isBankDay()) {
                    bindShops(trueShopContainer, popularShops);
                } else {
                    bindShops(falseShopContainer, popularShops);
                }
            }
        });
    }
}
