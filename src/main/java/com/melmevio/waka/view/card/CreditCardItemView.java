/*
 * Renders one credit card as a list row with image, rank badge, follow count, privilege and a
 * coloured summary line. It routes clicks on the apply button, the "more offer" button and the row
 * itself to analytics-tracked navigation. setCard stores the card and rank that the click handlers
 * later read, so the handlers act on whatever card was bound last. The constructor builds the
 * listener before initView, because initView attaches it to three views.
 */
package com.melmevio.waka.view.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.common.util.ShopNavigator;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.util.UrlJumpUtils;
import com.melmevio.waka.entities.model.card.CreditCard;

import java.util.HashMap;

/**
 * A reusable card row that can be bound again to another card through setCard.
 */
public class CreditCardItemView extends ConstraintLayout {

    private CreditCard card;
    /**
     * When false, setCard leaves the rank icon untouched.
     */
    private boolean showTopThree;
    private int rankPosition;

    /**
     * Shared by the apply button, the "more offer" button and the row itself, which are told apart
     * by view id.
     */
    private AnalyticsClickListener listener;

    private SimpleDraweeView image;
    private ImageView rankIcon;
    private TextView nameText;
    private TextView followText;
    private TextView privilegeText;
    private TextView otherInfoText;

    public CreditCardItemView(Context context, boolean showTopThree, String pageName, String blockName) {
        super(context);
        this.showTopThree = showTopThree;
        initAnalytics(pageName, blockName);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        inflate(context, R.layout.item_credit_card, this);
        image = (SimpleDraweeView) findViewById(R.id.item_credit_card_image);
        rankIcon = (ImageView) findViewById(R.id.item_credit_card_rank);
        // Fixes the card image's width-to-height ratio so its height follows its width.
        image.setAspectRatio(1.5873016F);
        nameText = (TextView) findViewById(R.id.item_credit_card_name);
        followText = (TextView) findViewById(R.id.item_credit_card_follow_info);
        privilegeText = (TextView) findViewById(R.id.item_credit_card_privilege);
        otherInfoText = (TextView) findViewById(R.id.item_credit_card_other_info);

        // The listener must already exist here; initAnalytics runs first in the constructor.
        findViewById(R.id.item_credit_card_apply).setOnClickListener(listener);
        findViewById(R.id.item_credit_card_more_offer).setOnClickListener(listener);
        setOnClickListener(listener);
    }

    /**
     * A null card hides the whole row and keeps the earlier card in the field.
     */
    public void setCard(CreditCard card, int rankPosition) {
        if (card == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
            this.card = card;
            this.rankPosition = rankPosition;
        }

        if (showTopThree) {
            if (rankPosition == 0) {
                rankIcon.setImageResource(R.mipmap.credit_card_item_rank_1);
            } else if (rankPosition == 1) {
                rankIcon.setImageResource(R.mipmap.credit_card_item_rank_2);
            } else if (rankPosition == 2) {
                rankIcon.setImageResource(R.mipmap.credit_card_item_rank_3);
            } else {
                // Resource 0 clears the badge for ranks 3 and beyond.
                rankIcon.setImageResource(0);
            }
        }

        String iconUrl = card.getCardImg();
        // A null image URL becomes "" before parsing.
        image.setImageURI(Uri.parse(iconUrl == null ? "" : iconUrl));
        nameText.setText(card.getCardName());
        // The count is shown as written, including 0, followed by a fixed suffix.
        followText.setText(card.getFollowCount() + "位咖迷本月关注");
        privilegeText.setText(card.getCardPrivilege());

        int colorId = getContext().getResources().getColor(R.color.standard_color_8);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String fansRatio = card.getFansRatio();
        String categoryTag = card.getCategoryTag();
        // Builds the summary in order: coloured fan ratio, plain category tag, then a comma and
        // the coloured shop count. For example, "85%", an empty tag and 1200 shops give
        // "85%，全国1200个合作商家", with "85%" and "1200" coloured.
        if (!TextUtils.isEmpty(fansRatio)) {
            String text = fansRatio;
            int sStart = builder.length();
            builder.append(text);
            int sEnd = builder.length();
            builder.setSpan(new ForegroundColorSpan(colorId), sStart, sEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(categoryTag)) {
            String text = card.getCategoryTag();
            builder.append(text);
        }
        long shopCount = card.getShopCount();
        // A count of 0 still appears; only negatives drop the segment. Without the earlier parts,
        // the text then starts with the comma.
        if (shopCount >= 0) {
            String text = "，";
            builder.append(text);
            text = "全国";
            builder.append(text);
            int sStart = builder.length();
            builder.append(String.valueOf(shopCount));
            int sEnd = builder.length();
            builder.setSpan(new ForegroundColorSpan(colorId), sStart, sEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            text = "个合作商家";
            builder.append(text);
        }
        // Always set, even when empty, so a rebound row never keeps an earlier card's summary.
        otherInfoText.setText(builder);
    }

    private void initAnalytics(String pageName, String blockName) {
        listener = new AnalyticsClickListener(pageName, blockName) {
            @Override
            public Object handleClick(View view, int id) {
                Context context = CreditCardItemView.this.getContext();
                // Returns an array of node names, so one click is reported under several names,
                // some prefixed per card.
                String[] eventNode;
                if (id == R.id.item_credit_card_apply) {
                    String link = card.getApplyUrl();
                    // An empty apply URL shows a short toast instead of navigating, and the click
                    // is still reported.
                    if (TextUtils.isEmpty(link)) {
                        ToastUtils.show(context, "数据异常~", Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = UrlJumpUtils.buildIntent(context.getApplicationContext(), link);
                        ActUtil.startActivity(context, intent, true);
                    }
                    eventNode = new String[]{"CardItemApply", card.getAnalyticsViewNamePrefix() + "CardItemApply"};
                } else if (id == R.id.item_credit_card_more_offer) {
                    ShopNavigator.openCardDetail(context, String.valueOf(card.getCardId()), 2);
                    eventNode = new String[]{"CardItemMoreOffer", card.getAnalyticsViewNamePrefix() + "CardItemMoreOffer"};
                } else {
                    // Any other id, including the row itself, opens the card detail with a
                    // different last argument from the "more offer" path.
                    ShopNavigator.openCardDetail(context, String.valueOf(card.getCardId()), 0);
                    eventNode = new String[]{"Item", "CardItem", card.getAnalyticsViewNamePrefix() + "CardItem"};
                }
                return eventNode;
            }

            @Override
            public Object getEventParams(View view, int id) {
                HashMap<String, String> params = new HashMap<>();
                // Every click reports the bound card's id.
                params.put("id", String.valueOf(card.getCardId()));
                return params;
            }
        };
    }

}
