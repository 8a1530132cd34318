package com.melmevio.waka.common;

class DebugUtil$3$1 implements Runnable {

    final boolean isSuccess;
    final DebugUtil$3 this$0;

    DebugUtil$3$1(final DebugUtil$3 this$0, final boolean isSuccess) {
        super();
        this.this$0 = this$0;
        this.isSuccess = isSuccess;
    }

    @Override
    public void run() {
        // "Completed" appears only for a non-start event after all loads were issued. The text
        // shows failures, then starts.
        String prefix = (!this.isSuccess && this.this$0.finished) ? "Completed" : "Doing...";
        this.this$0.textView.setText(prefix + DebugUtil.homeFailCount + "/" + DebugUtil.homeSuccessCount);
    }

}
