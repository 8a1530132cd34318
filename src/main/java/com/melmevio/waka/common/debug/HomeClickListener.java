/*
 * Runs a repeated home-data refresh test from the debug screen. A click sets DebugUtil's home
 * counters to zero, installs this listener's HomeCallback in DebugUtil.homeListener, and registers
 * that slot's listener with HomeDataManager. A worker thread then calls refresh the entered number
 * of times, and results come back through HomeCallback to updateResult.
 */
package com.melmevio.waka.common.debug;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevio.waka.netimpl.home.HomeDataManager;

final class HomeClickListener implements View.OnClickListener {

    final Handler handler;
    final TextView homeResult;
    final EditText timeEdit;

    /**
     * Written by the worker after its last refresh call. "Completed" appears only on a success or
     * failure update that comes later.
     */
    boolean finished = false;

    private HomeCallback callback;

    HomeClickListener(Handler handler, TextView result, EditText timeEdit) {
        this.handler = handler;
        this.homeResult = result;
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
                // For example, "Completed2/5" means two failures among five started refreshes.
                homeResult.setText(info + DebugUtil.homeFailCount + "/" + DebugUtil.homeCount);
            }
        });
    }

    @Override
    public void onClick(View v) {
        DebugUtil.homeFailCount = 0;
        DebugUtil.homeCount = 0;
        finished = false;

        if (DebugUtil.homeListener == null || DebugUtil.homeListener != callback) {
            callback = new HomeCallback(this);
            DebugUtil.homeListener = callback;
        }

        // Unlike the other tests, results arrive only through HomeDataManager's listener list, so
        // the callback is registered here rather than passed to a task.
        HomeDataManager.getInstance().addListener(DebugUtil.homeListener);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Falls back to one refresh if the entry does not parse. Zero or a negative number
                // means none.
                int homeTime = 1;

                try {
                    homeTime = Integer.parseInt(timeEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < homeTime; i++) {
                    // Refreshes are 10 seconds apart, and the first one has no delay.
                    if (i != 0) {
                        try {
                            Thread.sleep(10 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    HomeDataManager.getInstance().refresh(true);
                }
                finished = true;
            }
        }, "homeFailedText").start();
    }

}
