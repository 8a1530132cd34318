package com.melmevio.waka.view.branch.item;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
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
 * Image carousel built on Banner. It sizes itself from a 720-wide design and wires a page view
 * provider, pointer drawables, autoplay, a click listener and a scaling page transformer.
 * setBanners passes image URLs to the base class in list order and keeps the list, so a page click
 * can look up the matching banner's URL by position. Page views are DraweeViews whose aspect ratio
 * and requested image size come from the design width and height.
 */
public class SearchBannerView extends Banner {
	public interface BannerClickListener {
		void onBannerClick(String url);
	}

	private static final float designWidth = 720f;
	/**
	 * Design height paired with designWidth; only the context constructor uses it.
	 */
	private static float defaultHeight = 268f;

	private float width;
	private float height;
	private BannerClickListener listener;

	private ArrayList<com.melmevio.waka.entities.model.common.Banner> banners;

	public SearchBannerView(Context context) {
		super(context, true);
		resize(context, designWidth, defaultHeight);
		setUp();
	}

	public SearchBannerView(Context context, AttributeSet attrs) {
		// Calls only super, so no resize or setUp happens on this path until resize is called.
		super(context, attrs);
	}

	private void applySize(ViewGroup.LayoutParams params, float w, float h) {
		width = w;
		height = h;

		setLayoutParams(params);

		setUp();
	}

	private void setUp() {
		setViewProvider(new BannerFactory.BannerViewProvider() {

			public BannerFactory.BannerViewHolder<String> createHolder() {
				return new BannerFactory.BannerViewHolder<String>() {

					private SimpleDraweeView imageView;

					@Override
					public View createView(Context context) {
						imageView = (SimpleDraweeView) inflate(context, R.layout.item_bunner_image, null);
						// Ratio from the design dimensions, e.g. 720 / 268 is about 2.69.
						imageView.setAspectRatio(width / height);
						return imageView;
					}

					@Override
					public void bindView(Context context, int position, String uri) {
						if (uri == null) {
							uri = "";
						} else {
							// The image is requested at the design numbers cast to int, e.g. 720
							// by 268, not at on-screen pixels.
							uri = ImageUrls.getResizedUrl(uri, (int)width, (int)height);
						}
						imageView.setImageURI(Uri.parse(uri));
					}
				};
			}
		}, null);

		setPointerDrawables(new int[] {R.mipmap.main_page_banner_pointer_normal, R.mipmap.main_page_banner_pointer_selected});

		setPageListener(new BannerPageListener() {
			@Override
			public void onPageClick(int position) {
				Analytics.trackEventWithValue(getContext(), "YH_01_02_01_01", String.valueOf(position));
				if (listener != null) {
					// banners.get(position) assumes setBanners has run and that pages follow the
					// list's order.
					listener.onBannerClick(banners.get(position).getUrl());
				}
			}
		});

		setManualPageable(true);
		setAutoPlayInterval(5000L);

		// Pages shrink towards their outer edge while being swiped.
		getViewPager().setPageTransformer(true, new BannerPageTransformer() {
			@Override
			protected void onTransformPage(View view, float position) {
				// Example: at position -0.3 a page pivots on its left edge and is drawn at 0.7 of
				// its width; at 0.3 it pivots on its right edge, also at 0.7.
				view.setPivotX(position < 0f ? 0f: view.getWidth());
				view.setScaleX(position < 0f ? 1f + position: 1f - position);
			}
		});
	}

	public SearchBannerView setListener(BannerClickListener listener) {
		this.listener = listener;
		return this;
	}

	public SearchBannerView setBanners(ArrayList<com.melmevio.waka.entities.model.common.Banner> banners) {
		// banners must not be null; the list is kept for the click lookup, and only its image URLs
		// go to the base class.
		this.banners = banners;
		ArrayList<String> uris = new ArrayList<>();
		for (com.melmevio.waka.entities.model.common.Banner banner: banners) {
			uris.add(banner.getImgUrl());
		}
		super.setData(uris);
		return this;
	}

	public void resize(Context context, float width, float height) {
		// Only an Activity is passed to ScreenUtil; any other context becomes null.
		Activity activity = (context instanceof Activity ? (Activity)context: null);
		// Height in pixels scales the design height to the screen's short side: a 1080 short side
		// with 720 by 268 gives 1080 / 720 * 268 = 402.
		int r = (int)(ScreenUtil.getShortSideCompat(activity) / width * height);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, r);
		applySize(params, width, height);

		setUp();
	}
}
