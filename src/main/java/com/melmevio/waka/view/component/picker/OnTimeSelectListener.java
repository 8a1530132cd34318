/*
 * Callbacks from a time picker: a chosen Date, or a cancel.
 */
package com.melmevio.waka.view.component.picker;

import java.util.Date;

public interface OnTimeSelectListener {
    void onCancel();

    void onTimeSelected(Date date);
}
