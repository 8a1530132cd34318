package com.melmevio.waka.view.newsletter;

import android.content.Context;

import com.melmevio.waka.common.util.Logger;

public class NewsletterViewUtil {
    private static final String TAG = "NewsletterViewUtil";

    /**
     * Maps style 1 to large image, 2 to small image, 3 to left image and 4 to three images. Every
     * result is also a ConstraintLayout, so callers may cast it to View.
     */
    public static NewsletterView create(Context context, int style, boolean showLine) {
        NewsletterView view;
        if (style == 1) {
            view = new LargeImageNewsletterView(context, showLine);
        } else if (style == 2) {
            view = new SmallImageNewsletterView(context, showLine);
        } else if (style == 3) {
            view = new LeftImageNewsletterView(context, showLine);
        } else if (style == 4) {
            view = new ThreeImageNewsletterView(context, showLine);
        } else {
            // Any other style falls back to the large-image layout and logs a message instead of
            // failing.
            view = new LargeImageNewsletterView(context, showLine);
            Logger.log(TAG, "unsupported newsletter style!");
        }

        return view;
    }
}
