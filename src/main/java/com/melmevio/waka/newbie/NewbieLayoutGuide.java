/*
 * A guide whose view is a layout resource given by the subclass; a tap on the inflated root
 * dismisses it with true.
 */
package com.melmevio.waka.newbie;

import android.content.Context;
import android.view.View;

public abstract class NewbieLayoutGuide extends NewbieGuide {

    @Override
    protected View createView(Context context, final GuideCallback callback) {
        View view = View.inflate(context, getLayoutRes(), null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onGuideDismissed(true);
            }
        });
        return view;
    }

    protected abstract int getLayoutRes();
}
