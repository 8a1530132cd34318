package com.melmevio.waka.view.component.banner;

/**
 * 点击 Banner 的某一页，position 是数据中的位置
 */
public interface BannerPageListener {
    void onPageClick(int position);
}
