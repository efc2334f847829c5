/*
 * Mutable request holder for a transit message: a target, a type, a flag, an expiry in seconds,
 * text content, a remark and an optional byte payload, each exposed through plain getters and
 * setters with no checks.
 */
package com.obreria.models.network;

public class TransitRequestModel {

    private String to = "";
    private int transitType = 0 ;
    /**
     * Stored as given with no range check, so zero or negative values pass through unchanged.
     */
    private int expiredSeconds = 0;
    private int flag = 0 ;
    private String content = "";

    private String remark = "";
    /**
     * Package-private and without an initializer, so data stays null until setData is called,
     * unlike the string fields, which start empty.
     */
    byte[] data;

    public String getContent() {
        return content;
    }

    /**
     * Returns the same array reference that was set, so edits to it show through this object.
     */
    public byte[] getData() {
        return data;
    }

    public int getExpiredSeconds() {
        return expiredSeconds;
    }

    public int getFlag() {
        return flag;
    }

    public String getRemark() {
        return remark;
    }

    public String getTo() {
        return to;
    }

    public int getTransitType() {
        return transitType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setExpiredSeconds(int expiredSeconds) {
        this.expiredSeconds = expiredSeconds;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTransitType(int transitType) {
        this.transitType = transitType;
    }
}
