package com.melmevio.waka.common;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.netimpl.WebScanTask;

/**
 * One instance is shared by every WebScanTask the button launches. The second counter is bumped on
 * start, so it counts started tasks, not successes.
 */
class DebugUtil$2$2 implements WebScanTask.WebScanListener {
    final DebugUtil$2 this$0;

    DebugUtil$2$2(final DebugUtil$2 this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void onCancel(final WebScanTask task) {
        // Cancellation counts as a failure.
        DebugUtil.baiduFailCount++;
        this.this$0.notifyProgress(false);
    }

    @Override
    public void onFailure(final WebScanTask task, final BaseResp resp) {
        DebugUtil.baiduFailCount++;
        this.this$0.notifyProgress(false);
    }

    @Override
    public void onStart(final WebScanTask task) {
        DebugUtil.baiduSuccessCount++;
        this.this$0.notifyProgress(true);
    }

    @Override
    public void onSuccess(final WebScanTask task, final BaseResp resp) {
        // Success changes no counter. It only refreshes the text, which may then show "Completed".
        this.this$0.notifyProgress(false);
    }
}
