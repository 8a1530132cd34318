/*
 * Receives the filter after the bank, category or setting selection of the point filter changes on
 * confirm.
 */
package com.melmevio.waka.view.bank.filter;

import com.melmevio.waka.entities.model.bank.point.filter.PointHomeFilter;

/**
 * 积分筛选器确认后，所选的银行、分类或筛选项有变化
 */
public interface FilterChangeListener {
    void onBankFilterChanged(PointHomeFilter filter);

    void onCategoryFilterChanged(PointHomeFilter filter);

    void onSettingFilterChanged(PointHomeFilter filter);
}
