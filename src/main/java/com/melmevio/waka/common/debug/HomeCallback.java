/*
 * Listener for the home-data refresh test. onStart counts a request and onFailure counts a
 * failure. Both, along with onSuccess, ask HomeClickListener to redraw its text. Empty results,
 * cache loads and cancels change neither the counts nor the text.
 */
package com.melmevio.waka.common.debug;

import com.melmevio.waka.entities.model.home.HomeData;
import com.melmevio.waka.netimpl.home.HomeDataManager;

class HomeCallback implements HomeDataManager.HomeDataListener {

    final HomeClickListener clickListener;

    HomeCallback(HomeClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onStart() {
        DebugUtil.homeCount++;
        clickListener.updateResult(true);
    }

    @Override
    public void onSuccess(HomeData mainPageData) {
        clickListener.updateResult(false);
    }

    @Override
    public void onFailure() {
        DebugUtil.homeFailCount++;
        clickListener.updateResult(false);
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onCacheLoaded(HomeData homeData) {
    }

    @Override
    public void onCancel() {
    }

}
