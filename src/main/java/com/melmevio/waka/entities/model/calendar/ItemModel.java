/*
 * Wraps a CalendarEvent as a calendar list row together with a server time. The constructor copies
 * every field of the event. Equality is by event id, and a row is valid while its alarm time is
 * later than the server time.
 */
package com.melmevio.waka.entities.model.calendar;

import java.io.Serializable;

/**
 * 条目日历数据
 */
public class ItemModel extends CalendarEvent implements IModel, Serializable {


    private long serverTime;

    /**
     * Reads each getter of the given event into the parent constructor, so the new row has the
     * same values. Later changes to the event do not reach the row.
     */
    public ItemModel(CalendarEvent event, long serverTime) {
        super(event.getId(), event.getShopName(), event.getBranchName(), event.getAvgPriceDisplay(), event.getDistrictCategory(), event.getListUrl(), event.getContent(), event.getAlarmTime(), event.getAlarmTimeMillis(), event.getMark(), event.getTargetUrl(), event.getBranchId(), event.getType(), event.getTime(), event.getDisplayName(), event.isBranchExisted(), event.isAlreadySync());
        this.serverTime = serverTime;
    }

    /**
     * Compares only the id inherited from CalendarEvent. A non-ItemModel argument goes to
     * CalendarEvent, which uses Object identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ItemModel) {
            ItemModel model = (ItemModel) obj;
            return getId() == model.getId();
        }
        return super.equals(obj);
    }

    public long getServerTime() {
        return serverTime;
    }

    @Override
    public int hashCode() {
        return String.valueOf(getId()).hashCode();
    }

    /**
     * An event with no alarm keeps alarmTimeMillis at -1, so it is invalid whenever serverTime is
     * 0 or more. With serverTime 1000, an alarm at 2000 is valid.
     */
    @Override
    public boolean isValid() {
        return getAlarmTimeMillis() > serverTime;
    }

    public ItemModel setServerTime(long serverTime) {
        this.serverTime = serverTime;
        return this;
    }


}
