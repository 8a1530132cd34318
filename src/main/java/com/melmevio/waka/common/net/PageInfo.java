/*
 * Paging state holding the next page index and whether the last page has been reached. The
 * first-page index constant is 1.
 */
package com.melmevio.waka.common.net;

/**
 * 分页信息
 * 
 */
public class PageInfo {
    public static final int PAGE_FIRST_PAGE_INDEX = 1;

    /** 下一页索引/页码 */
    private int nextPageIndex;
    /** 是否是最后一页，若为true，则没有下一页了 */
    private boolean isLastPage;

    public int getNextPageIndex() {
        return nextPageIndex;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

}
