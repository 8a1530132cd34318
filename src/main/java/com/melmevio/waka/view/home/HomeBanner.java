/*
 * Home-page image carousel built on Banner. The Activity constructor sizes it to full width with a
 * height scaled from a 720-wide design. setupBanner then installs a view provider that loads
 * resized image URLs into SimpleDraweeViews, plus indicator drawables, click tracking, 5 s
 * autoplay and a page transform that squeezes pages. setBanners keeps the model list and passes
 * only the image URLs to Banner, so a click position indexes the same list to get the link URL.
 * ratioWidth and ratioHeight, set through resize, give the provider its aspect ratio and requested
 * image size.
 */
package com.melmevio.waka.view.home;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.util.ImageUrls;
import com.melmevio.waka.view.component.banner.Banner;
import com.melmevio.waka.view.component.banner.BannerFactory;
import com.melmevio.waka.view.component.banner.BannerPageListener;
import com.melmevio.waka.view.component.banner.BannerPageTransformer;

import java.util.ArrayList;

/**
 * 轮播图组件
 *
 */

public class HomeBanner extends Banner {

    private static final float DESIGN_WIDTH = 720.0F;
  private static float designHeight = 395.0F;
  private static float designRatio = 395.0F;

  private ArrayList<com.melmevio.waka.entities.model.common.Banner> banners;
  private OnBannerClickListener clickListener;
  private float ratioWidth;
  private float ratioHeight;

  public HomeBanner(Activity activity) {
    super(activity, true);
    // The SDK level picks which of the two height constants is used as the design height.
    resize(activity, DESIGN_WIDTH, Build.VERSION.SDK_INT >= 19 ? designRatio : designHeight);
    setupBanner();
  }

  /**
   * This constructor neither sizes the view nor calls setupBanner.
   */
  public HomeBanner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Example: a short side of 1080 px gives 1080 / 720 × 395 = 592.5, truncated to 592.
   */
  public static int getBannerHeight(Activity activity) {
    return (int) (ScreenUtil.getShortSideCompat(activity) / DESIGN_WIDTH * designRatio);
  }

  private void applyLayout(ViewGroup.LayoutParams params, float ratioWidth, float ratioHeight) {
    this.ratioWidth = ratioWidth;
    this.ratioHeight = ratioHeight;
    setLayoutParams(params);
    setupBanner();
  }

  private void setupBanner() {
    setViewProvider(new BannerFactory.BannerViewProvider() {
      @Override
      public BannerFactory.BannerViewHolder<String> createHolder() {
        return new BannerFactory.BannerViewHolder<String>() {
          private SimpleDraweeView imageView;

          @Override
          public View createView(Context context) {
            imageView = (SimpleDraweeView) inflate(context, R.layout.item_bunner_image, null);
            // With the default values the ratio is 720 / 395 ≈ 1.82.
            imageView.setAspectRatio(ratioWidth / ratioHeight);
            return imageView;
          }

          @Override
          public void bindView(Context context, int i, String item) {
            // A null item gives an empty URI; otherwise the URL asks for an image of ratioWidth ×
            // ratioHeight, e.g. 720 × 395.
            String url = "";
            if (item != null) {
              url = ImageUrls.getResizedUrl(item, (int) ratioWidth, (int) ratioHeight);
            }
            Uri uri = Uri.parse(url);
            imageView.setImageURI(uri);
          }
        };
      }
    }, null);

    setPointerDrawables(new int[]{R.mipmap.main_page_banner_pointer_normal, R.mipmap.main_page_banner_pointer_selected});
    setPageListener(new BannerPageListener() {
      @Override
      public void onPageClick(int position) {
        Analytics.trackEventWithValue(
          getContext(), "YH_01_02_01_01", String.valueOf(position));
        if (clickListener != null) {
          // setBanners must have run first, because the clicked position indexes banners.
          clickListener.onBannerClick(banners.get(position).getUrl());
        }
      }
    });
    setManualPageable(true);
    setAutoPlayInterval(5000L);

    getViewPager().setPageTransformer(true, new BannerPageTransformer() {
      @Override
      protected void onTransformPage(View view, float position) {
        // Example: at position -0.5 the pivot is the left edge and scaleX is 0.5; at 0.25 the
        // pivot is the right edge and scaleX is 0.75; at 0 the page is full size.
        view.setPivotX(position < 0 ? 0 : view.getWidth());
        view.setScaleX(position < 0 ? 1 + position : 1 - position);
      }
    });
  }

  public HomeBanner setOnBannerClickListener(OnBannerClickListener listener) {
    this.clickListener = listener;
    return this;
  }

  public HomeBanner setBanners(ArrayList<com.melmevio.waka.entities.model.common.Banner> banners) {
    this.banners = banners;
    ArrayList<String> urls = new ArrayList<String>();
    // URLs are added in list order, so pager positions match indexes in banners.
    for (com.melmevio.waka.entities.model.common.Banner b : banners) {
      urls.add(b.getImgUrl());
    }
    super.setData(urls);
    return this;
  }

  public void resize(Activity activity, float ratioWidth, float ratioHeight) {
    float width = ratioWidth;
    float height = ratioHeight;
    // Uses the same formula as getBannerHeight, with the width matching the parent.
    int viewHeight = (int) (ScreenUtil.getShortSideCompat(activity) / width * height);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
    applyLayout(params, width, height);
    setupBanner();
  }

  public interface OnBannerClickListener {

    void onBannerClick(String url);

  }
}
