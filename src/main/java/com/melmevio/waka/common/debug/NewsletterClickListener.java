/*
 * Runs a repeated newsletter list request from the debug screen. A click sets the newsletter
 * counters to zero and makes sure DebugUtil.newsletterListener is this listener's
 * NewsletterCallback. A background thread then starts one NewsletterListTask per requested
 * repetition on the shared thread pool. Each task reports through the callback, which calls
 * updateResult to redraw the text on the handler's thread.
 */
package com.melmevio.waka.common.debug;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevio.waka.netimpl.newsletter.NewsletterListTask;

final class NewsletterClickListener implements View.OnClickListener {

    final Handler handler;
    final TextView newsletterResult;
    final EditText timeEdit;

    /**
     * Becomes true after the last task is started, not when it finishes. The final "Completed"
     * text therefore depends on a response arriving afterwards.
     */
    boolean finished = false;

    private NewsletterCallback callback;

    NewsletterClickListener(Handler handler, TextView result, EditText timeEdit) {
        this.handler = handler;
        this.newsletterResult = result;
        this.timeEdit = timeEdit;
    }

    final void updateResult(final boolean start) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String info = "Doing...";
                if (!start && finished) {
                    info = "Completed";
                }
                // The failure count comes first, then the number of requests started, for example
                // "Doing...0/2".
                newsletterResult.setText(info + DebugUtil.newsletterFailCount + "/" + DebugUtil.newsletterCount);
            }
        });
    }

    @Override
    public void onClick(View v) {
        DebugUtil.newsletterFailCount = 0;
        DebugUtil.newsletterCount = 0;
        finished = false;

        // The callback is replaced only when the slot differs, so repeated clicks on the same row
        // reuse one callback.
        if (DebugUtil.newsletterListener == null || DebugUtil.newsletterListener != callback) {
            callback = new NewsletterCallback(this);
            DebugUtil.newsletterListener = callback;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Defaults to one request when the entry is not an integer.
                int newsletterTime = 1;

                try {
                    newsletterTime = Integer.parseInt(timeEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < newsletterTime; i++) {
                    // Each task after the first waits 10 seconds, so 4 repetitions span about 30
                    // seconds.
                    if (i != 0) {
                        try {
                            Thread.sleep(10 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The task is given whatever DebugUtil.newsletterListener holds when the task
                    // is created.
                    new NewsletterListTask(null, null, 1,
                            DebugUtil.newsletterListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                finished = true;
            }
        }, "newsletterFailedText").start();
    }

}
