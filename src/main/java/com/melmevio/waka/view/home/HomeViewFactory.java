/*
 * Builds each home page section view from its data list, returning null when the list is null or
 * too short to fill the section, so callers can skip that section. Each builder creates the view
 * with the given Activity and hands it the data through the view's setter.
 */
package com.melmevio.waka.view.home;

import android.app.Activity;

import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.Scene;
import com.melmevio.waka.entities.model.common.Banner;
import com.melmevio.waka.entities.model.common.FeatureBank;
import com.melmevio.waka.entities.model.home.HomeFunction;
import com.melmevio.waka.entities.model.newsletter.Newsletter;
import com.melmevio.waka.webview.WebViewActivity;

import java.util.ArrayList;

/**
 * Creates the home page section views; each returns null when there is nothing to show.
 */
public class HomeViewFactory {

    public static HomeBanner createBanner(final Activity activity, ArrayList<Banner> data) {
        // The banner, newsletter, feature shop and banks sections each need at least one item.
        if (data == null || data.size() == 0) {
            return null;
        }

        HomeBanner banner = new HomeBanner(activity);

        // Each banner tap opens its URL in WebViewActivity with no title.
        banner.setOnBannerClickListener(new HomeBanner.OnBannerClickListener() {
            @Override
            public void onBannerClick(String url) {
                WebViewActivity.start(activity, url, (String) null);
            }
        });
        banner.setBanners(data);

        return banner;
    }

    /**
     * create function view.
     * null is returned when fewer than 3 functions are given
     *
     * @param data HomeFunction List
     */
    public static HomeFunctionView createFunctionView(final Activity activity, ArrayList<HomeFunction> data) {
        // The threshold of three matches HomeFunctionView's own rule, which hides the view when
        // fewer than three slots are filled.
        if (data == null || data.size() < 3) {
            return null;
        }

        HomeFunctionView functionView = new HomeFunctionView(activity);
        functionView.setFunctions(data);
        return functionView;
    }

    public static HomeNewsletterView createNewsletterView(final Activity activity, ArrayList<Newsletter> data) {
        return data == null || data.size() == 0 ? null : new HomeNewsletterView(activity).setNewsletters(data);
    }

    public static HomeFeatureShopView createFeatureShopView(final Activity activity, ArrayList<Branch> data) {
        return data == null || data.size() == 0 ? null : new HomeFeatureShopView(activity).setBranches(data);
    }

    public static HomeBanksView createBanksView(final Activity activity, ArrayList<FeatureBank> data) {
        return data == null || data.size() == 0 ? null : new HomeBanksView(activity).setBanks(data);
    }

    public static HomeSceneView createSceneView(final Activity activity, ArrayList<Scene> data) {
        // Two scenes make the one page HomeSceneView needs; with fewer it would hide itself.
        return data == null || data.size() < 2 ? null : new HomeSceneView(activity).setScenes(data);
    }
}
