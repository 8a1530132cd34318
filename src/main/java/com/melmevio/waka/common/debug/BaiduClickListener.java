/*
 * Runs a repeated Baidu request test from the debug screen. A click resets the shared counters and
 * makes sure DebugUtil.baiduListener holds this listener's BaiduCallback. A background thread then
 * starts the number of tasks entered in timeEdit. The callback reports back through updateResult,
 * which redraws the result text on the handler's thread.
 */
package com.melmevio.waka.common.debug;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevio.waka.netimpl.BaiduTask;

final class BaiduClickListener implements View.OnClickListener {

    final Handler handler;
    final TextView baiduResult;
    final EditText timeEdit;

    /**
     * Set by the worker thread after its last task is started. updateResult shows "Completed" only
     * once this is true.
     */
    boolean finished = false;

    private BaiduCallback callback;

    BaiduClickListener(Handler handler, TextView result, EditText timeEdit) {
        this.handler = handler;
        this.baiduResult = result;
        this.timeEdit = timeEdit;
    }

    /**
     * The text reads like "Doing...1/3": the failure count, then the number of requests started.
     */
    final void updateResult(final boolean start) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String info = "Doing...";
                if (!start && finished) {
                    info = "Completed";
                }
                baiduResult.setText(info + DebugUtil.baiduFailCount + "/" + DebugUtil.baiduCount);
            }
        });
    }

    @Override
    public void onClick(View v) {
        DebugUtil.baiduFailCount = 0;
        DebugUtil.baiduCount = 0;
        finished = false;

        // A new callback is made when the shared slot is empty or holds another callback, so that
        // results come back to this row.
        if (DebugUtil.baiduListener == null || DebugUtil.baiduListener != callback) {
            callback = new BaiduCallback(this);
            DebugUtil.baiduListener = callback;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-numeric entry falls back to one request. Zero or a negative number starts
                // none.
                int baiuTime = 1;

                try {
                    baiuTime = Integer.parseInt(timeEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < baiuTime; i++) {
                    // Tasks are spaced 10 seconds apart, with no wait before the first. For
                    // example, 3 requests start at about 0, 10 and 20 seconds.
                    if (i != 0) {
                        try {
                            Thread.sleep(10 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    new BaiduTask(DebugUtil.baiduListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                finished = true;
            }
        }, "baiduFailedText").start();
    }

}
