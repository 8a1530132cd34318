/*
 * Stand-in for the rewarded-video ad service behind the app's AdVideoLoader: an ad network is not
 * rebuilt here. loadRewardVideo shows no video: it reports the load start at once, then, on the
 * main looper, the video closed and watched to its end (reward granted for the code id given).
 * A run may make it fail with the system property "ad.video": "fail" (the load fails) or
 * "unfinished" (the video is closed before its end, so no reward). destroy() drops what is still
 * to be reported.
 */
package com.melmevio.waka.common.ad.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.melmevio.waka.common.ad.video.callback.VideoAdCallback;

public class AdVideoLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public void loadRewardVideo(Activity activity, final String codeId, final VideoAdCallback callback) {
        final String mode = System.getProperty("ad.video", "");
        callback.onLoadStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if ("fail".equals(mode)) {
                    callback.onLoadFail();
                    return;
                }
                callback.onFinish();
                callback.onRewardStatus(codeId, !"unfinished".equals(mode));
            }
        });
    }

    /**
     * No video plays, so there is nothing to resume.
     */
    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
