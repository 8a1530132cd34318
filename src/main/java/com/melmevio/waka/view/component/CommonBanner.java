/*
 * An image carousel built on Banner whose height follows its width at a fixed base ratio. Each
 * tapped page logs analytics and runs an action. Subclasses supply toImageUrl; the static
 * factories create anonymous subclasses that return the banner's image URL, each with a preset
 * ratio and page name. The programmatic constructors all end in setInitParams, which stores ratio
 * and page info, sets layout params and calls initBanner. initBanner installs the page view
 * provider, pointer drawables, click handling, autoplay and a scaling page transformer. setBanners
 * keeps the model list so a tap can map its position back to a model; setImageUrls clears that
 * list, so taps do nothing.
 */
package com.melmevio.waka.view.component;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.ScreenUtil;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.image.ImageLoader;
import com.melmevio.waka.common.util.ActUtil;
import com.melmevio.waka.view.component.banner.Banner;
import com.melmevio.waka.view.component.banner.BannerFactory;
import com.melmevio.waka.view.component.banner.BannerPageListener;
import com.melmevio.waka.view.component.banner.BannerPageTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class CommonBanner extends Banner {

    /**
     * Holds the models in the same order as the URLs passed to super.setData, so a page position
     * indexes straight into this list. It is null after setImageUrls.
     */
    private ArrayList<com.melmevio.waka.entities.model.common.Banner> banners;
    private OnBannerClickListener clickListener;
    private String pageName;
    private String block;
    /**
     * Used whenever no listener has been set, including after setOnBannerClickListener(null); it
     * hands the banner to ActUtil.openAction.
     */
    private OnBannerClickListener defaultClickListener = new OnBannerClickListener() {
        @Override
        public void onBannerClick(com.melmevio.waka.entities.model.common.Banner banner) {
            ActUtil.openAction(getContext(), banner);
        }
    };

    /**
     * Placeholder image. A value of 0 or less skips the placeholder in createView but is still
     * passed to ImageLoader on every bind. createView reads it when a page view is made, and
     * bindView reads it on each bind.
     */
    private int defaultImageResId = R.mipmap.default_home_banner;

    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    /**
     * baseWidth and baseHeight define the aspect ratio. maxBaseHeight replaces baseHeight on
     * KitKat and later. scaledWidth and scaledHeight hold the chosen pair for the item's
     * ConstraintSet ratio.
     */
    private float baseWidth, baseHeight, maxBaseHeight, scaledWidth, scaledHeight;

    public float getBaseWidth() {
        return baseWidth;
    }

    /**
     * Same version rule as setInitParams: maxBaseHeight on API 19 and later, otherwise baseHeight.
     */
    public float getBaseHeight() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? maxBaseHeight : baseHeight;
    }

    /**
     * Height for a full-width banner on the given screen. For example, a 1080 px short side with a
     * 720:254 base gives 1080 / 720 * 254 = 381 px.
     */
    public int computeHeight(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (int) (ScreenUtil.getShortSideCompat(activity) / baseWidth * maxBaseHeight) : (int) (ScreenUtil.getShortSideCompat(activity) / baseWidth * baseHeight);
    }

    /**
     * The height follows the width at the base ratio, whatever height the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A view built from XML keeps baseWidth at 0, so this guard avoids dividing by zero and
        // leaves the parent's height spec in place. Otherwise a 1080 px width at 720:190 forces an
        // exact 285 px height.
        if (baseWidth > 0) {
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / baseWidth * getBaseHeight());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The home and bank-point factories share the 720:254 ratio and differ only in the page name
     * reported to analytics.
     */
    public static CommonBanner createHomeBanner(Activity activity) {
        return new CommonBanner(activity, 720, 254, "HomePage", "Header") {
            @Override
            public String toImageUrl(com.melmevio.waka.entities.model.common.Banner banner) {
                return banner.getImageUrl();
            }
        };
    }

    public static CommonBanner createBankPointBanner(Activity activity) {
        return new CommonBanner(activity, 720, 254, "BankPointHomeAct", "Header") {
            @Override
            public String toImageUrl(com.melmevio.waka.entities.model.common.Banner banner) {
                return banner.getImageUrl();
            }
        };
    }

    public static CommonBanner createBanner(Activity activity, float baseWidth, float baseHeight, String pageName, String block) {
        return new CommonBanner(activity, baseWidth, baseHeight, pageName, block) {
            @Override
            public String toImageUrl(com.melmevio.waka.entities.model.common.Banner banner) {
                return banner.getImageUrl();
            }
        };
    }

    /**
     * Takes a plain Context. When it is not an Activity, setInitParams passes null to ScreenUtil
     * for the first height estimate. The "SearchAct" page name also turns on a centered indicator
     * and bottom image padding in initBanner.
     */
    public static CommonBanner createSearchBanner(Context context) {
        return new CommonBanner(context, 720, 190, "SearchAct", "Header") {
            @Override
            public String toImageUrl(com.melmevio.waka.entities.model.common.Banner banner) {
                return banner.getImageUrl();
            }
        };
    }

    /**
     * maxBaseHeight defaults to baseHeight, so the KitKat switch makes no difference for banners
     * built this way.
     */
    public CommonBanner(Context context, float baseWidth, float baseHeight, String pageName, String block) {
        this(context, baseWidth, baseHeight, baseHeight, pageName, block);
    }

    public CommonBanner(Context context, float baseWidth, float baseHeight, float maxBaseHeight, String pageName, String block) {
        // Looping defaults to true.
        this(context, true, baseWidth, baseHeight, maxBaseHeight, pageName, block);
    }

    public CommonBanner(Context context, boolean isLoop, float baseWidth, float baseHeight, float maxBaseHeight, String pageName, String block) {
        super(context, isLoop);
        setInitParams(context, baseWidth, baseHeight, maxBaseHeight, pageName, block);
    }

    /**
     * Does not call setInitParams, so no ratio, view provider, pointers, click handling or
     * autoplay is set up until setInitParams is called.
     */
    public CommonBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitParams(Context context, float baseWidth, float baseHeight, float maxBaseHeight, String pageName, String block) {

        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.maxBaseHeight = maxBaseHeight;
        this.pageName = pageName;
        this.block = block;

        // bh uses the same API-level rule as getBaseHeight.
        float bw = baseWidth, bh = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? maxBaseHeight : baseHeight;
        // Gives a first height from the screen's short side, using the same formula as
        // computeHeight. onMeasure later recomputes it from the width actually offered.
        int height = (int) (ScreenUtil.getShortSideCompat(context instanceof Activity ? (Activity) context : null) / bw * bh);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        this.scaledWidth = bw;
        this.scaledHeight = bh;

        // Replaces any layout params set earlier. pageName must already be stored, because
        // initBanner reads it right away to choose the indicator alignment.
        setLayoutParams(layoutParams);
        initBanner();
    }

    /**
     * 页面与区块名，用于轮播图点击的统计
     */
    public CommonBanner setBelongInfo(String pageName, String block) {
        this.pageName = pageName;
        this.block = block;
        return this;
    }

    public abstract String toImageUrl(com.melmevio.waka.entities.model.common.Banner banner);

    /**
     * Expects a non-null list, since it is iterated directly. Each URL comes from toImageUrl in
     * list order, which keeps page positions aligned with the stored models.
     */
    public CommonBanner setBanners(ArrayList<com.melmevio.waka.entities.model.common.Banner> banners) {
        this.banners = banners;
        ArrayList<String> imageUrls = new ArrayList<>();
        for (com.melmevio.waka.entities.model.common.Banner banner : banners) {
            imageUrls.add(toImageUrl(banner));
        }
        super.setData(imageUrls);
        return this;
    }

    /**
     * Copies the URLs into a new list. Dropping the models means onPageClick finds no banner for
     * any position, so taps log nothing and open nothing.
     */
    public CommonBanner setImageUrls(List<String> imageUrls) {
        this.banners = null;
        ArrayList<String> urls = new ArrayList<>();
        urls.addAll(imageUrls);
        super.setData(urls);
        return this;
    }

    public CommonBanner setOnBannerClickListener(OnBannerClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    private void initBanner() {
        setViewProvider(new BannerFactory.BannerViewProvider() {

            @Override
            public BannerFactory.BannerViewHolder<String> createHolder() {
                return new BannerFactory.BannerViewHolder<String>() {

                    private ImageView imageView;

                    @Override
                    public View createView(Context context) {
                        // The item layout's root must be a ConstraintLayout, because its
                        // ConstraintSet is edited below.
                        ConstraintLayout contentView = (ConstraintLayout) inflate(context, R.layout.item_home_banner_image, null);
                        imageView = (ImageView) contentView.findViewById(R.id.item_home_banner_image);
                        if (defaultImageResId > 0) {
                            imageView.setImageResource(defaultImageResId);
                        }
                        ConstraintSet mConSet = new ConstraintSet();
                        mConSet.clone(contentView);
                        // The ratio string uses truncated integers, for example "720:254", so
                        // fractional base sizes lose their fraction.
                        mConSet.setDimensionRatio(R.id.item_home_banner_image, (int) scaledWidth + ":" + (int) scaledHeight);
                        mConSet.applyTo(contentView);

                        int bottom = 0;
                        // Integer division runs first. A 1080 px short side gives 1080 / 720 = 1,
                        // times 40 is 40 px; 1440 px gives 80 px; anything under 720 px gives 0.
                        if ("SearchAct".equals(pageName)) {
                            bottom = ScreenUtil.getShortSideCompat(null) / 720 * 40;
                        }
                        imageView.setPadding(0, 0, 0, bottom);

                        return contentView;
                    }

                    @Override
                    public void bindView(Context context, int position, String data) {
                        // Each holder keeps its own imageView from createView, so binding reaches
                        // the view created by that same holder.
                        ImageLoader.load(imageView, data, defaultImageResId);
                    }
                };
            }
        }, null);

        // Normal pointer first, selected second.
        setPointerDrawables(new int[]{
                R.mipmap.main_page_banner_pointer_normal,
                R.mipmap.main_page_banner_pointer_selected
        });

        // pageName is read only here, so a later setBelongInfo does not change the alignment.
        // createView, by contrast, reads pageName whenever it runs.
        if ("SearchAct".equals(pageName)) {
            setIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);
        }

        setPageListener(new BannerPageListener() {
            @Override
            public void onPageClick(int position) {
                com.melmevio.waka.entities.model.common.Banner banner = null;
                // The bounds check and null check mean taps are ignored when there are no models
                // or the position falls outside them.
                if (banners != null && position < banners.size()) {
                    banner = banners.get(position);
                }
                if (banner != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("position", String.valueOf(position));
                    map.put("bannerId", String.valueOf(banner.getId()));
                    // Two events are logged per tap: a general "BannerItem" and a
                    // position-specific one such as "BannerItem2", both with the same parameter
                    // map.
                    Analytics.onEvent(getContext(), pageName, block, "BannerItem", map);
                    Analytics.onEvent(getContext(), pageName, block, "BannerItem" + position, map);
                    if (clickListener != null) {
                        clickListener.onBannerClick(banner);
                    } else {
                        defaultClickListener.onBannerClick(banner);
                    }
                }
            }
        });

        // Pages can be swiped by hand and also advance automatically every 5000 ms.
        setManualPageable(true);
        setAutoPlayInterval(5000L);

        getViewPager().setPageTransformer(true, new BannerPageTransformer() {
            @Override
            protected void onTransformPage(View page, float position) {
                // Scale shrinks with distance from center. Position 0 gives 1, and -0.5 or 0.5
                // gives 0.5. The pivot sits at the left edge for pages off to the left and at the
                // right edge otherwise, so each page shrinks toward its outer side.
                float scale = position < 0 ? 1 + position : 1 - position;

                page.setPivotX(position < 0 ? 0 : page.getWidth());
                page.setScaleX(scale);
            }
        });
    }

    public interface OnBannerClickListener {
        void onBannerClick(com.melmevio.waka.entities.model.common.Banner banner);
    }
}
