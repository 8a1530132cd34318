/*
 * Shows an image banner above a row of six keyword labels. setData hands the banners to an
 * embedded CommonBanner and writes the keywords into the labels in order, binding each keyword as
 * its label's data tag. Tapping a label that holds a keyword opens branch search for it and logs
 * an event named with the label's index. setBelongInfo forwards the page and block names to both
 * the click listener and the banner.
 */
package com.melmevio.waka.view.home;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.entities.model.common.Banner;
import com.melmevio.waka.page.branch.BranchSearchActivity;
import com.melmevio.waka.view.component.CommonBanner;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeBannerKeywordView extends ConstraintLayout {
    private CommonBanner banner;
    private TextView[] keywordViews;

    private AnalyticsClickListener analytics = new AnalyticsClickListener(null, null) {
        @Override
        public Object handleClick(View view, int id) {
            Object data = view.getTag(R.id.view_bind_data_tag);
            Object index = view.getTag(R.id.view_index);

            // A label with no keyword has a null tag and falls to the ignore marker, so tapping an
            // empty label does nothing.
            if (data instanceof String && index instanceof Integer) {
                BranchSearchActivity.start(getContext(), null, (String) data, 0);
                return new String[]{ "Keyword", "Keyword" + index };
            }
            return "AnalyticsIgnore";
        }

        @Override
        public Object getEventParams(View view, int id) {
            Object data = view.getTag(R.id.view_bind_data_tag);
            if (data instanceof String) {
                HashMap<String, String> params = new HashMap<>();
                params.put("keyword", (String) data);
                return params;
            }
            return null;
        }
    };

    public HomeBannerKeywordView(Context context) {
        super(context);
        initView(context);
    }

    public HomeBannerKeywordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeBannerKeywordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public HomeBannerKeywordView setBelongInfo(String parentPageName, String parentBlockName) {
        analytics.setPageInfo(parentPageName, parentBlockName);
        banner.setBelongInfo(parentPageName, parentBlockName);
        return this;
    }

    /**
     * Keywords past the sixth are dropped, and labels past the end of the list get null text and a
     * null tag. With three keywords, labels 0-2 are filled and labels 3-5 are cleared; a null list
     * clears all six.
     */
    public HomeBannerKeywordView setData(ArrayList<Banner> banners, ArrayList<String> keywords) {
        banner.setBanners(banners);

        int size = keywords == null ? 0 : keywords.size();
        int i = 0;
        for (TextView keywordView : keywordViews) {
            String keyword;
            if (i < size) keyword = keywords.get(i);
            else keyword = null;
            i++;

            keywordView.setText(keyword);
            keywordView.setTag(R.id.view_bind_data_tag, keyword);
        }

        return this;
    }

    public HomeBannerKeywordView setAddPadding(int paddingTop) {
        // setPadding takes pixels; only the top varies, with left and right fixed at 1 and bottom
        // at 0.
        findViewById(R.id.view_home_banner_keyword_add).setPadding(1, paddingTop, 1, 0);
        return this;
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_home_banner_keyword, this);

        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.view_home_banner_keyword_banner_container);
        // The banner is built in code with the values 720 and 395 as its first two arguments, maps
        // each Banner to its image URL, and is added to fill its container.
        banner = new CommonBanner(context, 720.0F, 395.0F, null, null) {
            @Override
            public String toImageUrl(Banner banner) {
                return banner.getImageUrl();
            }
        };
        bannerContainer.addView(banner, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        keywordViews = new TextView[]{
                (TextView) findViewById(R.id.view_home_banner_keyword_keyword_0),
                (TextView) findViewById(R.id.view_home_banner_keyword_keyword_1),
                (TextView) findViewById(R.id.view_home_banner_keyword_keyword_2),
                (TextView) findViewById(R.id.view_home_banner_keyword_keyword_3),
                (TextView) findViewById(R.id.view_home_banner_keyword_keyword_4),
                (TextView) findViewById(R.id.view_home_banner_keyword_keyword_5)
        };
        // Index tags 0-5 follow the array order and are set once, together with the shared click
        // listener.
        int i = 0;
        for (TextView keywordView : keywordViews) {
            keywordView.setTag(R.id.view_index, i++);
            keywordView.setOnClickListener(analytics);
        }
    }
}
