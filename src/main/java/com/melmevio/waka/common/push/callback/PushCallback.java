/*
 * Declares the hooks the push layer calls back into: setting alias and tags, supplying a Context
 * and Handler, and reporting errors.
 */
package com.melmevio.waka.common.push.callback;

import android.content.Context;
import android.os.Handler;

public interface PushCallback {
    void setAlias(Context context, String alias);
    void setTags(Context context, String tags);
    Context getContext();
    Handler getHandler();
    void onError(final String errorStr);
}
