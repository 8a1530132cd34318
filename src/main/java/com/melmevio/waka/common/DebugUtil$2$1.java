package com.melmevio.waka.common;

class DebugUtil$2$1 implements Runnable {

    final boolean isSuccess;
    final DebugUtil$2 this$0;

    DebugUtil$2$1(final DebugUtil$2 this$0, final boolean isSuccess) {
        super();
        this.this$0 = this$0;
        this.isSuccess = isSuccess;
    }

    @Override
    public void run() {
        // "Completed" appears only for a non-start event after every launch has been issued. The
        // text shows failures, then starts.
        String prefix = (!this.isSuccess && this.this$0.finished) ? "Completed" : "Doing...";
        this.this$0.textView.setText(prefix + DebugUtil.baiduFailCount + "/" + DebugUtil.baiduSuccessCount);
    }

}
