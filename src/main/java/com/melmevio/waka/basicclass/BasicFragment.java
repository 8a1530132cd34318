package com.melmevio.waka.basicclass;

import android.support.v4.app.Fragment;

import com.melmevio.waka.common.analytics.Analytics;

/**
 * Reports page start and end to Analytics on resume and pause. Override shouldTrackPage to opt
 * out.
 */
public class BasicFragment extends Fragment {

    protected boolean shouldTrackPage() {
        return true;
    }

    /**
     * Defaults to the class's simple name. Override it for a stable page name.
     */
    protected String getPageName() {
        return this.getClass().getSimpleName();
    }

    /**
     * The page as Analytics reports it; the page name unless a page gives a title.
     */
    public String getPageTitle() {
        return getPageName();
    }

    /**
     * Whether the page can be pulled to refresh.
     */
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shouldTrackPage()) {
            Analytics.pageEnd(getContext(), getPageTitle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldTrackPage()) {
            Analytics.pageStart(getContext(), getPageTitle());
        }
    }
}
