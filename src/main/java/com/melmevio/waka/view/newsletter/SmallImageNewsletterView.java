/*
 * Newsletter row with one small cover image, a title, a subtitle and a tag label, each text part
 * hidden when it is empty. The subtitle is formatted by ThreeImageNewsletterView.buildSubtitle, so
 * this row and the three-image row show the same icon and label prefix. Tapping the row opens the
 * newsletter by id.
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

public class SmallImageNewsletterView extends ConstraintLayout implements NewsletterView {

    private SimpleDraweeView coverImage;
    private TextView subtitleText;
    private TextView titleText;
    private Newsletter newsletter;
    private TextView tagText;

    public SmallImageNewsletterView(Context context, boolean showLine) {
        super(context);
        initViews(showLine);
    }

    private void initViews(boolean showLine) {
        inflate(getContext(), R.layout.item_newsletter_small_image, this);
        coverImage = (SimpleDraweeView) findViewById(R.id.item_newsletter_small_image_img);
        titleText = (TextView) findViewById(R.id.item_newsletter_small_image_title);
        subtitleText = (TextView) findViewById(R.id.item_newsletter_small_image_subtitle);
        tagText = (TextView) findViewById(R.id.item_newsletter_small_image_tag);
        if (!showLine) {
            findViewById(R.id.item_newsletter_small_image_line).setVisibility(GONE);
        }
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the newsletter stored by setNewsletter, which must have been called before
                // any tap.
                Navigator.openNewsletter(getContext(), newsletter.getId());
            }
        });
    }

    @Override
    public void setNewsletter(Newsletter newsletter) {
        this.newsletter = newsletter;
        String coverImg1 = newsletter.getCoverImg1();
        coverImage.setImageURI(Uri.parse(coverImg1 == null ? "" : coverImg1));
        // A null or empty title hides the view with GONE. Setting visibility in both branches
        // keeps a refilled row correct.
        if (TextUtils.isEmpty(newsletter.getTitle())) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setText(newsletter.getTitle());
            titleText.setVisibility(VISIBLE);
        }

        // buildSubtitle returns null for a null or empty subtitle, and TextUtils.isEmpty treats
        // that null as empty, so the subtitle is hidden. It is called twice, once for this test
        // and once for the text, and each call builds a new spannable and loads the icon drawable
        // again.
        if (TextUtils.isEmpty(ThreeImageNewsletterView.buildSubtitle(getContext(), newsletter.getSubTitle()))) {
            subtitleText.setVisibility(GONE);
        } else {
            subtitleText.setText(ThreeImageNewsletterView.buildSubtitle(getContext(), newsletter.getSubTitle()));
            subtitleText.setVisibility(VISIBLE);
        }
        // Tag label follows the same rule as the title: GONE when empty, visible with its text
        // otherwise.
        if (TextUtils.isEmpty(newsletter.getTag())) {
            tagText.setVisibility(GONE);
        } else {
            tagText.setText(newsletter.getTag());
            tagText.setVisibility(VISIBLE);
        }
    }

}
