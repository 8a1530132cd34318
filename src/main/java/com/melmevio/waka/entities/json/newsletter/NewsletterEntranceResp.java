/*
 * Wraps a response whose payload holds the list of newsletter category entrances;
 * getNewsCategoryList yields null when the payload is missing.
 */
package com.melmevio.waka.entities.json.newsletter;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.newsletter.CategoryEntrance;

import java.util.ArrayList;

public class NewsletterEntranceResp extends BaseResp {

    private Obj obj;

    private class Obj {
        ArrayList<CategoryEntrance> newsCategoryList;
    }

    public ArrayList<CategoryEntrance> getNewsCategoryList() {
        return obj != null ? obj.newsCategoryList : null;
    }
}
