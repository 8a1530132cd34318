/*
 * Shows one newsletter as a title and a line of source and creation time next to a cover image,
 * and opens the newsletter when tapped. The tracker is a field initializer, so it exists before
 * any constructor body runs initView and attaches it. The constructors that take no page info
 * leave it with null page info until setAnalyticsInfo is called. Its click and parameter methods
 * check for a missing newsletter, so a tap before setNewsletter opens nothing.
 */
package com.melmevio.waka.view.newsletter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.entities.model.newsletter.Newsletter;
import com.melmevio.waka.entities.model.newsletter.NewsletterBank;

import java.util.HashMap;
import java.util.Map;

public class NewsletterRightImageItem extends ConstraintLayout implements NewsletterView {

  private Newsletter newsletter;
  private SimpleDraweeView coverImage;
  private TextView titleView;
  private TextView otherInfoView;

  private AnalyticsClickListener tracker = new AnalyticsClickListener(null, null) {
    @Override
    public Object getEventName(View view, int id) {
      return handleClick(view, id);
    }

    // With no newsletter yet, the tap returns the ignore name and opens nothing; getEventParams
    // returns null in the same case.
    public String handleClick(View view, int id) {
      if (newsletter == null) {
        return "AnalyticsIgnore";
      }
      Navigator.openNewsletter(NewsletterRightImageItem.this.getContext(), newsletter.getId());
      return "NewsletterItem";
    }

    @Override
    public Object getEventParams(View view, int id) {
      Map<String, String> specificInfo = null;
      if (newsletter != null) {
        specificInfo = new HashMap<>();
        specificInfo.put("newsletterId", String.valueOf(newsletter.getId()));
        specificInfo.put("style", "NewsletterRightImageItem");
      }
      return specificInfo;
    }
  };

  public NewsletterRightImageItem(Context context) {
    super(context);
    // The constructors used for layout inflation pass isNormal as false, so their line view is
    // hidden.
    initView(context, false);
  }

  public NewsletterRightImageItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, false);
  }

  public NewsletterRightImageItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context, false);
  }

  public NewsletterRightImageItem(Context context, boolean isNormal, String pageName, String block) {
    super(context);
    initView(context, isNormal);
    tracker.setPageInfo(pageName, block);
  }

  public void setAnalyticsInfo(String pageName, String block) {
    tracker.setPageInfo(pageName, block);
  }

  private void initView(Context context, boolean isNormal) {
    setBackgroundColor(Color.WHITE);
    inflate(context, R.layout.item_newsletter_right_image, this);

    setOnClickListener(tracker);

    if (!isNormal) {
      findViewById(R.id.item_newsletter_right_image_line).setVisibility(GONE);
    }

    coverImage = (SimpleDraweeView) findViewById(R.id.item_newsletter_right_image_image);
    titleView = (TextView) findViewById(R.id.item_newsletter_right_image_title);
    otherInfoView = (TextView) findViewById(R.id.item_newsletter_right_image_other_info);

    // Fixes the cover's width to height ratio, so the image keeps the same shape whatever its
    // source size.
    coverImage.setAspectRatio(1.3970588F);
  }

  @Override
  public void setNewsletter(Newsletter newsletter) {
    this.newsletter = newsletter;

    String coverImgUrl = newsletter.getCoverImg1();
    coverImage.setImageURI(Uri.parse(coverImgUrl == null ? "" : coverImgUrl));

    // 标题
    String title = newsletter.getTitle();
    // An empty title hides the title view; a title restores it, in case an earlier newsletter hid
    // it.
    if (TextUtils.isEmpty(title)) {
      titleView.setVisibility(GONE);
    } else {
      titleView.setText(newsletter.getTitle());
      titleView.setVisibility(VISIBLE);
    }

    // 来源
    String from = null;
    NewsletterBank bankVo = newsletter.getNewsDetailBankVo();
    if (bankVo != null) {
      from = bankVo.getBankName();
    }

    // 日期
    StringBuilder otherInfoBuilder = new StringBuilder();
    // The bank name, when present, is followed by two spaces before the creation time. A bank name
    // ABC and a time T give ABC  T, and with no bank the line holds only T.
    if (!TextUtils.isEmpty(from)) {
      otherInfoBuilder.append(from).append("  ");
    }
    otherInfoBuilder.append(newsletter.getCreateTime());
    otherInfoView.setText(otherInfoBuilder);
  }

}
