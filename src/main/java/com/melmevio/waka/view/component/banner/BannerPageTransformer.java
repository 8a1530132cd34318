/*
 * Forwards every ViewPager page transform unchanged to onTransformPage, where subclasses apply
 * their own effect for the page's offset.
 */
package com.melmevio.waka.view.component.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Banner 翻页动画：子类只处理页面的变换，position 为页面相对当前页的偏移
 */
public abstract class BannerPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        onTransformPage(page, position);
    }

    protected abstract void onTransformPage(View view, float position);
}
