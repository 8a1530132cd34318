/*
 * Groups the act guides for one channel with two flags, canCoexistWithNet and beforeNet, which are
 * returned unchanged.
 */
package com.melmevio.waka.entities.model.common;

import java.util.ArrayList;

public class LocalChannelActGuide {
    private String channel;
    private boolean canCoexistWithNet;
    private boolean beforeNet;
    private ArrayList<ActGuide> actGuides;

    public boolean canCoexistWithNet() {
        return canCoexistWithNet;
    }

    public boolean beforeNet() {
        return beforeNet;
    }

    public String getChannel() {
        return channel;
    }

    public ArrayList<ActGuide> getActGuides() {
        return actGuides;
    }

    /**
     * False for both a null list and an empty list.
     */
    public boolean hasData() {
        return actGuides != null && actGuides.size() > 0;
    }
}
