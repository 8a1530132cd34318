/*
 * The reply with push data: the old alias array, the tag array and a numeric user ID. The getters
 * return the arrays themselves, not copies.
 */
package com.melmevio.waka.entities.json.common;

import com.melmevio.waka.common.net.BaseResp;

public class JPushTagsResp extends BaseResp {

    private String[] oldAlias;
    private String[] tags;
    private long uid;

    public String[] getOldAlias() {
        return oldAlias;
    }

    public String[] getTags() {
        return tags;
    }

    public long getUid() {
        return uid;
    }
}
