/*
 * Stand-in for the XTabLayout library (com.androidkun.xtablayout), which is not served at a version
 * that fits: the design library's TabLayout does its job (tabs bound to a ViewPager, the selected
 * tab).
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class XTabLayout extends TabLayout {

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
