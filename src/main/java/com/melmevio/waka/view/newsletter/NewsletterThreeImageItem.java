/*
 * Shows one newsletter as a card with three cover images, a title, a subtitle and a tag, and opens
 * that newsletter when the card is tapped. The constructor builds an analytics click listener and
 * then inflates the layout and attaches that listener to the whole card. setNewsletter fills every
 * child view and stores the newsletter, which the listener's callbacks later read for navigation
 * and event parameters.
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
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.newsletter.Newsletter;
import com.melmevio.waka.entities.model.newsletter.NewsletterBank;

import java.util.HashMap;

public class NewsletterThreeImageItem extends ConstraintLayout implements NewsletterView {

    private SimpleDraweeView leftImage;
    private SimpleDraweeView centerImage;
    private SimpleDraweeView rightImage;
    private TextView titleView;
    private TextView subtitleView;
    private View tagView;
    private TextView tagTextView;
    private View tagNullView;

    /**
     * Set only by setNewsletter and read by both analytics callbacks, so setNewsletter must run
     * before the card can be clicked.
     */
    private Newsletter newsletter;

    private AnalyticsClickListener analytics;

    public NewsletterThreeImageItem(Context context, boolean showLine, String analyticsPage, String analyticsBlock) {
        super(context);
        // Created before initViews runs, because initViews attaches this listener to the card and
        // would otherwise attach null.
        analytics = new AnalyticsClickListener(analyticsPage, analyticsBlock) {
            @Override
            public String getEventName(View v, int contentId) {
                // Navigation happens inside getEventName, so it runs only when the listener asks
                // for the event name.
                Navigator.openNewsletter(NewsletterThreeImageItem.this.getContext(), newsletter.getId());

                return "NewsletterItem";
            }

            @Override
            public Object getEventParams(View view, int contentId) {
                HashMap<String, String> params = new HashMap<>();
                params.put("newsletterId", String.valueOf(newsletter.getId()));
                // The style value is a fixed string, so events from this card can be told apart
                // from other newsletter layouts.
                params.put("style", "NewsletterThreeImageItem");

                return params;
            }
        };
        initViews(showLine);
    }

    private void initViews(boolean showLine) {
        setBackgroundColor(0xFFFFFF);

        View.inflate(getContext(), R.layout.item_newsletter_three_image, this);

        // When showLine is false the divider is hidden with GONE, so it also takes up no space.
        if (!showLine) {
            View line = findViewById(R.id.item_newsletter_three_image_line);
            line.setVisibility(GONE);
        }

        leftImage = (SimpleDraweeView) findViewById(R.id.item_newsletter_three_image_left_img);
        centerImage = (SimpleDraweeView) findViewById(R.id.item_newsletter_three_image_center_img);
        rightImage = (SimpleDraweeView) findViewById(R.id.item_newsletter_three_image_right_img);
        titleView = (TextView) findViewById(R.id.item_newsletter_three_image_title);
        subtitleView = (TextView) findViewById(R.id.item_newsletter_three_image_subtitle);
        tagView = findViewById(R.id.item_newsletter_three_image_tag);
        tagTextView = (TextView) findViewById(R.id.item_newsletter_three_image_tag_text);
        tagNullView = findViewById(R.id.item_newsletter_three_image_tag_null);

        setOnClickListener(analytics);
    }

    @Override
    public void setNewsletter(Newsletter newsletter) {
        this.newsletter = newsletter;

        // A missing cover URL becomes an empty string, so Uri.parse always gets a non-null
        // argument; the same is done for all three images.
        leftImage.setImageURI(Uri.parse(newsletter.getCoverImg1() != null ? newsletter.getCoverImg1() : ""));
        centerImage.setImageURI(Uri.parse(newsletter.getCoverImg2() != null ? newsletter.getCoverImg2() : ""));
        rightImage.setImageURI(Uri.parse(newsletter.getCoverImg3() != null ? newsletter.getCoverImg3() : ""));

        String title = newsletter.getTitle();
        // A null or empty title collapses the title view. The else branch sets VISIBLE again,
        // which undoes an earlier GONE if the same card is bound to another newsletter.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(newsletter.getTitle());
            titleView.setVisibility(VISIBLE);
        }

        // bankName stays null when the newsletter has no bank object and is passed to
        // SubtitleFormatter as null, while a null subtitle is turned into an empty string.
        String bankName = null;
        NewsletterBank bank = newsletter.getNewsDetailBankVo();
        if (bank != null) {
            bankName = bank.getBankName();
        }
        String date = newsletter.getSubTitle();
        subtitleView.setText(SubtitleFormatter.format(getContext(), bankName, date != null ? date : ""));

        String tag = newsletter.getTag();
        // With no tag, tagView is made INVISIBLE so it keeps its space, and the placeholder
        // tagNullView is shown. With a tag, the placeholder is removed with GONE and the tag text
        // is shown.
        if (TextUtils.isEmpty(tag)) {
            tagView.setVisibility(INVISIBLE);
            tagNullView.setVisibility(VISIBLE);
        } else {
            tagNullView.setVisibility(GONE);
            tagTextView.setText(newsletter.getTag());
            tagView.setVisibility(VISIBLE);
        }
    }
}
