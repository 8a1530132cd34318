/*
 * Collects what the home screen shows: banners, function entries with an animation code, top news,
 * featured banks and shops, scenes, nearby branches and a user guide, plus paging state and
 * whether the city is supported. Setters return this so callers can chain them. hasData and
 * canShowHomeAnim derive their answers from these fields. The nested HomeBranchFilter keeps the
 * branch list's toggles and turns them into a JSON filter string on demand.
 */
package com.melmevio.waka.entities.model.home;

import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.entities.model.branch.FilterItem;
import com.melmevio.waka.entities.model.branch.Scene;
import com.melmevio.waka.entities.model.common.Banner;
import com.melmevio.waka.entities.model.common.FeatureBank;
import com.melmevio.waka.entities.model.common.UserGuide;
import com.melmevio.waka.entities.model.newsletter.Newsletter;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeData {
    private ArrayList<Banner> banners;
    private ArrayList<HomeFunction> functions;
    private ArrayList<Newsletter> topNewsletter;
    private ArrayList<FeatureBank> featureBanks;
    private ArrayList<Branch> featureShops;
    private ArrayList<Scene> scenes;
    private ArrayList<Branch> nearbyBranches;
    private UserGuide userGuide;
    private int nextPageIndex;
    private int animation;
    /**
     * Starts false and changes only through setFunctionsBitmapOk; the home animation stays off
     * until then.
     */
    private boolean functionsBitmapOk = false;
    private boolean isLastPage;
    private boolean isSupportCity;

    public boolean canShowHomeAnim() {
        // All conditions must hold: a non-zero animation, bitmaps ready, at least four functions
        // and a supported city. With three functions and animation 1 this still returns false.
        return animation != 0 && functionsBitmapOk && functions != null && functions.size() >= 4 && isSupportCity;
    }

    public int getAnimation() {
        return animation;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public ArrayList<FeatureBank> getFeatureBanks() {
        return featureBanks;
    }

    public ArrayList<Branch> getFeatureShops() {
        return featureShops;
    }

    public ArrayList<HomeFunction> getFunctions() {
        return functions;
    }

    public ArrayList<Branch> getNearbyBranches() {
        return nearbyBranches;
    }

    public int getNextPageIndex() {
        return nextPageIndex;
    }

    public ArrayList<Scene> getScenes() {
        return scenes;
    }

    public ArrayList<Newsletter> getTopNewsletter() {
        return topNewsletter;
    }

    public UserGuide getUserGuide() {
        return userGuide;
    }

    /**
     * True as soon as any one of the seven lists has an element; the user guide, paging fields and
     * city flag are not counted, so a page holding only a user guide reports no data.
     */
    public boolean hasData() {
        return (banners != null && banners.size() > 0)
                || (functions != null && functions.size() > 0)
                || (topNewsletter != null && topNewsletter.size() > 0)
                || (featureShops != null && featureShops.size() > 0)
                || (scenes != null && scenes.size() > 0)
                || (featureBanks != null && featureBanks.size() > 0)
                || (nearbyBranches != null && nearbyBranches.size() > 0);
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public boolean isSupportCity() {
        return isSupportCity;
    }

    public HomeData setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
        return this;
    }

    public HomeData setFeatureBanks(ArrayList<FeatureBank> featureBanks) {
        this.featureBanks = featureBanks;
        return this;
    }

    public HomeData setFeatureShops(ArrayList<Branch> featureShops) {
        this.featureShops = featureShops;
        return this;
    }

    /**
     * The animation code is set together with the function list it goes with.
     */
    public HomeData setFunctions(ArrayList<HomeFunction> functions, int animation) {
        this.functions = functions;
        this.animation = animation;
        return this;
    }

    public HomeData setFunctionsBitmapOk(boolean functionsBitmapOk) {
        this.functionsBitmapOk = functionsBitmapOk;
        return this;
    }

    public HomeData setLastPage(boolean lastPage) {
        isLastPage = lastPage;
        return this;
    }

    public HomeData setNearbyBranches(ArrayList<Branch> nearbyBranches) {
        this.nearbyBranches = nearbyBranches;
        return this;
    }

    public HomeData setNextPageIndex(int nextPageIndex) {
        this.nextPageIndex = nextPageIndex;
        return this;
    }

    public HomeData setScenes(ArrayList<Scene> scenes) {
        this.scenes = scenes;
        return this;
    }

    public HomeData setSupportCity(boolean supportCity) {
        isSupportCity = supportCity;
        return this;
    }

    public HomeData setTopNewsletter(ArrayList<Newsletter> topNewsletter) {
        this.topNewsletter = topNewsletter;
        return this;
    }

    public HomeData setUserGuide(UserGuide userGuide) {
        this.userGuide = userGuide;
        return this;
    }

    /**
     * The branch list's toggles: only the banks the user follows ("userBank", the server knows
     * them by the token), only offers valid today (the week day as the filter's "weeks" id, 1 for
     * Monday to 7 for Sunday), and one more filter item.
     */
    public static class HomeBranchFilter {
        private boolean userBank;
        private boolean today;
        private FilterItem item;

        /**
         * Replaces all three toggles at once; passing a null item drops the extra filter.
         */
        public HomeBranchFilter update(boolean userBank, boolean today, FilterItem item) {
            this.userBank = userBank;
            this.today = today;
            this.item = item;
            return this;
        }

        /**
         * Built afresh on each call from the current date; keys appear only for set toggles, so
         * with both flags false and no item the result is "{}".
         */
        public String getFilterJson() {
            JSONObject json = new JSONObject();
            try {
                if (userBank) {
                    json.put("userBank", true);
                }
                if (today) {
                    // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7 in the default time zone,
                    // so Monday 2 becomes 1, Saturday 7 becomes 6 and Sunday 1 becomes 7.
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    json.put("weeks", new JSONArray().put(day == Calendar.SUNDAY ? 7 : day - 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The item is added outside the try, after both toggles.
            if (item != null) {
                Filter.addFilterItemToJSON(json, item);
            }
            return json.toString();
        }
    }
}
