/*
 * Declares two no-argument hooks, onReset and onConfirm, for an implementer to supply.
 */
package com.melmevio.waka.view.branch.filter;

public interface FilterCallback {

    void onReset();

    void onConfirm();
}
