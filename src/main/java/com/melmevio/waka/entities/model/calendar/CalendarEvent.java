/*
 * Holds one calendar or alarm event and converts its note to and from a single text for the system
 * calendar. getSystemCalendarMark joins mark, a fixed header, targetUrl and a fixed footer.
 * setSystemCalendarMark splits that same layout back apart, so the two methods must keep the same
 * header, footer and newlines. The constructor that takes every field lets subclasses such as
 * ItemModel copy an event field by field.
 */
package com.melmevio.waka.entities.model.calendar;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 日历事件model
 */
public class CalendarEvent implements Serializable, Cloneable {
    /**
     * 事件默认类型
     */
    public static final int TYPE_OFFER = 1;
    /**
     * 事件与门店相关
     */
    public static final int TYPE_BRANCH = 2;

    /**
     * Makes a shallow copy through Object.clone, so the copy shares the same String references.
     * The catch branch, which leaves the result null, can run only if Object.clone refuses, and
     * this class implements Cloneable.
     */
    @Override
    public CalendarEvent clone() {
        CalendarEvent cloneModel = null;
        try {
            cloneModel = (CalendarEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return cloneModel;
    }

    /**
     * 事件id，用作唯一标识
     */
    private long id;
    /**
     * 门店机构名称
     */
    private String shopName;
    /**
     * 门店的名称
     */
    private String branchName;
    /**
     * 门店均价
     */
    private String avgPriceDisplay;
    /**
     * 所处商圈
     */
    private String districtCategory;
    /**
     * 列表中带的图片链接
     */
    private String listUrl;
    /**
     * 这是事件的内容或者名称
     */
    private String content;
    /**
     * 闹钟时间字符串
     */
    private String alarmTime;
    /**
     * 闹钟时间的Millis
     */
    private long alarmTimeMillis = -1;
    /**
     * 备注，日历和闹钟中都会用到这个字段
     */
    private String mark;
    /**
     * 备注中需要显示的加上链接的目标地址
     */
    private String targetUrl;
    /**
     * 门店id
     */
    private long branchId;
    /**
     * 事件的类型，代表与正常日历或者门店相关的日历 {@link #TYPE_OFFER} {@link #TYPE_BRANCH}
     */
    private int type;
    /**
     * 事件发生的时间，用于列表数据的加载显示
     */
    private String time;
    /**
     * 用于列表显示的数据格式化显示 门店名称则用此字段显示在列表
     */
    private String displayName;
    /**
     * 门店是否存在
     */
    private boolean branchExisted;
    /**
     * 是否已经同步完成
     */
    private boolean alreadySync = false;

    /**
     * Leaves alarmTimeMillis at -1 and alreadySync at false. All other fields keep their Java
     * defaults.
     */
    public CalendarEvent() {

    }

    /**
     * Assigns all seventeen fields in parameter order, with no checks. ItemModel depends on this
     * order when it passes an existing event's values in.
     */
    public CalendarEvent(long id, String shopName, String branchName, String avgPriceDisplay, String districtCategory, String listUrl, String content, String alarmTime, long alarmTimeMillis, String mark, String targetUrl, long branchId, int type, String time, String displayName, boolean branchExisted, boolean alreadySync) {
        this.id = id;
        this.shopName = shopName;
        this.branchName = branchName;
        this.avgPriceDisplay = avgPriceDisplay;
        this.districtCategory = districtCategory;
        this.listUrl = listUrl;
        this.content = content;
        this.alarmTime = alarmTime;
        this.alarmTimeMillis = alarmTimeMillis;
        this.mark = mark;
        this.targetUrl = targetUrl;
        this.branchId = branchId;
        this.type = type;
        this.time = time;
        this.displayName = displayName;
        this.branchExisted = branchExisted;
        this.alreadySync = alreadySync;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public long getAlarmTimeMillis() {
        return alarmTimeMillis;
    }

    public String getAvgPriceDisplay() {
        return avgPriceDisplay;
    }

    public long getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getContent() {
        return content;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDistrictCategory() {
        return districtCategory;
    }

    public long getId() {
        return id;
    }

    public String getListUrl() {
        return listUrl;
    }

    public String getMark() {
        return mark;
    }

    public String getShopName() {
        return shopName;
    }

    /**
     * 由下面4个部分组成 1.mark 2.链接标记头【查看优惠详情，请点击链接 】，3.targetUrl,4.来源系统文字
     */
    public String getSystemCalendarMark() {
        // Each part is added only when it is non-empty, and the result is null when both are
        // empty. No newline is placed between mark and the header; setSystemCalendarMark relies on
        // this when it takes the text before the header as the mark. For mark "m" and url "u", the
        // result is "m【查看优惠详情，请点击链接 】\nu\n来自挖咔app". With only a mark, the result is just the mark.
        StringBuilder stringBuilder = null;
        String mark = getMark();
        if (!TextUtils.isEmpty(mark)) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(mark);
        }
        String targetUrl = getTargetUrl();
        if (!TextUtils.isEmpty(targetUrl)) {
            if (stringBuilder == null) {
                stringBuilder = new StringBuilder();
            }
            stringBuilder.append("【查看优惠详情，请点击链接 】")
                    .append("\n").append(targetUrl)
                    .append("\n").append("来自挖咔app");
        }

        return stringBuilder != null ? stringBuilder.toString() : null;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public boolean isAlreadySync() {
        return alreadySync;
    }

    public boolean isBranchExisted() {
        return branchExisted;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    /**
     * Returns this, so calls can be chained. The same holds for the other setters that return
     * CalendarEvent.
     */
    public CalendarEvent setAlarmTimeMillis(long alarmTimeMillis) {
        this.alarmTimeMillis = alarmTimeMillis;
        return this;
    }

    public void setAlreadySync(boolean alreadySync) {
        this.alreadySync = alreadySync;
    }

    public void setAvgPriceDisplay(String avgPriceDisplay) {
        this.avgPriceDisplay = avgPriceDisplay;
    }

    public CalendarEvent setBranchExisted(boolean branchExisted) {
        this.branchExisted = branchExisted;
        return this;
    }

    public void setBranchId(long branchId) {
        this.branchId = branchId;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public CalendarEvent setContent(String content) {
        this.content = content;
        return this;
    }

    public void setDistrictCategory(String districtCategory) {
        this.districtCategory = districtCategory;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setListUrl(String listUrl) {
        this.listUrl = listUrl;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * 从系统日历备注中解析出mark和targetUrl，格式见 {@link #getSystemCalendarMark()}
     */
    public CalendarEvent setSystemCalendarMark(String systemMark) {
        // An empty or null text clears both mark and targetUrl.
        if (TextUtils.isEmpty(systemMark)) {
            this.mark = null;
            this.targetUrl = null;
        } else {
            // Although named as a length, this holds the start index of the header inside the
            // text.
            int markHeaderLength = systemMark.indexOf("【查看优惠详情，请点击链接 】");
            int fromStart = systemMark.indexOf("来自挖咔app");
            // Splits only when both the header and the footer are found and the footer comes after
            // the header. For "m【…】\nu\n来自挖咔app", mark becomes "m" and targetUrl becomes "u". The
            // subtraction of 1 drops the newline before the footer.
            if (markHeaderLength >= 0 && fromStart >= 0 && fromStart > markHeaderLength) {
                this.mark = systemMark.substring(0, markHeaderLength);
                // Skips the header and its trailing newline. The URL runs up to the newline before
                // the footer.
                this.targetUrl = systemMark.substring(markHeaderLength + "【查看优惠详情，请点击链接 】\n".length(), fromStart - 1);
            } else {
                // Text that is not in that layout becomes the whole mark. targetUrl keeps whatever
                // value it already had.
                this.mark = systemMark;
            }
        }
        return this;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setType(int type) {
        this.type = type;
    }
}
