/*
 * Fills a container with one card per nearby bank, each showing a logo, name, feature and
 * description. Cards are sized so that about 2.27 of them span the screen's short side. Each card
 * carries its MarketBank and its index as view tags. One shared analytics click listener reads
 * those tags to open the bank's detail page and to report the bank name and position. The
 * constructor creates the listener before inflating, so it already exists when setBanks binds the
 * cards.
 */
package com.melmevio.waka.view.market;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.AppUtils;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.entities.model.market.MarketBank;
import com.melmevio.waka.page.card.BankDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商场详情身边银行集合View
 */
public class MarketDetailBanksView extends ConstraintLayout {
    private LinearLayout bankContainer;

    /**
     * One listener serves every card; it tells the cards apart only by the tags set in bindBank.
     */
    private AnalyticsClickListener analyticsListener;

    public MarketDetailBanksView(Context context, String pageName, String block) {
        super(context);
        initAnalytics(pageName, block);
        initViews(context);
    }

    private void initAnalytics(String pageName, String block) {
        analyticsListener = new AnalyticsClickListener(pageName, block) {
            @Override
            public String handleClick(View view, int itemPosition) {
                //点击模块
                String itemName = "AnalyticsIgnore";
                Object tag = view.getTag();
                if (tag != null && tag instanceof MarketBank) {
                    // Opens the bank detail page with the id and name taken from the card's tag.
                    BankDetailActivity.start(MarketDetailBanksView.this.getContext(), ((MarketBank) tag).getBankId(), ((MarketBank) tag).getBankName());
                    itemName = "HotBankItem";
                }
                return itemName;
            }

            @Override
            public Object getEventParams(View view, int itemPosition) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof MarketBank) {
                    HashMap<String, String> elements = new HashMap<>();
                    //0 基础信息
                    elements.put("bankName", ((MarketBank) tag).getBankName());

                    //1 排序信息
                    Object index = view.getTag(R.id.view_index);
                    // The position is the 0-based index stored under R.id.view_index by bindBank.
                    if (index != null && (index instanceof Integer)) {
                        elements.put("position", String.valueOf(index));
                    }
                    return elements;
                }
                // Views without a bank tag fall back to the base class's parameters.
                return super.getEventParams(view, itemPosition);
            }
        };
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.view_market_detail_banks, this);
        bankContainer = (LinearLayout) findViewById(R.id.view_market_detail_banks_container);
    }

    /**
     * Returns this for chaining, or null for a null or empty list; in that case the cards added
     * earlier stay in the container.
     */
    public MarketDetailBanksView setBanks(ArrayList<MarketBank> banks) {
        if (banks == null || banks.size() == 0) {
            return null;
        }
        bankContainer.removeAllViews();
        Context context = getContext();
        // A 4dp margin goes on the left and right of each card.
        int margin = DensityUtil.dpToPx(context, 4.0F);
        // Screen width comes from the view's own Activity when the context is one, otherwise from
        // the current Activity kept by MainApplication.
        int screenWidth = ScreenUtil.getShortSideCompat(context instanceof Activity ? (Activity) context : MainApplication.getInstance().getCurrentActivity());
        // Width is the short side minus 31dp, divided by 2.27: with a 1080px short side and 31dp
        // as 93px, (1080 - 93) / 2.27 ≈ 434.8, which is cast down to 434px.
        int itemWidth = (int) ((screenWidth - DensityUtil.dpToPx(context, 31.0F)) / 2.27);
        // The same LayoutParams instance is passed for every card, so all cards get the same
        // width, WRAP_CONTENT (-2) height and margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, -2);
        params.setMargins(margin, 0, margin, 0);
        int index = 0;
        for (MarketBank bank : banks) {
            // Inflated without a parent, so the card's size comes only from the params given to
            // addView.
            View itemView = View.inflate(context, R.layout.item_market_detail_bank, null);
            bankContainer.addView(itemView, params);
            bindBank(itemView, bank, index);
            index++;
        }
        return this;
    }

    private void bindBank(View v, MarketBank bank, int index) {
        //银行logo
        String code = bank.getBankCode();
        // A missing bank code becomes an empty string before the logo URL is built.
        if (null == code) {
            code = "";
        }
        ((SimpleDraweeView)v.findViewById(R.id.item_market_detail_bank_icon)).
                setImageURI(Uri.parse(AppUtils.getBankLogoUrl(code)));

        //银行名称
        ((TextView)v.findViewById(R.id.item_market_detail_bank_name)).setText(bank.getBankName());
        //银行标签
        ((TextView)v.findViewById(R.id.item_market_detail_bank_feature)).setText(bank.getBankFeature());

        //银行描述
        ((TextView)v.findViewById(R.id.item_market_detail_bank_desc)).setText(bank.getBankDesc());

        // The plain tag and the keyed R.id.view_index tag are stored separately; the listener
        // needs both for navigation and for the position parameter.
        v.setTag(bank);
        v.setTag(R.id.view_index, index);
        v.setOnClickListener(this.analyticsListener);
    }
}
