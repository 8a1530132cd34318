/*
 * Lets a filter panel be shown and hidden by its owner.
 */
package com.melmevio.waka.view.branch.filter;

/**
 * 可以显示和收起的筛选面板
 */
public interface Displayable {
    void show();

    void hide();
}
