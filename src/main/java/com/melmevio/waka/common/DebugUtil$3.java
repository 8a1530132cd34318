package com.melmevio.waka.common;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevio.waka.netimpl.home.HomeDataLoader;

/**
 * Calls the home loader the number of times typed in countEdit, ten seconds apart, from a
 * background thread.
 */
final class DebugUtil$3 implements View.OnClickListener {

    boolean finished;

    DebugUtil$3(final Handler handler, final TextView textView, final EditText editText) {
        super();
        this.finished = false;
        this.handler = handler;
        this.textView = textView;
        this.countEdit = editText;
    }

    final void notifyProgress(final boolean isSuccess) {
        this.handler.post(new DebugUtil$3$1(this, isSuccess));
    }

    @Override
    public void onClick(final View v) {
        // Counters restart per click. Loads still running from an earlier click keep counting into
        // them.
        DebugUtil.homeFailCount = 0;
        DebugUtil.homeSuccessCount = 0;
        this.finished = false;
        DebugUtil.homeCallback = new DebugUtil$3$2(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Defaults to one load on unparsable text. Zero or negative issues none.
                int count = 1;
                try {
                    count = Integer.parseInt(countEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < count; ++i) {
                    // No pause before the first load. For example, 3 loads → about 20 s to issue.
                    if (i != 0) {
                        try {
                            Thread.sleep(10000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // load is called on the launcher thread, not the main thread.
                    HomeDataLoader.getInstance().load(DebugUtil.homeCallback);
                }
                // Set once the last load is issued, not when it finishes.
                finished = true;
            }
        }, "homeFailedText").start();
    }

    final Handler handler;
    final TextView textView;
    final EditText countEdit;

}
