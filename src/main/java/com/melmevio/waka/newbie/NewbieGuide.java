package com.melmevio.waka.newbie;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * A guide shown at most once per key. Subclasses supply the key and the view.
 */
public abstract class NewbieGuide {

    // Creates the guide view only when the guide has not been shown yet.
    public View inflateIfNeeded(@NonNull Context context, @NonNull GuideCallback callback) {
        // The check also marks the key as shown, so a later call returns null.
        if (NewbieUtils.shouldShowGuide(context, getKey()))
            return createView(context, callback);
        return null;
    }

    protected abstract String getKey();

    protected abstract View createView(Context context, GuideCallback callback);
}
