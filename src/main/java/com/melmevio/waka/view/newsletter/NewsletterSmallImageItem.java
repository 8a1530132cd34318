/*
 * Shows one newsletter as a small cover image with a title, a source and time line and a tag, and
 * opens it when tapped. Type 5 newsletters are handled apart throughout. They open through
 * Navigator.openScene instead of openNewsletter, are logged with style Scene, get a crop suffix on
 * the cover URL, take their source from the subtitle, and are the only ones that show the tag. The
 * tracker reads the newsletter stored by setNewsletter, so one must be set before a tap.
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
import com.melmevio.waka.entities.model.newsletter.NewsletterBank;

import java.util.HashMap;
import java.util.Map;

public class NewsletterSmallImageItem extends ConstraintLayout implements NewsletterView {

  private SimpleDraweeView coverImage;
  private TextView titleView;
  private TextView tagView;
  private TextView otherInfoView;
  private Newsletter newsletter;
  private AnalyticsClickListener tracker;

  public NewsletterSmallImageItem(Context context, boolean isNormal, String pageName, String block) {
    super(context);

    tracker = new AnalyticsClickListener(pageName, block) {
      @Override
      public Object getEventName(View view, int id) {
        return handleClick(view, id);
      }

      public String handleClick(View view, int id) {
        // Type 5 opens a scene by id; every other type opens a newsletter by id.
        if (newsletter.getType() == 5) {
          Navigator.openScene(NewsletterSmallImageItem.this.getContext(), newsletter.getId());
        } else {
          Navigator.openNewsletter(NewsletterSmallImageItem.this.getContext(), newsletter.getId());
        }
        return "NewsletterItem";
      }

      @Override
      public Object getEventParams(View view, int id) {
        Map<String, String> specificInfo = new HashMap<>();
        specificInfo.put("newsletterId", String.valueOf(newsletter.getId()));
        specificInfo.put("style", newsletter.getType() == 5 ? "Scene" : "NewsletterSmallImageItem");
        return specificInfo;
      }
    };

    initView(isNormal);
  }

  private void initView(boolean isNormal) {
    setBackgroundColor(Color.WHITE);
    inflate(getContext(), R.layout.item_newsletter_small_image, this);
    coverImage = (SimpleDraweeView) findViewById(R.id.item_newsletter_small_image_img);
    titleView = (TextView) findViewById(R.id.item_newsletter_small_image_title);
    otherInfoView = (TextView) findViewById(R.id.item_newsletter_small_image_other_info);
    tagView = (TextView) findViewById(R.id.item_newsletter_small_image_tag);
    if (!isNormal) {
      findViewById(R.id.item_newsletter_small_image_line).setVisibility(GONE);
    }

    setOnClickListener(tracker);
  }

  @Override
  public void setNewsletter(Newsletter newsletter) {
    this.newsletter = newsletter;

    String coverImgUrl = newsletter.getCoverImg1();
    // For type 5 with a non-empty URL, a crop query is appended, so a cover URL u becomes
    // u?imageMogr2/gravity/South/crop/720x298. Other types, and empty URLs, are left unchanged.
    if (newsletter.getType() == 5 && !TextUtils.isEmpty(coverImgUrl)) {
      coverImgUrl = new StringBuilder(coverImgUrl).append("?imageMogr2/gravity/South/crop/").append(720).append("x").append(298).toString();
    }
    coverImage.setImageURI(Uri.parse(coverImgUrl == null ? "" : coverImgUrl));

    // 标题
    String title = newsletter.getTitle();
    if (TextUtils.isEmpty(title)) {
      titleView.setVisibility(GONE);
    } else {
      titleView.setText(newsletter.getTitle());
      titleView.setVisibility(VISIBLE);
    }

    // 来源
    String from = null;
    // Type 5 uses the subtitle as the source; other types use the bank name when bank details are
    // present.
    if (newsletter.getType() == 5) {
      from = newsletter.getSubTitle();
    } else {
      NewsletterBank bankVo = newsletter.getNewsDetailBankVo();
      if (bankVo != null) {
        from = bankVo.getBankName();
      }
    }

    // 日期
    StringBuilder otherInfoBuilder = new StringBuilder();
    // A non-empty source is followed by two spaces and then the creation time; with no source,
    // only the time is shown.
    if (!TextUtils.isEmpty(from)) {
      otherInfoBuilder.append(from).append("  ");
    }
    otherInfoBuilder.append(newsletter.getCreateTime());
    otherInfoView.setText(otherInfoBuilder);

    // 标签
    String tag = newsletter.getTag();
    // The tag shows only for type 5 with a non-empty tag; in every other case it is hidden with
    // GONE.
    if (TextUtils.isEmpty(tag) || newsletter.getType() != 5) {
      tagView.setVisibility(GONE);
    } else {
      tagView.setText(newsletter.getTag());
      tagView.setVisibility(VISIBLE);
    }
  }

}
