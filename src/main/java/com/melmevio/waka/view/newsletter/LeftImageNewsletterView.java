/*
 * Newsletter row with a cover image, a cover detail text, a title, a subtitle and a tag slot, and
 * it opens the newsletter by id when tapped. The constructor inflates the layout and caches its
 * views. setNewsletter stores the newsletter for the click handler and fills the views. The tag
 * slot pairs a tag view with a placeholder view, and exactly one of the two is shown.
 */
package com.melmevio.waka.view.newsletter;

import android.content.Context;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.newsletter.Newsletter;

public class LeftImageNewsletterView extends ConstraintLayout implements NewsletterView {

    private SimpleDraweeView coverImage;
    private TextView coverDetailText;
    private TextView subtitleText;
    private TextView titleText;
    private Newsletter newsletter;
    private View tagView;
    private TextView tagText;
    private View tagNullView;

    public LeftImageNewsletterView(Context context, boolean showLine) {
        super(context);
        initViews(showLine);
    }

    private void initViews(boolean showLine) {
        inflate(getContext(), R.layout.item_newsletter_left_image, this);
        if (!showLine) {
            findViewById(R.id.item_newsletter_left_image_line).setVisibility(GONE);
        }
        coverImage = (SimpleDraweeView) findViewById(R.id.item_newsletter_left_image_cover_image);
        coverDetailText = (TextView) findViewById(R.id.item_newsletter_left_image_cover_detail);
        titleText = (TextView) findViewById(R.id.item_newsletter_left_image_title);
        subtitleText = (TextView) findViewById(R.id.item_newsletter_left_image_subtitle);
        tagView = findViewById(R.id.item_newsletter_left_image_tag);
        tagText = (TextView) findViewById(R.id.item_newsletter_left_image_tag_text);
        tagNullView = findViewById(R.id.item_newsletter_left_image_tag_null);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Depends on setNewsletter having stored a newsletter before the row is tapped.
                Navigator.openNewsletter(getContext(), newsletter.getId());
            }
        });
    }

    @Override
    public void setNewsletter(Newsletter newsletter) {
        this.newsletter = newsletter;
        String coverImg1 = newsletter.getCoverImg1();
        coverImage.setImageURI(Uri.parse(coverImg1 == null ? "" : coverImg1));
        // Cover detail, title and subtitle are set directly, with no empty check, so these views
        // stay visible even when their text is empty.
        coverDetailText.setText(newsletter.getCoverDetail());
        titleText.setText(newsletter.getTitle());
        subtitleText.setText(newsletter.getSubTitle());
        // With no tag, tagView becomes INVISIBLE and so still holds its space, and tagNullView is
        // shown. With a tag, the placeholder is removed with GONE. Both views are set in each
        // branch, so a refilled row switches cleanly between the two states.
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
