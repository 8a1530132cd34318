/*
 * Shows one newsletter with a cover image, cover detail text, title, subtitle and tag, and opens
 * the newsletter when tapped. The tracker, built in the constructor, reads the newsletter that
 * setNewsletter stores, so one must be set before a tap. Its analytics event carries the
 * newsletter id and this layout's style name.
 */
package com.melmevio.waka.view.newsletter;

import android.content.Context;
import android.graphics.Color;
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

import java.util.HashMap;
import java.util.Map;

public class NewsletterLeftImageItem extends ConstraintLayout implements NewsletterView {

  private AnalyticsClickListener tracker;
  private SimpleDraweeView coverImage;
  private TextView coverDetailView;
  private TextView titleView;
  private TextView subtitleView;
  private View tagContainer;
  private TextView tagTextView;
  private View tagNullView;
  private Newsletter newsletter;

  public NewsletterLeftImageItem(Context context, boolean isNormal, String pageName, String block) {
    super(context);

    // Assigned before initView, which attaches it as the whole item's click listener.
    tracker = new AnalyticsClickListener(pageName, block) {

      @Override
      public Object getEventName(View view, int id) {
        return handleClick(view, id);
      }

      public String handleClick(View view, int id) {
        Navigator.openNewsletter(NewsletterLeftImageItem.this.getContext(), newsletter.getId());
        return "NewsletterItem";
      }

      @Override
      public Object getEventParams(View view, int id) {
        Map<String, String> specificInfo = new HashMap<>();
        specificInfo.put("newsletterId", String.valueOf(newsletter.getId()));
        specificInfo.put("style", "NewsletterLeftImageItem");
        return specificInfo;
      }
    };

    initView(isNormal);
  }

  private void initView(boolean isNormal) {
    setBackgroundColor(Color.WHITE);
    inflate(getContext(), R.layout.item_newsletter_left_image, this);

    // When isNormal is false, the line view is removed from the layout with GONE.
    if (!isNormal) {
      findViewById(R.id.item_newsletter_left_image_line).setVisibility(GONE);
    }

    coverImage = (SimpleDraweeView) findViewById(R.id.item_newsletter_left_image_cover_image);
    coverDetailView = (TextView) findViewById(R.id.item_newsletter_left_image_cover_detail);
    titleView = (TextView) findViewById(R.id.item_newsletter_left_image_title);
    subtitleView = (TextView) findViewById(R.id.item_newsletter_left_image_subtitle);
    tagContainer = findViewById(R.id.item_newsletter_left_image_tag);
    tagTextView = (TextView) findViewById(R.id.item_newsletter_left_image_tag_text);
    tagNullView = findViewById(R.id.item_newsletter_left_image_tag_null);

    setOnClickListener(tracker);
  }

  @Override
  public void setNewsletter(Newsletter newsletter) {
    this.newsletter = newsletter;

    String coverImgUrl = newsletter.getCoverImg1();
    // A null cover URL becomes an empty string, so Uri.parse always gets a string.
    coverImage.setImageURI(Uri.parse(coverImgUrl == null ? "" : coverImgUrl));
    coverDetailView.setText(newsletter.getCoverDetail());
    titleView.setText(newsletter.getTitle());
    subtitleView.setText(newsletter.getSubTitle());

    String tagStr = newsletter.getTag();
    // With no tag, the tag container is made INVISIBLE rather than GONE, so it keeps its space,
    // and the placeholder view is shown in its stead. With a tag, the placeholder is removed with
    // GONE and the container is shown again. Both branches set both views, so the result does not
    // depend on an earlier newsletter.
    if (TextUtils.isEmpty(tagStr)) {
      tagContainer.setVisibility(INVISIBLE);
      tagNullView.setVisibility(VISIBLE);
    } else {
      tagNullView.setVisibility(GONE);
      tagTextView.setText(newsletter.getTag());
      tagContainer.setVisibility(VISIBLE);
    }
  }

}
