/*
 * Splits page creation for Banner: a provider hands out one holder per page, and the holder
 * creates the view and then binds the item at its data position.
 */
package com.melmevio.waka.view.component.banner;

import android.content.Context;
import android.view.View;

/**
 * Banner 的页面工厂：provider 为每一页创建一个 holder，holder 创建页面并绑定数据。
 */
public class BannerFactory {

    public interface BannerViewProvider {
        BannerViewHolder<String> createHolder();
    }

    public interface BannerViewHolder<T> {
        View createView(Context context);

        void bindView(Context context, int position, T item);
    }
}
