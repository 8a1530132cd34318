/*
 * Called when a guide is dismissed, along with the flag the guide passes.
 */
package com.melmevio.waka.newbie;

public interface GuideCallback {

    void onGuideDismissed(boolean shouldMark);
}
