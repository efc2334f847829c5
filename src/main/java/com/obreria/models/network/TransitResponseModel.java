/*
 * Mutable response holder with the same fields as the request model except the expiry: target,
 * type, flag, text content, remark and a byte payload.
 */
package com.obreria.models.network;

public class TransitResponseModel {

    /**
     * String fields start empty rather than null, and the ints start at zero.
     */
    private String to = "";
    private int transitType = 0 ;
    private int flag = 0 ;
    private String content = "";
    /**
     * Never initialized, so getData returns null until setData is called; the array is stored and
     * returned by reference.
     */
    private byte[] data;
    private String remark = "";

    public String getContent() {
        return content;
    }

    public byte[] getData() {
        return data;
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
