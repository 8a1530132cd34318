/*
 * Shows one newsletter as a large cover image with an optional tag, and opens that newsletter when
 * the item is tapped. The click listener reads the newsletter field that setNewsletter stores, so
 * a newsletter must be set before the item is tapped. The analytics event carries its id and this
 * layout's style name.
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

public class NewsletterLargeImageItem extends ConstraintLayout implements NewsletterView {

  private SimpleDraweeView coverImage;
  private TextView tagView;
  private Newsletter newsletter;
  private AnalyticsClickListener tracker;

  public NewsletterLargeImageItem(Context context, boolean isNormal, String pageName, String block) {
    super(context);
    // Built before initView so that initView can attach it as this view's click listener.
    tracker = new AnalyticsClickListener(pageName, block) {

      @Override
      public Object getEventName(View view, int id) {
        return handleClick(view, id);
      }

      public String handleClick(View view, int id) {
        Navigator.openNewsletter(NewsletterLargeImageItem.this.getContext(), newsletter.getId());
        return "NewsletterItem";
      }

      @Override
      public Object getEventParams(View view, int id) {
        Map<String, String> specificInfo = new HashMap<>();
        specificInfo.put("newsletterId", String.valueOf(newsletter.getId()));
        specificInfo.put("style", "NewsletterLargeImageItem");
        return specificInfo;
      }
    };

    initView(isNormal);
  }

  private void initView(boolean isNormal) {
    setBackgroundColor(Color.WHITE);
    inflate(getContext(), R.layout.item_newsletter_large_image, this);
    coverImage = (SimpleDraweeView) findViewById(R.id.item_newsletter_large_image_img);
    tagView = (TextView) findViewById(R.id.item_newsletter_large_image_tag);
    // When isNormal is false, the line view in the layout is hidden.
    if (!isNormal) {
      findViewById(R.id.item_newsletter_large_image_line).setVisibility(GONE);
    }
    setOnClickListener(tracker);
  }

  @Override
  public void setNewsletter(Newsletter newsletter) {
    this.newsletter = newsletter;

    String coverImgUrl = newsletter.getCoverImg1();
    // A null cover URL becomes an empty string before parsing, so the image view always gets a
    // Uri.
    coverImage.setImageURI(Uri.parse(coverImgUrl == null ? "" : coverImgUrl));

    // 标签
    String tag = newsletter.getTag();
    // An empty or null tag hides the tag view with GONE, which frees its space. Otherwise the text
    // is set and the view is shown again, in case a previous newsletter hid it.
    if (TextUtils.isEmpty(tag)) {
      tagView.setVisibility(GONE);
    } else {
      tagView.setText(newsletter.getTag());
      tagView.setVisibility(VISIBLE);
    }
  }

}
