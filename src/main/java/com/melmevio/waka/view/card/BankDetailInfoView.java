/*
 * Shows a bank's header card from a BankCommonInfo by filling the views of an inflated layout. The
 * constructor inflates the layout once, and setCommonInfo then looks up each child by id and
 * writes into it. Each optional field hides its view when empty, so the same layout works for
 * sparse records. Colour spans pick out the numbers inside the summary line. Callers should chain
 * off the return value only after checking it, because it is null when no info is given.
 */
package com.melmevio.waka.view.card;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.util.AppUtils;
import com.melmevio.waka.entities.model.card.BankCommonInfo;

import java.util.ArrayList;

/**
 * Header view for one bank; it holds no state of its own beyond the inflated children.
 */
public class BankDetailInfoView extends ConstraintLayout {

    /**
     * The page and block names go to setPageInfo before the layout is inflated.
     */
    public BankDetailInfoView(Context context, String pageName, String blockName) {
        super(context);
        setPageInfo(pageName, blockName);
        initView(context);
    }

    private void setPageInfo(String pageName, String blockName) {

    }

    private void initView(Context context) {
        // Attaches the layout straight to this view, so later findViewById calls search these
        // children.
        inflate(context, R.layout.header_bank_common_info, this);
    }

    /**
     * Returns this for chaining, or null without touching any view when commonInfo is null, so
     * callers must null-check before chaining.
     */
    public BankDetailInfoView setCommonInfo(BankCommonInfo commonInfo) {
        if (commonInfo == null) {
            return null;
        }
        String blogo = commonInfo.getBlogo();
        SimpleDraweeView iconImage = (SimpleDraweeView) findViewById(R.id.header_bank_common_info_icon);
        // A null logo key is turned into "" before the AppUtils.getBankLogoUrl lookup.
        if (blogo == null) {
            blogo = "";
        }
        // The logo is always set, even for an empty key, so a reused header never keeps an earlier
        // bank's image.
        iconImage.setImageURI(AppUtils.getBankLogoUrl(blogo));
        TextView nameText = (TextView) findViewById(R.id.header_bank_common_info_name);
        String bname = commonInfo.getBname();
        // An empty name hides the view instead of leaving a blank line in the layout.
        if (TextUtils.isEmpty(bname)) {
            nameText.setVisibility(GONE);
        } else {
            nameText.setText(commonInfo.getBname());
            nameText.setVisibility(VISIBLE);
        }
        TextView followText = (TextView) findViewById(R.id.header_bank_common_info_follow);
        long followCount = commonInfo.getFollowCount();
        // The count is shown as written, including 0, followed by a fixed suffix.
        followText.setText(followCount + "咖迷关注");
        TextView descriptionText = (TextView) findViewById(R.id.header_bank_common_info_description);
        String description = commonInfo.getDescription();
        if (TextUtils.isEmpty(description)) {
            descriptionText.setVisibility(GONE);
        } else {
            descriptionText.setText(description);
            descriptionText.setVisibility(VISIBLE);
        }
        TextView otherInfoText = (TextView) findViewById(R.id.header_bank_common_info_other);

        // The colour is resolved once and shared by both spans below.
        int colorId = getContext().getResources().getColor(R.color.standard_color_8);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String shopRatio = commonInfo.getShopRatio();
        if (!TextUtils.isEmpty(shopRatio)) {
            String text = "覆盖全市";
            builder.append(text);
            // The start is taken after the prefix is appended, so only the ratio itself gets the
            // colour.
            int sStart = builder.length();
            builder.append(shopRatio);
            int sEnd = builder.length();
            // With INCLUSIVE_EXCLUSIVE the span does not spread over text appended at its end, so
            // the suffix added next keeps the default colour.
            builder.setSpan(new ForegroundColorSpan(colorId), sStart, sEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            text = "优惠商家";
            builder.append(text);
        }
        double discount = commonInfo.getDiscount();
        // A discount of 0 still shows; only negative values skip this segment. If shopRatio is
        // empty, the line then begins with the comma segment.
        if (discount >= 0) {
            String text = "，低至";
            builder.append(text);
            int sStart = builder.length();
            // String.valueOf prints a double with at least one decimal, e.g. 8.5 gives "8.5" and 8
            // gives "8.0".
            builder.append(String.valueOf(discount));
            int sEnd = builder.length();
            builder.setSpan(new ForegroundColorSpan(colorId), sStart, sEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            text = "折";
            builder.append(text);
        }
        // The summary view hides only when neither segment was added.
        if (TextUtils.isEmpty(builder)) {
            otherInfoText.setVisibility(GONE);
        } else {
            otherInfoText.setText(builder);
            otherInfoText.setVisibility(VISIBLE);
        }

        ArrayList<String> tags = commonInfo.getTags();
        // A null list counts as empty. At most two tags are shown; any beyond the second are
        // ignored.
        int size = tags == null ? 0 : tags.size();
        if (size > 1) {
            TextView tag = (TextView) findViewById(R.id.header_bank_common_info_tag_1);
            tag.setText(tags.get(0));
            tag.setVisibility(VISIBLE);
            tag = (TextView) findViewById(R.id.header_bank_common_info_tag_2);
            tag.setText(tags.get(1));
            tag.setVisibility(VISIBLE);
        } else if (size > 0) {
            TextView tag = (TextView) findViewById(R.id.header_bank_common_info_tag_1);
            tag.setText(tags.get(0));
            tag.setVisibility(VISIBLE);
            // With a single tag the second slot is hidden, so it does not keep text from an
            // earlier bind.
            findViewById(R.id.header_bank_common_info_tag_2).setVisibility(GONE);
        } else {
            findViewById(R.id.header_bank_common_info_tag_1).setVisibility(GONE);
            findViewById(R.id.header_bank_common_info_tag_2).setVisibility(GONE);
        }
        return this;
    }
}
