/*
 * Listener for the debug screen's Baidu test requests. Each start increments the shared request
 * total in DebugUtil, and failures and errors increment the failure total. Every event asks the
 * owning click listener to refresh its text, and onStart passes true so the text stays "Doing...".
 */
package com.melmevio.waka.common.debug;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.netimpl.BaiduTask;

class BaiduCallback implements BaiduTask.BaiduTaskListener {

    final BaiduClickListener clickListener;

    BaiduCallback(BaiduClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onStart(BaiduTask task) {
        DebugUtil.baiduCount++;
        clickListener.updateResult(true);
    }

    @Override
    public void onSuccess(BaiduTask task, BaseResp result) {
        clickListener.updateResult(false);
    }

    @Override
    public void onFailure(BaiduTask task, BaseResp result) {
        DebugUtil.baiduFailCount++;
        clickListener.updateResult(false);
    }

    @Override
    public void onError(BaiduTask task) {
        DebugUtil.baiduFailCount++;
        clickListener.updateResult(false);
    }

}
