/*
 * Stateless callback contract: one boolean back-press hook and two selection notifications.
 */
package com.melmevio.waka.page.main;

/**
 * 主页面的一个页签：返回键先交给它（返回 true 表示已处理），以及它被选中或离开
 */
public interface CardPageListener {
    boolean onBackPressed();

    void onPageSelected();

    void onPageUnselected();
}
