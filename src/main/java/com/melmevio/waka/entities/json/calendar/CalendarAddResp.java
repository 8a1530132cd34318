/*
 * The reply to adding a calendar entry. getId returns the new integer ID widened to long, or -1
 * when obj is absent.
 */
package com.melmevio.waka.entities.json.calendar;

import com.melmevio.waka.common.net.BaseResp;

public class CalendarAddResp extends BaseResp {

    private Obj obj;

    private class Obj {
        public int id;
    }

    public long getId() {
        return obj != null ? obj.id : -1L;
    }
}
