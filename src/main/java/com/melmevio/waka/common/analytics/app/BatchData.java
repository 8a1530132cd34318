/*
 * Collects the pages visited in one batch, between a start time given at construction and an end
 * time stamped later; 0 in either time means unset. setBatchEnd, clearBatchEnd and alreadyEnd let
 * a caller mark a tentative end, undo it, and test whether enough time has passed since that end.
 */
package com.melmevio.waka.common.analytics.app;

import com.melmevio.waka.basicclass.JsonModel;

import java.util.ArrayList;

public class BatchData implements JsonModel {

    private static final long DEFAULT_BATCH_TIME = 0;

    private long batchStart = DEFAULT_BATCH_TIME;
    private long batchEnd = DEFAULT_BATCH_TIME;
    private ArrayList<PageData> pages = new ArrayList<PageData>();

    public BatchData(long batchStart) {
        this.batchStart = batchStart;
    }

    public void setBatchEnd() {
        batchEnd = System.currentTimeMillis();
    }


    /**
     * True only when an end is set and more than gapTime milliseconds have passed since it. For
     * example, with the end at 1000 and gapTime 500, it is true from 1501 on.
     */
    public boolean alreadyEnd(int gapTime) {
        return batchEnd != DEFAULT_BATCH_TIME
                && (System.currentTimeMillis() - batchEnd) > gapTime;
    }

    public BatchData addPage(PageData pageData) {
        pages.add(pageData);
        return this;
    }

    /**
     * Looks only at the newest page. It returns null for a null code, an empty list or a different
     * code.
     */
    public PageData getLastPage(String pageCode) {
        if (pageCode != null && pages.size() > 0) {
            PageData data = pages.get(pages.size() - 1);
            if (data.isSamePage(pageCode)) {
                return data;
            }
        }
        return null;
    }

    public int getPageSize() {
        return pages.size();
    }

    public void clearBatchEnd() {
        batchEnd = DEFAULT_BATCH_TIME;
    }

    public boolean hasEndTime() {
        return batchEnd != DEFAULT_BATCH_TIME;
    }

    public void clearPages() {
        pages.clear();
    }

    /**
     * Invalid while either bound is still the unset value 0.
     */
    public boolean isInvalid() {
        return batchStart == DEFAULT_BATCH_TIME || batchEnd == DEFAULT_BATCH_TIME;
    }
}
