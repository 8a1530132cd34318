/*
 * Newsletter row that shows one large cover image with an optional tag label, and opens the
 * newsletter by id when tapped. NewsletterViewUtil.create builds it for style 1 and as the
 * fallback for unknown styles.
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

public class LargeImageNewsletterView extends ConstraintLayout implements NewsletterView {

    private SimpleDraweeView coverImage;
    private Newsletter newsletter;
    private TextView tagText;

    public LargeImageNewsletterView(Context context, boolean showLine) {
        super(context);
        initViews(showLine);
    }

    private void initViews(boolean showLine) {
        inflate(getContext(), R.layout.item_newsletter_large_image, this);
        coverImage = (SimpleDraweeView) findViewById(R.id.item_newsletter_large_image_img);
        tagText = (TextView) findViewById(R.id.item_newsletter_large_image_tag);
        // The divider is hidden once, at construction, when showLine is false; setNewsletter never
        // changes it.
        if (!showLine) {
            findViewById(R.id.item_newsletter_large_image_line).setVisibility(GONE);
        }
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field that setNewsletter stores, so setNewsletter must have run before
                // the row can be tapped.
                Navigator.openNewsletter(getContext(), newsletter.getId());
            }
        });
    }

    @Override
    public void setNewsletter(Newsletter newsletter) {
        this.newsletter = newsletter;
        String coverImg1 = newsletter.getCoverImg1();
        coverImage.setImageURI(Uri.parse(coverImg1 == null ? "" : coverImg1));
        // A null or empty tag hides the label with GONE, so it takes no space. Both branches set
        // visibility, which lets the same view be refilled with another newsletter.
        if (TextUtils.isEmpty(newsletter.getTag())) {
            tagText.setVisibility(GONE);
        } else {
            tagText.setText(newsletter.getTag());
            tagText.setVisibility(VISIBLE);
        }
    }

}
