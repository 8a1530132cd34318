/*
 * Gathers the home page's data by starting seven requests in parallel on each load and handing the
 * caller one HomeData once all of them have reported. Every request is kept in a Requests slot,
 * and each listener acts only when the finishing request equals the one in its slot; it then
 * empties that slot, writes its part into homeData and reports to onRequestFinished. That method
 * counts the finishes: the seventh success delivers the data, while the first failure or
 * cancellation clears every slot, so replies still on their way match nothing and are dropped. The
 * config part goes through the shared HomeConfigLoader rather than its own task, and each load
 * also asks UserConfigLoader to fetch the user config if it has none.
 */
package com.melmevio.waka.netimpl.home;

import android.content.Context;
import android.os.AsyncTask;

import com.melmevio.waka.MainApplication;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.location.CityController;
import com.melmevio.waka.entities.json.branch.BranchSearchResp;
import com.melmevio.waka.entities.json.common.UserGuideResp;
import com.melmevio.waka.entities.json.home.FeatureBankListResp;
import com.melmevio.waka.entities.json.home.FeatureShopListResp;
import com.melmevio.waka.entities.json.home.HomeBannerResp;
import com.melmevio.waka.entities.json.home.HomeSceneResp;
import com.melmevio.waka.entities.model.home.HomeConfig;
import com.melmevio.waka.entities.model.home.HomeData;
import com.melmevio.waka.netimpl.common.HomeBannerTask;
import com.melmevio.waka.netimpl.common.UserGuideTask;
import com.melmevio.waka.netimpl.feature.FeatureBankRequest;
import com.melmevio.waka.netimpl.feature.FeatureShopRequest;
import com.melmevio.waka.netimpl.feature.HomeConfigRequest;
import com.melmevio.waka.netimpl.feature.HomeSceneRequest;
import com.melmevio.waka.netimpl.search.BranchSearchTask;

/**
 * Load data for the home page
 */
public class HomeDataLoader {

    private static HomeDataLoader instance = null;
    /**
     * Number of parts a load waits for: config, banners, feature shops, scenes, feature banks,
     * nearby branches and user guide. onRequestFinished reports success only when finishedCount
     * reaches this value.
     */
    private static final int REQUEST_COUNT = 7;

    /**
     * City captured at the start of each load; it is used for the shop, scene and branch requests
     * and again for the support check once every part is in.
     */
    private String cityCode;
    /**
     * Finishes counted since the latest load, reset to zero there. Example: six successes leave it
     * at 6 and nothing is reported; the seventh makes it 7 and triggers onLoadSucceeded.
     */
    private int finishedCount = 0;
    /**
     * Config from the latest matching config result; it stays null when that result carried none,
     * and then the city counts as unsupported.
     */
    private HomeConfig homeConfig;
    private HomeData homeData;
    /**
     * Receives the outcome of the most recent load only; a new load replaces it.
     */
    private Callback listener;
    /**
     * Current in-flight request for each part; created on the first load and reused after that.
     */
    private Requests requests;


    /*  interface  */

    public static interface Callback {
        public void onLoadStarted();

        public void onLoadSucceeded(HomeData homeData);

        public void onLoadFailed();
    }


    /*  private method  */

    private void onRequestFinished(boolean success) {
        // Every finish is counted, success or not. A failure ends the load at once without waiting
        // for the rest, and clearing the slots keeps later replies of that load from calling back
        // a second time.
        finishedCount++;
        if (success) {
            if (finishedCount == REQUEST_COUNT) {
                requests.clear();
                // Evaluated only here, after the config listener has stored homeConfig, so the
                // city check uses the config of this load.
                boolean isSupportCity = homeConfig != null && homeConfig.isSupportCity(cityCode);
                listener.onLoadSucceeded(homeData.setSupportCity(isSupportCity));
            }
        } else {
            requests.clear();
            listener.onLoadFailed();
        }
    }


    /* getter & setter */

    public static int getRequestCount() {
        // The same count that onRequestFinished waits for, exposed to callers.
        return REQUEST_COUNT;
    }

    /**
     * The data of the latest load, null before the first. While a load runs, its parts are still
     * coming in.
     */
    public HomeData getHomeData() {
        return homeData;
    }

    public static HomeDataLoader getInstance() {
        if (instance == null) {
            instance = new HomeDataLoader();
        }
        return instance;
    }


    /* public interface */

    public void load(Callback listener) {
        // City and coordinates are read once per load and shared by all requests, so every part
        // describes the same place.
        CityController controller = CityController.getInstance(MainApplication.getInstance());
        cityCode = controller.getCurrentCity();
        String lat = controller.getLocatedLatitude(), lon = controller.getLocatedLongitude();
        String token = AccountUtil.getToken((Context) null);

        // Each load gets a fresh HomeData, and the slots are emptied before anything starts, so
        // callbacks from an earlier load find their slot empty or holding a newer request and are
        // ignored.
        homeData = new HomeData();
        if (requests == null) {
            requests = new Requests();
        } else {
            requests.clear();
        }
        finishedCount = 0;

        this.listener = listener;

        // Started is reported before any request is issued, so the caller hears it before any part
        // can finish.
        listener.onLoadStarted();

        try {
            // With reload true, HomeConfigLoader always starts a new HomeConfigRequest, adds
            // configListener to its weakly held listener list and returns that request. The slot
            // must be set here because configListener matches results against it.
            requests.configRequest =
                    (HomeConfigRequest) HomeConfigLoader.getInstance().requestConfig(true, configListener);
        } catch (ClassCastException e) {
            // Note: HomeConfigLoader.requestConfig(true, ...) should return an HomeConfigRequest object,
            // else is ABNORMAL! in this case, just run up the request-finished process.

            onRequestFinished(true);
        }

        // The other six parts run concurrently on the thread pool; the order in which they are
        // started here does not fix the order in which they finish.
        requests.bannerRequest = new HomeBannerTask(bannerListener);
        requests.bannerRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        requests.shopRequest = new FeatureShopRequest(shopListener, token, cityCode, lat, lon);
        requests.shopRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        requests.sceneRequest = new HomeSceneRequest(sceneListener, cityCode, lat, lon);
        requests.sceneRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        requests.bankRequest =
                new FeatureBankRequest(bankListener);
        requests.bankRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        requests.branchRequest =
                new BranchSearchTask(cityCode, token, null, 1, null, null,
                        branchListener);
        requests.branchRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        requests.guideRequest = new UserGuideTask(guideListener);
        requests.guideRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // try to retrieve the user's config if it is not loaded yet
        UserConfigLoader.getInstance().refreshIfNeeded();
    }


    /*  listeners  */

    private HomeBannerTask.HomeBannerListener bannerListener = new HomeBannerTask.HomeBannerListener() {
        @Override
        public void onStart(HomeBannerTask request) {
        }

        @Override
        public void onSuccess(HomeBannerTask request, HomeBannerResp response) {
            // Every part follows the same pattern: act only for the request in this slot, empty
            // the slot, store the part, then count it.
            if (request.equals(requests.bannerRequest)) {
                requests.bannerRequest = null;
                homeData.setBanners(response.getBanners());
                onRequestFinished(true);
            }
        }

        @Override
        public void onCancel(HomeBannerTask request) {
            // A cancellation is treated like a failure and ends the whole load.
            if (request.equals(requests.bannerRequest)) {
                requests.bannerRequest = null;
                onRequestFinished(false);
            }
        }

        @Override
        public void onFailure(HomeBannerTask request, HomeBannerResp response) {
            if (request.equals(requests.bannerRequest)) {
                requests.bannerRequest = null;
                onRequestFinished(false);
            }
        }
    };

    private HomeConfigLoader.Listener configListener = new HomeConfigLoader.Listener() {
        @Override
        public void onRequestCancelled(HomeConfigRequest request) {
            // HomeConfigLoader calls this on both cancel and failure. The function list, animation
            // and top news are reset before the load is reported as failed.
            if (request.equals(requests.configRequest)) {
                requests.configRequest = null;
                homeData.setFunctions(null, 0); // both function list & animation data
                homeData.setTopNewsletter(null);
                onRequestFinished(false);
            }
        }

        @Override
        public void onConfigResult(HomeConfigRequest request, final HomeConfig homeConfig) {
            // HomeConfigLoader calls this for every reply it accepts, even when the config has not
            // changed, so each load still receives its config part.
            if (request.equals(requests.configRequest)) {

                //  [START]: save images into cache dir first.
                if (homeConfig != null) new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Downloads run on their own thread so the load is not held up; only
                        // images whose md5-named file is missing from the image directory are
                        // fetched.
                        HomeConfigLoader.getInstance().cacheFunctionImages(homeConfig);
                    }
                }, "saveHomeFunctionBitmap").start();
                //  [END] : bitmap save process.

                requests.configRequest = null;
                HomeDataLoader.this.homeConfig = homeConfig;
                if (null != homeConfig) {
                    homeData.setFunctions(homeConfig.getFunctions(), homeConfig.getAnimation());
                    // Checked at once, without waiting for the download thread, so images still
                    // being fetched count as missing and the flag can be false while downloads are
                    // under way.
                    homeData.setFunctionsBitmapOk(HomeConfigLoader.hasFunctionImages(homeConfig));
                    homeData.setTopNewsletter(homeConfig.getTopNews());
                }

                // Counted as a success even when homeConfig is null; the new HomeData then has no
                // config parts set.
                onRequestFinished(true);
            }
        }

        @Override
        public void onConfigLoaded(HomeConfig homeConfig) {
        }
    };

    FeatureShopRequest.FeatureShopListener shopListener =
            new FeatureShopRequest.FeatureShopListener() {
                @Override
                public void onStart(FeatureShopRequest request) {
                }

                @Override
                public void onSuccess(FeatureShopRequest request, FeatureShopListResp response) {
                    if (request.equals(requests.shopRequest)) {
                        requests.shopRequest = null;
                        homeData.setFeatureShops(response.getFeatureShopList());
                        onRequestFinished(true);
                    }
                }

                @Override
                public void onCancel(FeatureShopRequest request) {
                    if (request.equals(requests.shopRequest)) {
                        requests.shopRequest = null;
                        onRequestFinished(false);
                    }
                }

                @Override
                public void onFailure(FeatureShopRequest request, FeatureShopListResp response) {
                    if (request.equals(requests.shopRequest)) {
                        requests.shopRequest = null;
                        onRequestFinished(false);
                    }
                }
            };

    HomeSceneRequest.HomeSceneListener sceneListener = new HomeSceneRequest.HomeSceneListener() {
        @Override
        public void onStart(HomeSceneRequest request) {
        }

        @Override
        public void onSuccess(HomeSceneRequest request, HomeSceneResp response) {
            if (request.equals(requests.sceneRequest)) {
                requests.sceneRequest = null;
                homeData.setScenes(response.getSceneList());
                onRequestFinished(true);
            }
        }

        @Override
        public void onCancel(HomeSceneRequest request) {
            if (request.equals(requests.sceneRequest)) {
                requests.sceneRequest = null;
                onRequestFinished(false);
            }
        }

        @Override
        public void onFailure(HomeSceneRequest request, HomeSceneResp response) {
            if (request.equals(requests.sceneRequest)) {
                requests.sceneRequest = null;
                onRequestFinished(false);
            }
        }
    };

    FeatureBankRequest.FeatureBankListener bankListener = new FeatureBankRequest.FeatureBankListener() {
        @Override
        public void onStart(FeatureBankRequest request) {
        }

        @Override
        public void onSuccess(FeatureBankRequest request, FeatureBankListResp response) {
            if (request.equals(requests.bankRequest)) {
                requests.bankRequest = null;
                homeData.setFeatureBanks(response.getFeatureBankList());
                onRequestFinished(true);
            }
        }

        @Override
        public void onCancel(FeatureBankRequest request) {
            if (request.equals(requests.bankRequest)) {
                requests.bankRequest = null;
                onRequestFinished(false);
            }
        }

        @Override
        public void onFailure(FeatureBankRequest request, FeatureBankListResp response) {
            if (request.equals(requests.bankRequest)) {
                requests.bankRequest = null;
                onRequestFinished(false);
            }
        }
    };

    private BranchSearchTask.BranchSearchListener branchListener = new BranchSearchTask.BranchSearchListener() {
        @Override
        public void onSearchStart(BranchSearchTask request) {
        }

        @Override
        public void onSearchSuccess(BranchSearchTask request, BranchSearchResp response) {
            // The paging state from the response is stored along with the branches.
            if (request.equals(requests.branchRequest)) {
                requests.branchRequest = null;
                homeData.setNearbyBranches(response.getBranchs())
                        .setLastPage(response.isLastPage())
                        .setNextPageIndex(response.getNextPageIndex());
                onRequestFinished(true);
            }
        }

        @Override
        public void onSearchCancel(BranchSearchTask request) {
            if (request.equals(requests.branchRequest)) {
                requests.branchRequest = null;
                onRequestFinished(false);
            }
        }

        @Override
        public void onSearchFailure(BranchSearchTask request, BranchSearchResp response) {
            if (request.equals(requests.branchRequest)) {
                requests.branchRequest = null;
                onRequestFinished(false);
            }
        }
    };

    UserGuideTask.UserGuideListener guideListener = new UserGuideTask.UserGuideListener() {
        @Override
        public void onStart(UserGuideTask task) {
        }

        @Override
        public void onSuccess(UserGuideTask task, UserGuideResp resp) {
            if (task.equals(requests.guideRequest)) {
                requests.guideRequest = null;
                homeData.setUserGuide(resp.getUserGuide());
                onRequestFinished(true);
            }
        }

        @Override
        public void onCancel(UserGuideTask task) {
            // Unlike the other parts, a cancelled or failed user guide does not fail the load: the
            // guide is left null and the finish counts as a success.
            if (task.equals(requests.guideRequest)) {
                requests.guideRequest = null;
                homeData.setUserGuide(null);
                onRequestFinished(true);
            }
        }

        @Override
        public void onFailure(UserGuideTask task, UserGuideResp resp) {
            if (task.equals(requests.guideRequest)) {
                requests.guideRequest = null;
                homeData.setUserGuide(null);
                onRequestFinished(true);
            }
        }
    };


    /*  local object declare  */

    public static class Requests {
        /**
         * One slot per part; a slot is non-null only while its request is outstanding.
         */
        HomeConfigRequest configRequest = null;
        HomeBannerTask bannerRequest = null;
        FeatureShopRequest shopRequest = null;
        HomeSceneRequest sceneRequest = null;
        FeatureBankRequest bankRequest = null;
        BranchSearchTask branchRequest = null;
        UserGuideTask guideRequest = null;

        /**
         * True once every slot is empty, either because each request has reported or because
         * clear() was called.
         */
        boolean isIdle() {
            return (configRequest == null && bannerRequest == null
                    && shopRequest == null && sceneRequest == null
                    && bankRequest == null && branchRequest == null && guideRequest == null);
        }

        /**
         * Emptying a slot makes any later callback for that request fail the equals check in its
         * listener.
         */
        void clear() {
            configRequest = null;
            bannerRequest = null;
            shopRequest = null;
            sceneRequest = null;
            bankRequest = null;
            branchRequest = null;
            guideRequest = null;
        }
    }
}
