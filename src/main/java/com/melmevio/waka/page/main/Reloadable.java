/*
 * Lets a host ask a page to reload its content.
 */
package com.melmevio.waka.page.main;

public interface Reloadable {

    void onReload();

}
