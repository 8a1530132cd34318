/*
 * Stand-in for FlexibleAdapter's SmoothScrollLinearLayoutManager (eu.davidea, 5.0.x API names).
 * The library is only served at 5.1.0, which is built on androidx, so it can't be used here. A
 * vertical LinearLayoutManager with the default smooth scroller.
 */
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
    }
}
