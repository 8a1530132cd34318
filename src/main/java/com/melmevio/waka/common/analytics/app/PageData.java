/*
 * Holds one page visit: its code, display name, start time and end time, with the code used to
 * recognise the same page again.
 */
package com.melmevio.waka.common.analytics.app;

import com.melmevio.waka.basicclass.JsonModel;

public class PageData implements JsonModel {
    
    private String pageCode;
    private String pageName;
    private long pageStart;
    private long pageEnd;

    public PageData() {
        
    }

    public PageData(String pageCode, String pageName, long pageStart) {
        this.pageStart = pageStart;
        this.pageName = pageName;
        this.pageCode = pageCode;
    }
    
    public void setPageEnd(long pageEnd) {
        this.pageEnd = pageEnd;
    }

    public void setPageName(String name) {
        this.pageName = name;
    }

    /**
     * A null argument returns false. A stored null code also never matches, because equals is
     * called on the argument.
     */
    public boolean isSamePage(String pageCode) {
        if (pageCode == null) {
            return false;
        }
        return pageCode.equals(this.pageCode);
    }
    
}
