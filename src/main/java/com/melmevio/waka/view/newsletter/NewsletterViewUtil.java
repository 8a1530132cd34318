/*
 * Factory that turns an integer style code into a newsletter row view and returns it through the
 * NewsletterView interface.
 */
package com.melmevio.waka.view.newsletter;

import android.content.Context;

import com.melmevio.waka.common.util.Logger;

public class NewsletterViewUtil {
    private static final String TAG = "NewsletterViewUtil";

    public static NewsletterView create(Context context, int style, boolean showLine) {
        NewsletterView view;
        // Mapping: 1 gives the large image, 2 the small image, 3 the left image and 4 three
        // images. Any other code, including 5, gets the large-image view and a log entry.
        if (style == 1) {
            view = new LargeImageNewsletterView(context, showLine);
        } else if (style == 2) {
            view = new SmallImageNewsletterView(context, showLine);
        } else if (style == 3) {
            view = new LeftImageNewsletterView(context, showLine);
        } else if (style == 4) {
            view = new ThreeImageNewsletterView(context, showLine);
        } else {
            view = new LargeImageNewsletterView(context, showLine);
            Logger.log(TAG, "unsupported newsletter style!");
        }

        return view;
    }

    /**
     * 新版的资讯行，带所在页面和区块的统计信息：1 大图，2 小图，3 左图，4 三图，5 右图；其他同样退回大图
     */
    public static NewsletterView createItem(Context context, int style, boolean showLine, String pageName, String block) {
        // pageName and block go to each item's constructor. Unlike create, this method falls back
        // without logging, and style 1 takes the final return along with every unknown code.
        if (style == 2) {
            return new NewsletterSmallImageItem(context, showLine, pageName, block);
        } else if (style == 3) {
            return new NewsletterLeftImageItem(context, showLine, pageName, block);
        } else if (style == 4) {
            return new NewsletterThreeImageItem(context, showLine, pageName, block);
        } else if (style == 5) {
            return new NewsletterRightImageItem(context, showLine, pageName, block);
        }
        return new NewsletterLargeImageItem(context, showLine, pageName, block);
    }
}
