package com.melmevio.waka.common;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevio.waka.netimpl.WebScanTask;

/**
 * Launches the number of WebScanTasks typed in countEdit from a background thread, spaced ten
 * seconds apart.
 */
final class DebugUtil$2 implements View.OnClickListener {

    /**
     * Written by the launcher thread and read on the main thread when the progress text is built.
     */
    boolean finished;

    DebugUtil$2(final Handler handler, final TextView textView, final EditText editText) {
        super();
        this.finished = false;
        this.handler = handler;
        this.textView = textView;
        this.countEdit = editText;
    }

    final void notifyProgress(final boolean isSuccess) {
        this.handler.post(new DebugUtil$2$1(this, isSuccess));
    }

    @Override
    public void onClick(final View v) {
        // Counters restart on each click. A run still going from an earlier click keeps adding to
        // the same counters.
        DebugUtil.baiduFailCount = 0;
        DebugUtil.baiduSuccessCount = 0;
        this.finished = false;
        DebugUtil.baiduCallback = new DebugUtil$2$2(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Falls back to one request if the text is not an integer. Zero or a negative
                // number launches nothing, but finished is still set.
                int count = 1;
                try {
                    count = Integer.parseInt(countEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < count; ++i) {
                    // There is no pause before the first launch. For n requests, launching takes
                    // about (n-1)×10 s, for example 5 → 40 s.
                    if (i != 0) {
                        try {
                            Thread.sleep(10000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    new WebScanTask(DebugUtil.baiduCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // Marks that the last task was launched, not that it completed.
                finished = true;
            }
        }, "baiduFailedText").start();
    }

    final Handler handler;
    final TextView textView;
    final EditText countEdit;

}
