/*
 * Represents a date header in the calendar list. Two headers are equal when their ids match.
 * Whether a header counts as valid depends on how its last item's time compares with the server
 * time. The setters return this so a header can be built in one chained expression. lastItemTime
 * and prevLastItemTime are boxed Longs, and the getters unbox them to long.
 */
package com.melmevio.waka.entities.model.calendar;

import java.io.Serializable;

/**
 * 头部日期
 */
public class HeaderModel implements IModel, Serializable {
    private int id;
    private long serverTime;
    private Long lastItemTime;
    private Long prevLastItemTime;
    private String displayDate;


    /**
     * Compares ids only, so two headers with the same id are equal even if their dates or times
     * differ. For any object that is not a HeaderModel, Object.equals compares identity and so
     * returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HeaderModel) {
            HeaderModel model = (HeaderModel) obj;
            return getId() == model.getId();
        }
        return super.equals(obj);
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public int getId() {
        return id;
    }

    public long getLastItemTime() {
        return lastItemTime;
    }

    public long getPrevLastItemTime() {
        return prevLastItemTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    /**
     * Built from the id alone, matching equals: equal ids give equal hashes.
     */
    @Override
    public int hashCode() {
        return String.valueOf(getId()).hashCode();
    }

    /**
     * If no previous time is set, this falls back to isValid. Otherwise, with server time 1000, a
     * previous time of 1500 gives true and 900 gives false.
     */
    public boolean isPrevValid() {
        return prevLastItemTime == null ? isValid() : prevLastItemTime > serverTime;
    }

    /**
     * True only while the header's last item time is strictly later than the server time.
     */
    @Override
    public boolean isValid() {
        return lastItemTime > serverTime;
    }

    public HeaderModel setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
        return this;
    }

    public HeaderModel setId(int id) {
        this.id = id;
        return this;
    }

    public HeaderModel setLastItemTime(Long lastItemTime) {
        this.lastItemTime = lastItemTime;
        return this;
    }

    public HeaderModel setPrevLastItemTime(Long prevLastItemTime) {
        this.prevLastItemTime = prevLastItemTime;
        return this;
    }

    public HeaderModel setServerTime(long serverTime) {
        this.serverTime = serverTime;
        return this;
    }


}
