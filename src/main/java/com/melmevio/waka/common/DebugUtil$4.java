package com.melmevio.waka.common;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevio.waka.netimpl.newsletter.NewsletterTask;

/**
 * Launches the number of NewsletterTasks typed in countEdit on the thread pool, ten seconds apart,
 * from a background thread.
 */
final class DebugUtil$4 implements View.OnClickListener {

    /**
     * Written by the launcher thread and read on the main thread by the progress runnable.
     */
    boolean finished;

    DebugUtil$4(final Handler handler, final TextView textView, final EditText editText) {
        super();
        this.finished = false;
        this.handler = handler;
        this.textView = textView;
        this.countEdit = editText;
    }

    final void notifyProgress(final boolean isSuccess) {
        this.handler.post(new DebugUtil$4$1(this, isSuccess));
    }

    @Override
    public void onClick(final View v) {
        // Counters restart per click. Tasks still running from an earlier click keep adding to
        // them.
        DebugUtil.newsletterFailCount = 0;
        DebugUtil.newsletterSuccessCount = 0;
        this.finished = false;
        // Replaced only for another screen's listener: a task holds its callback weakly, so
        // tasks from this listener's earlier clicks keep counting through the same one.
        if (DebugUtil.newsletterCallback == null
                || ((DebugUtil$4$2) DebugUtil.newsletterCallback).this$0 != this) {
            DebugUtil.newsletterCallback = new DebugUtil$4$2(this);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unparsable text means one task. Zero or a negative count launches none but still
                // sets finished.
                int count = 1;
                try {
                    count = Integer.parseInt(countEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < count; ++i) {
                    // The first task starts at once. For example, 4 tasks → about 30 s to launch
                    // them all.
                    if (i != 0) {
                        try {
                            Thread.sleep(10000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The thread pool keeps the tasks from waiting on each other.
                    new NewsletterTask(1, null, false, null, DebugUtil.newsletterCallback)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // Set after the last launch, not after the last task completes.
                finished = true;
            }
        }, "newsletterFailedText").start();
    }

    final Handler handler;
    final TextView textView;
    final EditText countEdit;

}
