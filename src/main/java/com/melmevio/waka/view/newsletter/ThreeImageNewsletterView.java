/*
 * Newsletter row with three cover images side by side, a title, a subtitle and a tag slot, and it
 * opens the newsletter by id when tapped. The class also holds the static buildSubtitle, which
 * this row and SmallImageNewsletterView both use. It puts an inline icon, a fixed label and an
 * enlarged separator bar before the subtitle. The tag slot uses the same tag view and placeholder
 * pair as the left-image row.
 */
package com.melmevio.waka.view.newsletter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.newsletter.Newsletter;

public class ThreeImageNewsletterView extends ConstraintLayout implements NewsletterView {

    private SimpleDraweeView leftImage;
    private SimpleDraweeView centerImage;
    private SimpleDraweeView rightImage;
    private TextView subtitleText;
    private TextView titleText;
    private Newsletter newsletter;
    private View tagView;
    private TextView tagText;
    private View tagNullView;

    public ThreeImageNewsletterView(Context context, boolean showLine) {
        super(context);
        initViews(showLine);

    }

    /**
     * Returns null when the subtitle is null or empty. Otherwise it builds the text "drawable 挖咖 |
     * " followed by the subtitle and attaches two spans. The placeholder word "drawable" is drawn
     * as the icon, and the bar is scaled up.
     */
    public static SpannableString buildSubtitle(Context context, String subtitle) {
        if (TextUtils.isEmpty(subtitle))
            return null;
        SpannableString spannableString = new SpannableString("drawable 挖咖 | " + subtitle);
        Drawable drawable = context.getResources().getDrawable(R.mipmap.newsletter_small_image_waka_icon);
        // The icon is a 15dp square converted to pixels. setBounds is needed because ImageSpan
        // sizes and draws the drawable from its bounds.
        int width = DensityUtil.dpToPx(context, 15.0F);
        int height = width;
        drawable.setBounds(0, 0, width, height);
        // The image span covers indices 0 to 8, exactly the eight characters of the placeholder
        // word, so the icon is drawn in place of that word.
        spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, "drawable".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // splitStart is 8 plus the 4 characters of the space, the two-character label and the
        // space, which gives 12, the index of "|". The span therefore covers [12, 13) and enlarges
        // only the bar, by a factor of 1.1.
        int splitStart = "drawable".length() + " 挖咖 ".length();
        spannableString.setSpan(new RelativeSizeSpan(1.1f), splitStart, splitStart + "|".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void initViews(boolean showLine) {
        inflate(getContext(), R.layout.item_newsletter_three_image, this);
        if (!showLine) {
            findViewById(R.id.item_newsletter_three_image_line).setVisibility(GONE);
        }
        leftImage = (SimpleDraweeView) findViewById(R.id.item_newsletter_three_image_left_img);
        centerImage = (SimpleDraweeView) findViewById(R.id.item_newsletter_three_image_center_img);
        rightImage = (SimpleDraweeView) findViewById(R.id.item_newsletter_three_image_right_img);
        titleText = (TextView) findViewById(R.id.item_newsletter_three_image_title);
        subtitleText = (TextView) findViewById(R.id.item_newsletter_three_image_subtitle);
        tagView = findViewById(R.id.item_newsletter_three_image_tag);
        tagText = (TextView) findViewById(R.id.item_newsletter_three_image_tag_text);
        tagNullView = findViewById(R.id.item_newsletter_three_image_tag_null);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the newsletter stored by setNewsletter, so a row must be filled before it
                // can be tapped.
                Navigator.openNewsletter(getContext(), newsletter.getId());
            }
        });
    }

    @Override
    public void setNewsletter(Newsletter newsletter) {
        this.newsletter = newsletter;
        String coverImg1 = newsletter.getCoverImg1();
        // Cover images 1, 2 and 3 go to the left, center and right images in that order, and each
        // null URL becomes an empty string before parsing.
        leftImage.setImageURI(Uri.parse(coverImg1 == null ? "" : coverImg1));
        String coverImg2 = newsletter.getCoverImg2();
        centerImage.setImageURI(Uri.parse(coverImg2 == null ? "" : coverImg2));
        String coverImg3 = newsletter.getCoverImg3();
        rightImage.setImageURI(Uri.parse(coverImg3 == null ? "" : coverImg3));

        // A null or empty title hides the view with GONE, and a non-empty title is set and shown.
        if (TextUtils.isEmpty(newsletter.getTitle())) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setText(newsletter.getTitle());
            titleText.setVisibility(VISIBLE);
        }

        // Hidden when buildSubtitle returns null, that is, when the subtitle is empty. As in the
        // small-image row, it is built twice per fill.
        if (TextUtils.isEmpty(buildSubtitle(getContext(), newsletter.getSubTitle()))) {
            subtitleText.setVisibility(GONE);
        } else {
            subtitleText.setText(buildSubtitle(getContext(), newsletter.getSubTitle()));
            subtitleText.setVisibility(VISIBLE);
        }
        // With no tag, tagView becomes INVISIBLE and keeps its space while the placeholder is
        // shown. With a tag, the placeholder is removed with GONE.
        if (TextUtils.isEmpty(newsletter.getTag())) {
            tagView.setVisibility(INVISIBLE);
            tagNullView.setVisibility(VISIBLE);
        } else {
            tagNullView.setVisibility(GONE);
            tagText.setText(newsletter.getTag());
            tagView.setVisibility(VISIBLE);
        }
    }

}
