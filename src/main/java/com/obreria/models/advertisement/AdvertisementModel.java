/*
 * Holds one advertisement item as a plain mutable bean: content path, name, type, length, volume,
 * scheduling dates, priority, and the send, modify, check, uncheck and resubmit user ids with
 * their times. Getters return the stored references directly, so a caller who mutates a returned
 * Date changes this model. Identity rests on id alone, compared without case, the same way
 * AdvertisementListModel compares playlists.
 */
package com.obreria.models.advertisement;

import java.util.Date;

/**
 * 广告内容模块
 */
public class AdvertisementModel {
    /**
     * This is the only key for equals and hashCode. Changing it after the model is placed in a
     * HashSet or HashMap leaves the entry under its old hash bucket, so later lookups miss it.
     */
    private String id = "";
    private String adListId = "";
    /**
     * AdvertisementListModel.getResources reads this field and gathers only non-null, non-empty
     * paths. An item still holding the default adds no resource.
     */
    private String path = "";
    private String name = "";
    private String type = "";
    /**
     * This is a plain int; the setter does no range check, so any value, negative included, is
     * stored as given.
     */
    private int length = 0;
    private int volume = 0;
    /**
     * Each Date default is created when its initializer runs, so no date field starts out null.
     */
    private Date beginDate = new Date();
    private Date endDate = new Date();
    private boolean isTiming = false;
    private Date beginTime = new Date();
    private Date sendTime = new Date();
    private String sendUserId = "";
    private String state = "";
    private Date modifyTime = new Date();
    private String modifyUserId = "";
    private String uncheckUserId = "";
    private Date uncheckTime = new Date();
    private String resubmitUserId = "";
    private Date resubmitTime = new Date();
    private Date checkTime = new Date();
    private String checkUserId = "";
    private int priority = 0;
    private String bak0 = "";
    private String bak1 = "";
    private long times = 0;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdListId() {
        return this.adListId;
    }

    public void setAdListId(String adListId) {
        this.adListId = adListId;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String Path) {
        this.path = Path;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLength() {
        return this.length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getVolume() {
        return this.volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Returns the stored Date itself, not a copy, so mutating the result changes this model.
     */
    public Date getBeginDate() {
        return this.beginDate;
    }

    /**
     * Accepts null and stores it, replacing the non-null default; getBeginDate then returns null.
     */
    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isTiming() {
        return this.isTiming;
    }

    public void setTiming(boolean isTiming) {
        this.isTiming = isTiming;
    }

    public Date getBeginTime() {
        return this.beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getSendTime() {
        return this.sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getSendUserId() {
        return this.sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Date getModifyTime() {
        return this.modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getModifyUserId() {
        return this.modifyUserId;
    }

    public void setModifyUserId(String modifyUserId) {
        this.modifyUserId = modifyUserId;
    }

    public String getUncheckUserId() {
        return this.uncheckUserId;
    }

    public void setUncheckUserId(String uncheckUserId) {
        this.uncheckUserId = uncheckUserId;
    }

    public Date getUncheckTime() {
        return this.uncheckTime;
    }

    public void setUncheckTime(Date uncheckTime) {
        this.uncheckTime = uncheckTime;
    }

    public String getResubmitUserId() {
        return this.resubmitUserId;
    }

    public void setResubmitUserId(String resubmitUserId) {
        this.resubmitUserId = resubmitUserId;
    }

    public Date getResubmitTime() {
        return this.resubmitTime;
    }

    public void setResubmitTime(Date resubmitTime) {
        this.resubmitTime = resubmitTime;
    }

    public Date getCheckTime() {
        return this.checkTime;
    }

    public void setCheckTime(Date checkTime) {
        this.checkTime = checkTime;
    }

    public String getCheckUserId() {
        return this.checkUserId;
    }

    public void setCheckUserId(String checkUserId) {
        this.checkUserId = checkUserId;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getBak0() {
        return this.bak0;
    }

    public void setBak0(String bak0) {
        this.bak0 = bak0;
    }

    public String getBak1() {
        return this.bak1;
    }

    public void setBak1(String bak1) {
        this.bak1 = bak1;
    }

    @Override
    public boolean equals(Object o) {
        // Only id counts here. Items with ids "A1" and "a1" are equal even when path, dates and
        // adListId differ. Any argument that is not an AdvertisementModel, null included, gives
        // false.
        return (o instanceof AdvertisementModel) ?
                this.getId().equalsIgnoreCase(((AdvertisementModel) o).getId()) : false;
    }

    @Override
    public int hashCode() {
        // Folds case per character the same way equalsIgnoreCase compares, so equal ids hash alike.
        String id = this.getId();
        // A null id hashes to 0 without entering the loop.
        if (id == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < id.length(); i++) {
            // For example, "ID" and "id" both fold to 'i' (105) and 'd' (100), giving 31*105+100 =
            // 3355.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
        }
        return h;
    }
}
