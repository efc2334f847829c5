/*
 * Mutable record of one device's token: device id, integer token, creation and last-activity
 * times, and a status code meant to hold one of the CODE_TOKEN_ constants, though setCode stores
 * any int as given.
 */
package com.obreria.models.network;

import java.util.Date;

public class TokenDataModel {
     /*
    * 以下为 各种错误类型的代码 code 值
     */
    /**
     * 令牌满了
     */
    public static final int CODE_TOKEN_FULL = 1;

    /**
     * 验证失败，当前设备令牌失效
     */
    public static final int CODE_TOKEN_FAILED = 2;

    /**
     * 验证通过
     */
    public static final int CODE_TOKEN_OK = 3;

    /**
     * 验证中
     */
    public static final int CODE_TOKEN_VERIFY = 4;

    /**
     * 其他终端申请令牌
     */
    public static final int CODE_TOKEN_REQUST = 5;
    /**
     * 添加令牌罢工
     */
    public static final int CODE_TOKEN_ABANDON = 6;

    /**
     * Defaults are an empty device id, token 0, and both timestamps set at construction, so a
     * fresh instance has createTime and activeTime nearly equal.
     */
    private String deviceId = "";
    private int token = 0;
    private Date createTime = new Date();
    private Date activeTime = new Date();

    /**
     * A new instance starts in the passed state, CODE_TOKEN_OK, until setCode changes it.
     */
    private int code = CODE_TOKEN_OK;

    /**
     * Returns the stored Date object itself, so changing it through the returned reference alters
     * this record too; the same holds for getCreateTime.
     */
    public Date getActiveTime() {
        return activeTime;
    }

    public int getCode() {
        return code;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getToken() {
        return token;
    }

    public void setActiveTime(Date activeTime) {
        this.activeTime = activeTime;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setToken(int token) {
        this.token = token;
    }
}
