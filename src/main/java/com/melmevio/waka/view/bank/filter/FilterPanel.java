/*
 * Show, hide and reset one filter panel, plus its button labels.
 */
package com.melmevio.waka.view.bank.filter;

/**
 * 积分筛选器的一个面板（银行、分类、筛选项）：显示时按筛选条件重建，重置只清面板里未确认的选择
 */
public interface FilterPanel {
    void show();

    void hide();

    void reset();

    String getConfirmName();

    String getResetName();
}
