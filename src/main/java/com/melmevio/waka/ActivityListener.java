package com.melmevio.waka;

import android.app.Activity;

/**
 * Told by MainApplication each time another activity becomes the current one.
 */
public interface ActivityListener {
    void onActivityChanged(Activity activity);
}
