package com.melmevio.waka.common;

import com.melmevio.waka.entities.model.home.HomeData;
import com.melmevio.waka.netimpl.home.HomeDataLoader;

/**
 * Shared by every home load the button triggers. The second counter is bumped on start, so it
 * counts started loads.
 */
class DebugUtil$3$2 implements HomeDataLoader.Callback {

    final DebugUtil$3 this$0;

    DebugUtil$3$2(final DebugUtil$3 this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void onLoadFailed() {
        DebugUtil.homeFailCount++;
        this.this$0.notifyProgress(false);
    }

    @Override
    public void onLoadStarted() {
        DebugUtil.homeSuccessCount++;
        this.this$0.notifyProgress(true);
    }

    @Override
    public void onLoadSucceeded(final HomeData data) {
        // Success changes no counter. It only refreshes the text.
        this.this$0.notifyProgress(false);
    }

}
